package jp.obtenor.app.cocoppa_pot.dialog.install;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.util.analytics.AnalyticsTracker;
import jp.obtenor.app.cocoppa_pot.util.install.PackageHelper;
import jp.obtenor.app.cocoppa_pot.util.resource.ResourceUtils;

class InstallButtonListener implements View.OnClickListener {
    
    final InstallDialog fragment;
    
    InstallButtonListener(InstallDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final Uri uri = Uri.parse("market://details?id=jp.obtenor.app.cocoppa");
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the store activity start in a task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageHelper.openStore(fragment.getActivity(), intent);

        // These reads run before dismiss, while the fragment is still attached to its activity.
        // The arguments read here are the ones set by InstallDialog.newInstance.
        final Application app = fragment.getActivity().getApplication();
        final String category = ResourceUtils.getString(fragment.getActivity(), R.string.category_app_install);
        final String action   = fragment.getArguments().getString("action");
        final String label    = fragment.getArguments().getString("label");
        //トラッキング
        AnalyticsTracker.sendEvent(app, category, action, label);
        
        fragment.dismiss();
    }
}
