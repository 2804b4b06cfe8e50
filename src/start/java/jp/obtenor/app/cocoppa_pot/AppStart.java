/*
 * Drives the app the way a device would. start() repeatedly takes the next activity the app
 * started, opens it through open(), and acts on the tutorial and settings screens on the way. Once
 * no activity is left, it builds the first started service and taps its button. open() and click()
 * both idle the main looper so that posted work settles before the next step. Every screen passes
 * through capture(), whose shared counter numbers the PNG files in the order they were taken.
 */
package jp.obtenor.app.cocoppa_pot;

import static jp.obtenor.app.cocoppa_pot.AppDriver.idle;
import static jp.obtenor.app.cocoppa_pot.AppDriver.launcherIntent;
import static jp.obtenor.app.cocoppa_pot.AppDriver.windows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part under Robolectric. It resolves the launcher activity through the
 * manifest as Android would, launches it, follows every activity and service it starts, and for each
 * screen prints its texts and saves it as target/screens/NN-Name.png. The tutorial is walked through
 * with its own skip and finish controls, and the floating button is tapped to open the board.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Relative to the working directory; capture() creates it on first use.
     */
    private final File screens = new File("target/screens");
    /**
     * Incremented before each file is named, so the first file is 01; past 99, the %02d format
     * widens to three digits.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        // Its shadow queues every activity and service the app starts; each getNext call removes
        // one entry.
        Application app = RuntimeEnvironment.getApplication();
        Intent next = launcherIntent();
        // The settings screen's controller, kept so that it can be paused and resumed once the
        // chain of started activities runs dry.
        ActivityController<?> settings = null;
        while (next != null) {
            ActivityController<?> controller = open(next);
            Activity activity = (Activity) controller.get();
            // After skip is clicked, the frame is saved under the -last-page name before the
            // finish control is clicked.
            if (activity.getClass().getSimpleName().equals("TutorialActivity")) {
                click(activity, R.id.tutorial_skip);
                capture(activity.getClass().getSimpleName() + "-last-page", activity.getWindow().getDecorView());
                click(activity, R.id.tutorial_button);
            }
            if (activity.getClass().getSimpleName().equals("SettingActivity")) {
                settings = controller;
            }
            // Taking the intent off the queue means each started activity is opened exactly once.
            next = shadowOf(app).getNextStartedActivity();
            // settings is cleared afterwards, so this revisit happens at most once. A settings
            // screen that already finished is not revived.
            if (next == null && settings != null && !settings.get().isFinishing()) {
                // Back on the settings screen after the tutorial: it resumes, starts the service
                // and closes.
                settings.pause().resume();
                idle();
                next = shadowOf(app).getNextStartedActivity();
                settings = null;
            }
        }
        // Only the first queued service is followed.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        if (serviceIntent != null) {
            // Windows present before the service starts; removing them below leaves only the
            // service's own windows.
            List<View> activityWindows = windows(app);
            // startCommand(0, 1) passes no flags and start id 1.
            Service service = (Service) Robolectric.buildService(
                    Class.forName(serviceIntent.getComponent().getClassName()).asSubclass(Service.class),
                    serviceIntent).create().startCommand(0, 1).get();
            idle();
            View button = null;
            List<View> serviceWindows = windows(service);
            serviceWindows.removeAll(activityWindows);
            capture(service.getClass().getSimpleName() + "-button", serviceWindows.toArray(new View[0]));
            // The first window holding R.id.image wins. If none holds it, button stays null and
            // performClick throws.
            for (View window : serviceWindows) {
                if (button == null) {
                    button = window.findViewById(R.id.image);
                }
            }
            System.out.println("== tap on the floating button");
            button.performClick();
            idle();
            // Re-read after the tap, because the board shows up as further windows.
            serviceWindows = windows(service);
            serviceWindows.removeAll(activityWindows);
            capture(service.getClass().getSimpleName() + "-board", serviceWindows.toArray(new View[0]));
        }
    }

    /**
     * The intent must name an explicit component; otherwise getComponent() is null and this
     * throws.
     */
    private ActivityController<?> open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() runs the activity through create, start, resume and visible.
        ActivityController<?> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        Activity activity = (Activity) controller.get();
        capture(type.getSimpleName(), activity.getWindow().getDecorView());
        return controller;
    }

    /**
     * Throws if the activity has no view with this id.
     */
    private void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        System.out.println("== click " + activity.getResources().getResourceEntryName(id));
        view.performClick();
        idle();
        // Plays the frames a device would draw, so scrolls and page turns come to rest.
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms advance the main looper's clock by 960 ms.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(frame);
        }
    }

    /** Draws the views one over the other, as the window manager stacks them, into one PNG. */
    private void capture(String name, View... views) throws Exception {
        // Fixed 320x470 canvas; anything drawn outside it is cropped.
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screens.mkdirs();
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        System.out.println("== screen " + file + ":");
        for (View view : views) {
            // Hidden windows are neither drawn nor have their texts printed.
            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }
            // A window never laid out is given width exactly 320 and height at most 470, then
            // placed at the origin so it can draw.
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
            // Views draw in argument order, so later ones cover earlier ones.
            view.draw(canvas);
            printTexts(view);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth first, printing each non-empty TextView indented by three spaces; any
     * view that is not VISIBLE stops the walk into its subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
