package jp.obtenor.app.cocoppa_pot;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

/**
 * Shows a web page: the extra "mode" "help" loads the help page and "cocoppa" the partner app's
 * page.
 */
public class WebViewActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        WebView webView = findViewById(R.id.web_view);
        // Any other mode leaves the page empty.
        String mode = getIntent().getStringExtra("mode");
        if ("help".equals(mode)) {
            webView.loadUrl(getString(R.string.help_url));
        } else if ("cocoppa".equals(mode)) {
            webView.loadUrl(getString(R.string.cocoppa_url));
        }
    }
}
