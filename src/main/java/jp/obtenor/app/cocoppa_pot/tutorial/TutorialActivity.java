/*
 * Hosts the four-page tutorial. onCreate builds the pager with its page-change handler and
 * adapter, and on a first run with the primary package installed, launches that app once. onResume
 * then wires the indicator and the skip and finish listeners, so the pager must exist before
 * onResume runs. updateControls is the PageControlListener callback the indicator receives.
 */
package jp.obtenor.app.cocoppa_pot.tutorial;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.util.install.PackageHelper;
import jp.obtenor.app.cocoppa_pot.view.ViewPagerIndicator;

public class TutorialActivity extends FragmentActivity implements PageControlListener {
    /**
     * Package-private so PageChangeHandler can read the current page; set in onCreate and attached
     * to the indicator in onResume.
     */
    ViewPager pager;

    @Override
    public void updateControls(int page) {
        TextView tutorialSkip = findViewById(R.id.tutorial_skip);
        Button tutorialButton = findViewById(R.id.tutorial_button);
        // Page 3 is the last adapter page; INVISIBLE rather than GONE keeps both controls' layout
        // space.
        if (page == 3) {
            tutorialSkip.setVisibility(View.INVISIBLE);
            tutorialButton.setVisibility(View.VISIBLE);
        } else {
            tutorialSkip.setVisibility(View.VISIBLE);
            tutorialButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        pager = findViewById(R.id.pager);
        pager.addOnPageChangeListener(new PageChangeHandler(this));
        pager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
        if(PackageHelper.isCocoppaInstalled(this)) {
            SharedPreferences initializePref = getSharedPreferences(
                    "initializeCocoPPa", Context.MODE_PRIVATE);
            // The flag defaults to true, so the launch happens on a first run only; committing
            // false synchronously keeps later starts from launching it again.
            boolean initialize = initializePref.getBoolean("isInitialize", true);
            if (initialize) {
                PackageHelper.launchCocoppa(this);
                initializePref.edit().putBoolean("isInitialize", false).commit();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        final TextView tutorialSkip = findViewById(R.id.tutorial_skip);
        final Button tutorialButton = findViewById(R.id.tutorial_button);
        final ViewPagerIndicator indicator = findViewById(R.id.indicator);
        float dp = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted to pixels, e.g. at density 2 they become 16 and 64
        // px.
        indicator.setScale(8 * dp, 32 * dp);
        indicator.attachViewPager(pager);
        indicator.setPosition(0);
        indicator.setTutorialListener(this);
        tutorialSkip.setOnClickListener(new SkipClickListener(this, indicator));
        tutorialButton.setOnClickListener(new FinishClickListener(this));
    }

}
