package jp.obtenor.app.cocoppa_pot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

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
}
