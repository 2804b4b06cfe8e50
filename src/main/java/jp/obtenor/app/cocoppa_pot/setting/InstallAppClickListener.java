/*
 * Either launches the external app or sends the user to its store page, depending on whether
 * PackageHelper finds it installed. Both the package name and the activity class name come from
 * string resources looked up through CarrierResIds. The launch path then records a start event
 * through SettingActivity. The store path sends an analytics event built from category, action and
 * label strings.
 */
package jp.obtenor.app.cocoppa_pot.setting;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.util.analytics.AnalyticsTracker;
import jp.obtenor.app.cocoppa_pot.util.install.PackageHelper;
import jp.obtenor.app.cocoppa_pot.util.resource.CarrierResIds;
import jp.obtenor.app.cocoppa_pot.util.resource.ResourceUtils;

class InstallAppClickListener implements View.OnClickListener {
    final SettingActivity activity;

    InstallAppClickListener(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // launch the installed app directly, otherwise open its store page
        if (PackageHelper.isCocoppaInstalled(activity.getApplication())) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            // The package comes from primaryResId and the activity class from secondaryResId; if
            // that pair names no activity, startActivity throws ActivityNotFoundException.
            intent.setClassName(
                    ResourceUtils.getString(activity.activity,
                            CarrierResIds.primaryResId),
                    ResourceUtils.getString(
                            activity.activity,
                            CarrierResIds.secondaryResId));
            activity.startActivity(intent);
            activity.logStartAnalytics();
        } else {
            // The store URI is built from the same primaryResId string, so the page shown is for
            // the package the launch path would start.
            Uri marketUri = Uri.parse("market://details?id="
                    + ResourceUtils.getString(
                            activity.getApplication(), CarrierResIds.primaryResId));
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Opening the store is left to PackageHelper.openStore rather than a direct
            // startActivity call.
            PackageHelper.openStore(activity, marketIntent);
            // The install event is sent only on the store path, after the store has been opened.
            AnalyticsTracker
                    .sendEvent(
                            activity.getApplication(),
                            ResourceUtils.getString(activity.activity, R.string.category_app_install),
                            ResourceUtils.getString(activity.activity, R.string.action_install_cocoppa),
                            ResourceUtils.getString(activity.activity, R.string.label_install_cocoppa_setting));
        }
    }
}
