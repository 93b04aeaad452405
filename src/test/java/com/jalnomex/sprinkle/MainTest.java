/*
 * Robolectric tests that each build a fresh Main activity through setup and then drive one of its
 * entry points: the back-button quit dialog, URL launching, device facts, the licence mask with
 * its dialog, or teardown. Dialogs are found through ShadowAlertDialog, and buttons are pressed
 * through a helper that then drains the main looper, so posted dismissals and listeners have run
 * before the assertions. The quit dialog comes from a background task, so those tests poll for it
 * instead of reading it at once.
 */
package com.jalnomex.sprinkle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Lets the QuitChecker task's progress reach the main thread until a dialog shows. */
    private static AlertDialog awaitDialog() throws InterruptedException {
        // Polls up to 100 times with 20 ms sleeps, about two seconds in all; each idle runs
        // whatever the task has posted to the main looper. If no dialog appears in time, the
        // result is null and the caller fails on its first use of it.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(final AlertDialog dialog, final int button) {
        // A button click only posts the dismissal and the listener call, so without this idle the
        // dialog would still show and Main would not yet be finishing when the caller asserts.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsAndQuitsOnBackRequest() throws InterruptedException {
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The argument is not used by these assertions; an empty string is enough to start the
        // quit check.
        main.backRequestQuit("");
        final AlertDialog dialog = awaitDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Quit", shadowOf(dialog).getTitle().toString());
        assertEquals("Do you want to quit the game?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void cancelClosesQuitDialogAndGameGoesOn() throws InterruptedException {
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.backRequestQuit("");
        final AlertDialog dialog = awaitDialog();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void launchURLStartsViewIntent() {
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.launchURL("http://example.com/page");
        final Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/page", intent.getDataString());
    }

    /**
     * The xhdpi qualifier sets the screen density to 320 dpi, which getDensity is expected to
     * report.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void reportsDeviceFacts() {
        // Build values are set before the activity is built, so Main sees them from its first
        // call.
        ShadowBuild.setModel("Tester");
        ShadowBuild.setVersionRelease("15");
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(320, main.getDensity(""));
        assertEquals("15", main.getOsVersion());
        assertEquals("Tester", main.getModel());
    }

    @Test
    public void refusedLicenceCountsTriesThenBuyOpensMarket() {
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        // gLegacyAPK is static, so the test assigns it after setup and asserts on it directly.
        // Mask 3 leaves it unchanged and shows no dialog, while mask 4 rewrites it and opens the
        // dialog.
        Main.gLegacyAPK = 9;
        main.setMask(3);
        assertEquals(4, main.getMask());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(9, Main.gLegacyAPK);

        main.setMask(4);
        assertEquals(3, Main.gLegacyAPK);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Application not licensed", shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the market details page for this package and also finishes the
        // activity.
        assertEquals("http://market.android.com/details?id=com.jalnomex.sprinkle",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void licenceFlagsBeforeAndAfterUnlicensedDialogWhoseQuitFinishes() {
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        Main.gLegacyAPK = 329;
        assertEquals(1, main.hasLegacyProperties(""));
        assertEquals(1, main.hasLicense(""));

        main.setMask(4);
        assertEquals(0, main.hasLegacyProperties(""));
        assertEquals(1, main.hasLicense(""));
        // getLatestAlertDialog returns the last dialog shown, which here is the one opened by
        // setMask(4). Its negative button finishes the activity without starting another.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void destroysWithAndWithoutLicenceCheck() {
        final ActivityController<Main> unchecked = Robolectric.buildActivity(Main.class).setup();
        unchecked.destroy();
        assertTrue(unchecked.get().isDestroyed());

        final ActivityController<Main> checked = Robolectric.buildActivity(Main.class).setup();
        // The only difference from the first activity is this setMask call before destroy. Both
        // paths must still reach the destroyed state.
        checked.get().setMask(0);
        checked.destroy();
        assertTrue(checked.get().isDestroyed());
    }
}
