package com.quavevia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;

import ads.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric hosts the app, launches SplashActivity -Dlaunches times in one app with the SIM
 * country -Dsim, the ad server's stand-in answering, and prints what the player sees after each launch.
 * mvn test -Dtest=Launch -Dsim=VN -Dlaunches=4
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        AdServer.start();
        setSim(System.getProperty("sim", "US"));
        // Integer.getInteger gives the default 1 when the property is missing or not a whole
        // number.
        int launches = Integer.getInteger("launches", 1);
        for (int i = 1; i <= launches; i++) {
            System.out.println("launch " + i + ": " + launch());
        }
    }

    /**
     * From now on, the shadow TelephonyManager of the shared application reports this SIM country
     * to every later launch, until it is set again.
     */
    static void setSim(String country) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setSimCountryIso(country);
    }

    /** Launches SplashActivity, waits for its background work and tells what the player sees. */
    static String launch() throws InterruptedException {
        // Records the latest dialog and the toast count before launching, so that only a dialog or
        // toast shown by this launch counts as the result.
        Dialog dialog = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        // setup() runs the activity through create, start and resume, so anything the activity
        // does directly in those steps is already visible on the first pass.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Each pass sleeps 25 ms, so 400 passes wait about ten seconds in all for background work
        // such as server requests.
        for (int i = 0; i < 400; i++) {
            // getNextStartedActivity removes the intent it returns, so a started screen is
            // reported once and doesn't carry over into the next launch.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The regex strips everything up to the last dot, so com.quavevia.sdk.LoadRom is
            // reported as "LoadRom".
            if (next != null) return "opens " + next.getComponent().getClassName().replaceAll(".*\\.", "");
            // Compared by identity: any dialog shown since the snapshot counts as new, even one
            // with the same text.
            if (ShadowDialog.getLatestDialog() != dialog) return describe(ShadowAlertDialog.getLatestAlertDialog());
            if (ShadowToast.shownToastCount() != toasts) return "toast: " + ShadowToast.getTextOfLatestToast();
            Thread.sleep(25);
            // Sleeping lets background threads get on, and idling then runs whatever they posted
            // back to the main thread, where screens, dialogs and toasts appear.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reached when about ten seconds pass with no screen, dialog or toast.
        return "nothing";
    }

    private static String describe(AlertDialog dialog) {
        StringBuilder text = new StringBuilder("dialog \"" + shadowOf(dialog).getTitle() + "\": "
                + shadowOf(dialog).getMessage() + " | buttons:");
        // Buttons are listed in the order positive, neutral, negative. A button with no text set
        // is hidden by AlertDialog, so only the buttons the player can see are listed, e.g. "
        // [Setup Game] [Play Game]".
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button.getVisibility() == Button.VISIBLE) text.append(" [").append(button.getText()).append("]");
        }
        return text.toString();
    }
}
