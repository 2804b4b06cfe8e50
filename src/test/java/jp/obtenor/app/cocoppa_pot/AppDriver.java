package jp.obtenor.app.cocoppa_pot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.obtenor.app.cocoppa_pot.data.SharedPreferencesManager;
import jp.obtenor.app.cocoppa_pot.service.LayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Plays the host's part for the tests: launches the app from its launcher entry as Android would,
 * follows the activities and services it starts, and finds the windows the service adds.
 */
public final class AppDriver {

    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher intent as the home screen sends it, resolved through the manifest. */
    public static Intent launcherIntent() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().queryIntentActivities(launch, 0).get(0);
        return launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** Starts the activity the intent names, through its whole start-up, and idles. */
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            @SuppressWarnings("unchecked")
            T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the next activity the app started, or fails when it started none. */
    public static <T extends Activity> T follow() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity was started");
        }
        return open(next);
    }

    /**
     * Idles the main looper until done holds, while work on real threads (java.util.Timer, HTTP,
     * AsyncTask) goes on; fails with what after millis of real time.
     */
    public static void await(String what, long millis, BooleanSupplier done) {
        // done is asked once a step, so it may take what it waits for (a started intent, say).
        for (long waited = 0; !done.getAsBoolean(); waited += 10) {
            if (waited >= millis) {
                throw new AssertionError(what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** A returning user: the tutorial was read on an earlier run. */
    public static void tutorialDone() {
        new SharedPreferencesManager(app(), "first").writeData("true");
    }

    /**
     * Launches the app from the launcher as a returning user and starts the service the settings
     * screen asks for; returns the service.
     */
    public static LayerService startService() {
        tutorialDone();
        open(launcherIntent());
        follow();
        Intent service = shadowOf(app()).getNextStartedService();
        if (service == null) {
            throw new AssertionError("no service was started");
        }
        LayerService layer = Robolectric.buildService(LayerService.class, service).create()
                .startCommand(0, 1).get();
        idle();
        return layer;
    }

    /** The windows added to the window manager, in the order they were added. */
    public static List<View> windows(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews());
    }

    /** The first added window that holds a view with this id. */
    public static View windowWith(Context context, int id) {
        for (View window : windows(context)) {
            if (window.findViewById(id) != null) {
                return window;
            }
        }
        throw new AssertionError("no window holds " + context.getResources().getResourceEntryName(id));
    }

    /**
     * Installs another app as the system would report it: the package with its label, version and
     * a bitmap icon, and its launcher activity PACKAGE.Main (ACTION_MAIN, CATEGORY_LAUNCHER).
     */
    public static void installApp(String packageName, String label, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
        shadowOf(app().getPackageManager()).setUnbadgedApplicationIcon(packageName, new BitmapDrawable(
                app().getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /** A device whose only app for web and store links is a browser: a store link fails to start. */
    public static void browserButNoStore() {
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(app()).checkActivities(true);
    }

    /**
     * Plays the other app the activity started for a result (gallery, camera, crop): when extra names
     * an output Uri, writes a one-colour PNG there (outputX x outputY when asked, else 320x240), then
     * answers RESULT_OK with data and idles. Returns the request.
     */
    public static Intent answer(Activity activity, String extra, int colour, Intent data) throws IOException {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (extra != null) {
            Bitmap image = Bitmap.createBitmap(request.getIntExtra("outputX", 320),
                    request.getIntExtra("outputY", 240), Bitmap.Config.ARGB_8888);
            image.eraseColor(colour);
            File file = new File(((Uri) request.getParcelableExtra(extra)).getPath());
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        idle();
        return request;
    }
}
