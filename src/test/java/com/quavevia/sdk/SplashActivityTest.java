package com.quavevia.sdk;

import static com.quavevia.sdk.Launch.launch;
import static com.quavevia.sdk.Launch.setSim;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import ads.AdServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The application the launched activities run in; its preferences, package manager and started
     * intents are the state the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startAdServer() throws Exception {
        // Reloads stubs/ads.json so that changes an earlier test made to AdServer.data don't leak
        // into this test.
        AdServer.start();
    }

    @Test
    public void eachLaunchUsesATrialPlayUntilNoneAreLeft() throws Exception {
        // Three launches take the plays from 3 to 0, so the fourth launch shows the mission dialog
        // instead of opening the game.
        usePlays("VN");
        assertEquals(0, plays());
        assertTrue(launch().startsWith("dialog \"Tile Match\""));
    }

    @Test
    public void simCountryInTheListActivatesTheGameForGood() throws Exception {
        setSim("VN");
        assertEquals("opens LoadRom", launch());
        // Switching to a country that isn't listed and cutting the network still opens the game,
        // which shows that the first SIM activation was stored.
        setSim("US");
        noNetwork();
        assertEquals("opens LoadRom", launch());
    }

    @Test
    public void simCountryNotInTheListWithoutNetworkOpensThePuzzle() throws Exception {
        setSim("US");
        noNetwork();
        assertEquals("opens Game", launch());
    }

    /**
     * With network and an unlisted SIM, the server's answer decides. An active answer opens the
     * game and spends one play, taking the count from 3 to 2.
     */
    @Test
    public void serverActivationIsStoredAndUsesAPlay() throws Exception {
        setSim("US");
        assertEquals("opens LoadRom", launch());
        assertEquals(2, plays());
        // Emptying the active list would now make the server refuse, so opening the game again
        // shows that the first answer was stored.
        AdServer.data.put("active", new JSONArray());
        assertEquals("opens LoadRom", launch());
    }

    @Test
    public void serverRefusalIsStoredAndOpensThePuzzle() throws Exception {
        AdServer.data.put("active", new JSONArray());
        setSim("US");
        assertEquals("opens Game", launch());
        // Restoring the data puts the package back in the active list, yet the puzzle still opens,
        // so the earlier refusal is kept.
        AdServer.start();
        assertEquals("opens Game", launch());
    }

    @Test
    public void outOfPlaysOffersTheFirstMissionNotInstalled() throws Exception {
        // With Tile Match installed, the first mission whose app is missing is Word Quest.
        install("com.example.tilematch");
        usePlays("US");
        assertEquals("dialog \"Word Quest\": Search the store for word quest, install it and activate it for 1 more play."
                + " | buttons: [Setup Game] [Active Game] [Close]", launch());
        // The mission dialog can't be dismissed with Back; only its buttons close it.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
    }

    @Test
    public void outOfPlaysWithoutNetworkToastsInTheSimLanguage() throws Exception {
        usePlays("VN");
        noNetwork();
        assertEquals("toast: Bạn đã hết lượt chơi thử. Vui lòng kết nối mạng để tăng thêm lượt chơi!", launch());
        setSim("US");
        // The toast text follows the SIM country of each launch. A US SIM gives the English text.
        assertEquals("toast: No network connection. Please connection to network and try again", launch());
        // Asserts that neither of these launches started any screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void adsMissionOpensTheStoreOrPlaysOnWithTheBonus() throws Exception {
        usePlays("US");
        assertTrue(launch().endsWith("buttons: [Setup Game] [Play Game]"));
        // By default Robolectric records any started intent, so the first click yields the market:
        // details link.
        assertEquals("market://details?id=com.example.tilematch", click(AlertDialog.BUTTON_POSITIVE).getDataString());

        String web = "https://play.google.com/store/apps/details?id=com.example.tilematch";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // nothing resolves. The market: link now fails, and the click yields the web store
        // address, which the added browser entry resolves.
        shadowOf(app).checkActivities(true);
        assertEquals(web, click(AlertDialog.BUTTON_POSITIVE).getDataString());

        // The negative button opens the game, and plays then read 2 instead of the 0 left before.
        assertEquals(LoadRom.class.getName(), click(AlertDialog.BUTTON_NEGATIVE).getComponent().getClassName());
        assertEquals(2, plays());
    }

    @Test
    public void asoMissionIsActivatedOnlyOnceItsAppIsInstalled() throws Exception {
        install("com.example.tilematch");
        usePlays("US");
        launch();
        // The keyword appears in the store search with its space encoded as %20.
        assertEquals("market://search?q=word%20quest", click(AlertDialog.BUTTON_POSITIVE).getDataString());
        // Pressing activate before the mission's app is installed starts nothing. It shows a toast
        // and leaves the dialog open.
        assertNull(click(AlertDialog.BUTTON_NEUTRAL));
        assertEquals("Please complete the quests before activating the game.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        install("com.example.wordquest");
        assertEquals(LoadRom.class.getName(), click(AlertDialog.BUTTON_NEUTRAL).getComponent().getClassName());
        // Activation with Word Quest installed opens the game and leaves 1 play.
        assertEquals(1, plays());
        // Removing the app doesn't bring Word Quest back. After the stored play is used, the next
        // dialog offers Sudoku Daily, because done missions stay in the history.
        shadowOf(app.getPackageManager()).removePackage("com.example.wordquest");
        assertEquals("opens LoadRom", launch());
        assertTrue(launch().startsWith("dialog \"Sudoku Daily\""));
        install("com.example.sudoku");
        click(AlertDialog.BUTTON_NEUTRAL);
        // Done packages are stored in the order they were done, joined with "-".
        assertEquals("com.example.wordquest-com.example.sudoku", preferences().getString("HISTORY_MISSION_DONE", ""));
    }

    @Test
    public void otherMissionOpensTheStorePageOrClosesTheApp() throws Exception {
        install("com.example.tilematch");
        install("com.example.wordquest");
        usePlays("VN");
        // A VN SIM gives Vietnamese button texts, and with both other apps installed the mission
        // offered is Sudoku.
        assertTrue(launch().endsWith("buttons: [Cài Đặt] [Kích Hoạt Game] [Đóng]"));
        assertEquals("market://details?id=com.example.sudoku", click(AlertDialog.BUTTON_POSITIVE).getDataString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button starts nothing. It dismisses the dialog and finishes the activity.
        assertNull(click(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        // The dialog's context wraps the activity, so its base context is the SplashActivity that
        // showed the dialog.
        assertTrue(((SplashActivity) ((ContextWrapper) dialog.getContext()).getBaseContext()).isFinishing());
    }

    @Test
    public void noMissionToOfferAddsThreePlays() throws Exception {
        usePlays("US");
        // With no missions in the server's answer, the launch opens the game instead of showing a
        // dialog, and the plays reset to 3.
        AdServer.data.put("missions", new JSONArray());
        assertEquals("opens LoadRom", launch());
        assertEquals(3, plays());

        // Restores the missions and installs every mission's app, which gives the same result: 3
        // plays and the game opens.
        AdServer.start();
        install("com.example.tilematch");
        install("com.example.wordquest");
        install("com.example.sudoku");
        usePlays("US");
        assertEquals("opens LoadRom", launch());
        assertEquals(3, plays());
    }

    @Test
    public void missingAssetGivesNoBitmap() {
        // A missing asset gives null rather than an exception.
        assertNull(SplashActivity.getBitmapFromAsset(app, "missing.png"));
    }

    /** Uses the three trial plays of a new install, or the plays left, with this SIM country. */
    private void usePlays(String country) throws Exception {
        setSim(country);
        // One launch per play left, starting from 3 on a new install. Each launch must open the
        // game, so the SIM country or the server must activate it.
        for (int left = plays(); left > 0; left--) {
            assertEquals("opens LoadRom", launch());
        }
    }

    private int plays() {
        // TIMES is absent until a launch writes it, and reading it as 3 then matches the plays of
        // a new install.
        return preferences().getInt("TIMES", 3);
    }

    private SharedPreferences preferences() {
        return app.getSharedPreferences(SplashActivity.class.getName(), Context.MODE_PRIVATE);
    }

    private void noNetwork() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers a bare PackageInfo with the shadow package manager, so lookups by this package
        // name find it as installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Clicks a button of the mission dialog and gives the screen it started, if any. */
    private Intent click(int which) {
        // Always acts on the latest alert dialog, so the mission dialog must be the last one
        // shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Runs the work the click posted, so any screen it starts is recorded. The method returns
        // null when the click started none.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
