/*
 * Checks PackageHelper.isCocoppaInstalled against Robolectric's package manager, activity manager
 * and the "initializeCocoPPa" preferences. An installed partner at version 71, not running, is
 * launched on the first check only. An absent partner returns false and leaves the flag alone.
 * Version 70, or a running partner, returns true but starts nothing.
 */
package jp.obtenor.app.cocoppa_pot.util.install;

import static jp.obtenor.app.cocoppa_pot.AppDriver.app;
import static jp.obtenor.app.cocoppa_pot.AppDriver.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;

import jp.obtenor.app.cocoppa_pot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The partner-app check the makeup menus run: installed, version 71 and up, running, launched once. */
@RunWith(RobolectricTestRunner.class)
public class PackageHelperTest {

    private final String partner = app().getString(R.string.carrier_partner_package);
    /**
     * getBoolean is read with default true below, so a missing "isInitialize" key counts as set;
     * only a written false makes the assertFalse checks pass.
     */
    private final SharedPreferences flag = app().getSharedPreferences("initializeCocoPPa", Context.MODE_PRIVATE);

    @Test
    public void upToDatePartnerNotRunningIsLaunchedOnTheFirstCheckOnly() {
        installApp(partner, "Partner", 71);
        assertTrue(PackageHelper.isCocoppaInstalled(app()));
        Intent launch = shadowOf(app()).getNextStartedActivity();
        assertEquals(partner, launch.getComponent().getPackageName());
        assertEquals(app().getString(R.string.carrier_partner_class), launch.getComponent().getClassName());
        // The launch must carry "fromPot" true and FLAG_ACTIVITY_NEW_TASK, since it is started
        // from the application context.
        assertTrue(launch.getBooleanExtra("fromPot", false));
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(flag.getBoolean("isInitialize", true));

        assertTrue(PackageHelper.isCocoppaInstalled(app()));
        // With the flag now false, the second check starts nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void absentOldOrRunningPartnerIsNotLaunched() {
        assertFalse(PackageHelper.isCocoppaInstalled(app()));
        assertTrue("the flag waits for an installed partner", flag.getBoolean("isInitialize", true));

        installApp(partner, "Partner", 70);
        assertTrue(PackageHelper.isCocoppaInstalled(app()));
        // Version 70 still counts as installed and clears the flag, but starts no launch.
        assertFalse("cleared though nothing was launched", flag.getBoolean("isInitialize", true));

        // commit() writes the flag back at once, so the running case below is tested with the flag
        // set; otherwise the cleared flag alone would block the launch.
        flag.edit().putBoolean("isInitialize", true).commit();
        installApp(partner, "Partner", 71);
        ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo();
        running.processName = partner;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(running));
        assertTrue(PackageHelper.isCocoppaInstalled(app()));
        // Nothing has taken started intents since the version-70 check, so this null covers both
        // that case and the running case.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
