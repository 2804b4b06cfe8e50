/*
 * Static helpers that query the package manager about installed apps, mostly the primary package
 * whose name comes from a carrier resource id. isCocoppaInstalled checks installation and, on the
 * first check that finds it, calls launchCocoppa. launchCocoppa starts the app only when its
 * version code is at least 71 and no process with its name is running. A flag in the
 * "initializeCocoPPa" preferences records that first launch. Other helpers read labels and
 * launcher class names, and open store pages.
 */
package jp.obtenor.app.cocoppa_pot.util.install;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.util.resource.CarrierResIds;
import jp.obtenor.app.cocoppa_pot.util.resource.ResourceUtils;

public class PackageHelper {
    public static String getLauncherClassName(final Context context, final String packageName) {
        Intent homeMain = new Intent();
        homeMain.setAction(Intent.ACTION_MAIN);
        homeMain.addCategory(Intent.CATEGORY_LAUNCHER);

        // Lists every activity shown in a launcher and returns the first whose package matches.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(homeMain, 0);
        for (ResolveInfo info : list) {
            if (packageName.equals(info.activityInfo.packageName)) {
                return info.activityInfo.name;
            }
        }

        // 該当するものがないときは cocoppa_play_class のクラス名を返す。
        return ResourceUtils.getString(context, R.string.cocoppa_play_class);
    }

    public static boolean isCocoppaInstalled(final Context context) {
        String primaryPackageName = ResourceUtils.getString(context, CarrierResIds.primaryResId);
        boolean isInstalled = isPackageInstalled(context, primaryPackageName);
        SharedPreferences initializePref = context.getSharedPreferences(
                "initializeCocoPPa", Context.MODE_PRIVATE);
        // Defaults to true, so only the first check that finds the package installed launches it;
        // the false value is committed synchronously before returning.
        boolean initialize = initializePref.getBoolean("isInitialize", true);
        if (isInstalled && initialize){
            PackageHelper.launchCocoppa(context);
            initializePref.edit().putBoolean("isInitialize", false).commit();
        }
        return isInstalled;
    }

    public static boolean isVersionAtLeast(final Context context, final String packageName, final int version) {
        final PackageManager packageManager = context.getPackageManager();

        // Scans all installed apps for the name, then compares its versionCode: asking for 71 with
        // 70 installed returns false. A package that is absent, or disappears before
        // getPackageInfo, yields false.
        for (final ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            if (!info.packageName.equals(packageName)) {
                continue;
            }

            try {
                final PackageInfo packageInfo = packageManager.getPackageInfo(info.packageName, PackageManager.GET_META_DATA);
                if (version <= packageInfo.versionCode) {
                    return true;
                } else {
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
        }
        return false;
    }
    public static String getAppLabel(final Context context, final String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        ApplicationInfo info;
        try {
            info = packageManager.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            info = null;
        }

        // A missing package gives the label "error" rather than null.
        return (info != null ? info.loadLabel(packageManager).toString() : "error");
    }
    /**
     * Opens the store page that the market intent names, or the same page on the web when no
     * store app is installed.
     */
    public static void openStore(final Context context, final Intent marketIntent) {
        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // Keeps the query string of the market URI and only swaps the part before it for a web
            // address.
            context.startActivity(marketIntent.setData(Uri.parse(
                    "https://play.google.com/store/apps/details?" + marketIntent.getData().getQuery())));
        }
    }
    public static boolean isCocoppaPlayInstalled(final Context context) {
        // Read directly from resources rather than through ResourceUtils, and unlike the primary
        // package it is not tied to a carrier id.
        String packageName = context.getResources().getString(R.string.cocoppa_play_package);
        return isPackageInstalled(context, packageName);
    }

    public static void launchCocoppa(final Context context) {
        // Nothing starts when the installed version is below the minimum or a process with the
        // package name already runs.
        if (!isCocoppaUpToDate(context) || isCocoppaRunning(context)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // An explicit component from the package and class resources, so only that app's activity
        // can receive it.
        intent.setClassName(ResourceUtils.getString(context, CarrierResIds.primaryResId),
                ResourceUtils.getString(context, CarrierResIds.secondaryResId));
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may be an Application rather than
        // an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("fromPot", true);
        if (intent != null) {
            context.startActivity(intent);
        }
    }
    public static boolean isPackageInstalled(final Context context, final String targetPackage) {
        Context targetContext = null;
        if (targetPackage != null) {
            try {
                // Creating a restricted context for the package succeeds only when it is
                // installed; a null name or a failed lookup gives false.
                targetContext = context.createPackageContext(targetPackage, Context.CONTEXT_RESTRICTED);
            } catch (PackageManager.NameNotFoundException e) {
                targetContext = null;
            }
        }
        return targetContext != null;
    }
    public static boolean isCocoppaRunning(final Context context) {
        final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which counts as not running; an exception on one
        // entry is ignored and the scan goes on.
        if(processList != null) {
            for(final ActivityManager.RunningAppProcessInfo info : processList) {
                try {
                    if(info.processName.equals(ResourceUtils.getString(context, CarrierResIds.primaryResId))) {
                        return true;
                    }
                }catch(Exception e){

                }
            }
        }
        return false;
    }

    public static boolean isCocoppaUpToDate(final Context context) {
        // 71 is the minimum versionCode passed to isVersionAtLeast.
        return isVersionAtLeast(context, ResourceUtils.getString(context, CarrierResIds.primaryResId), 71);
    }
}
