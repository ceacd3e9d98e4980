/*
 * Drives MainActivity through its user paths on an h1200dp screen, tall enough to lay out every
 * row the tests look for as a RecyclerView child. Setup installs two games and sets memory. It
 * also resets static state the screen keeps (the premium flag, the auto-boost watch list, the
 * cached install lists) so one test's leftovers never reach the next. It then loads server data
 * and accepts the policy. Each test seeds saved games through start(), which writes the app_items
 * preference before building the activity. waitUntil covers work the screen finishes off the main
 * thread.
 */
package us.garnera.gamebooster.ram;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import premium.PremiumStatus;
import us.garnera.gamebooster.ram.model.ServerResponse;
import us.garnera.gamebooster.ram.services.AutoBoostService;
import us.garnera.gamebooster.ram.services.ExternalToast;
import us.garnera.gamebooster.ram.util.AppUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MainActivityTest {

    private Application app;
    /**
     * Kept so tests can pause, resume or recreate the same activity; main must be read again from
     * it after recreate.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.installGame("com.example.racer", "Example Racer", Color.RED);
        Host.installGame("com.example.puzzle", "Example Puzzle", Color.BLUE);
        Host.setMemory(4L << 30, 1536L << 20);
        PremiumStatus.premium = false;
        AutoBoostService.watchList.clear();
        // Nulled so no test reuses install lists built by an earlier one.
        AppUtil.appInstallLists = null;
        AppUtil.serverData = new Gson().fromJson(new FileReader("stubs/servers/svrdata.json"), ServerResponse.class);
        prefs().edit().putBoolean(AppClass.acceptedPolicyPrefsKey, true).commit();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Checks first, then polls up to 200 times with 20 ms sleeps, about 4 seconds, idling the main
     * looper each round so results posted from background threads get delivered; the final assert
     * fails the test if the condition never held. SplashTest uses it too.
     */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(AppClass.prefsName, Context.MODE_PRIVATE);
    }

    /** Stores saved games the way the app stores them, then starts the main screen. */
    private void start(String... packages) {
        // An empty 8×8 bitmap encoded with the app's own encodeBitmap; newlines are stripped
        // because the value is spliced into a JSON string, where a raw line break is not allowed.
        String icon = AppClass.encodeBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)).replace("\n", "");
        List<String> items = new ArrayList<>();
        // The package name is used as the label too, so a row's title reads com.example.racer; a
        // package not installed on the host, such as com.example.gone, still gets a row.
        for (String p : packages) items.add("{\"label\":\"" + p + "\",\"packageName\":\"" + p + "\",\"icon\":\"" + icon + "\"}");
        // Written before the activity is built, so the screen loads these games when it is
        // created.
        prefs().edit().putString("app_items", "[" + String.join(",", items) + "]").commit();
        restart();
    }

    private void restart() {
        // A new activity each call, while prefs persist; restart() is how tests check what
        // survives.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ShadowLooper.idleMainLooper();
    }

    /** The visible game rows of the list, in order. */
    private List<View> rows() {
        RecyclerView list = main.findViewById(R.id.main_list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Counts only shown children holding a name text, skipping the ad row; only children
            // the RecyclerView has laid out are seen.
            if (child.findViewById(R.id.item_app_name_txt) != null && child.isShown()) rows.add(child);
        }
        return rows;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private DialogFragment picker() {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("app_list");
    }

    /**
     * Clicks the newest alert dialog's positive button and returns whichever dialog is newest
     * afterwards: the follow-up the click opened, or the same one if none opened.
     */
    private static AlertDialog okOnLatest() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void savedGamesAreListedWithAdRowAndHint() {
        start("com.example.racer", "com.example.puzzle");
        List<View> rows = rows();
        assertEquals(2, rows.size());
        assertEquals("com.example.racer", text(rows.get(0).findViewById(R.id.item_app_name_txt)));
        assertNotNull(((ImageView) rows.get(0).findViewById(R.id.app_item_icon)).getDrawable());
        assertEquals(View.GONE, main.findViewById(R.id.hint_start).getVisibility());
        assertNotNull(((RecyclerView) main.findViewById(R.id.main_list)).getChildAt(1).findViewById(R.id.ad_title));
        // The ad row sits at adapter position 1 between the two games, so adapter position 2 maps
        // to wrapped item 1.
        assertEquals(1, main.nativeAdAdapter.getWrappedPosition(2));
    }

    @Test
    public void freeMemoryShownAndRefreshedOnResumeAndClean() throws Exception {
        start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.hint_start).getVisibility());
        View free = main.findViewById(R.id.free_mem_value);
        assertEquals("FREE MEMORY 1,536 MB", text(free));
        // 37 is 1536 MB of 4096 MB as a whole percent: 37.5 cut down to 37.
        assertEquals(37, ((android.widget.ProgressBar) main.findViewById(R.id.pb_memory_progress)).getProgress());
        Host.setMemory(4L << 30, 2048L << 20);
        // Pause and resume alone must re-read the memory figures, now 2,048 MB.
        controller.pause().resume();
        assertEquals("FREE MEMORY 2,048 MB", text(free));

        Host.setMemory(4L << 30, 3072L << 20);
        // Clearing the shadow's recorded background package means the check below can only pass on
        // a package named during this clean.
        ReflectionHelpers.setStaticField(ShadowActivityManager.class, "backgroundPackage", null);
        main.findViewById(R.id.btn_clean_mem_stats).performClick();
        waitUntil(() -> text(free).equals("FREE MEMORY 3,072 MB"));
        assertTrue(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .getBackgroundPackage().startsWith("com.example."));
        // The drawer's clean entry must do the same refresh, reaching 1,024 MB.
        Host.setMemory(4L << 30, 1024L << 20);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_clean_mem, 0);
        waitUntil(() -> text(free).equals("FREE MEMORY 1,024 MB"));
    }

    @Test
    public void addGameThroughPickerSurvivesRestartAndRemoves() throws Exception {
        start("com.example.racer");
        main.findViewById(R.id.btn_add_app_main).performClick();
        waitUntil(() -> picker() != null && picker().getView() != null);
        RecyclerView grid = picker().getView().findViewById(R.id.grid_apps);
        CheckBox systemApps = picker().getView().findViewById(R.id.checkBox1);
        // With system apps ticked the grid is empty, since the host installs none. Unticked, it
        // shows only Example Puzzle, because Example Racer is already saved.
        systemApps.setChecked(true);
        assertEquals(0, grid.getAdapter().getItemCount());
        systemApps.setChecked(false);
        ShadowLooper.idleMainLooper();
        assertEquals(1, grid.getChildCount());
        assertEquals("Example Puzzle", text(grid.getChildAt(0).findViewById(R.id.grid_item_title)));
        // Picking a game closes the picker, adds its row and puts both saved games on the
        // auto-boost watch list.
        grid.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(picker());
        assertEquals(2, rows().size());
        assertEquals(2, AutoBoostService.watchList.size());

        // After a restart the added game is still row 1, read back from prefs; removing it must
        // update both the visible list and the stored items.
        restart();
        View puzzle = rows().get(1);
        assertEquals("Example Puzzle", text(puzzle.findViewById(R.id.item_app_name_txt)));
        puzzle.findViewById(R.id.btn_remove_item).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows().size());
        assertEquals(1, AppClass.loadAppItems().size());
        assertEquals("com.example.racer", AppClass.loadAppItems().get(0).getPackageName());
    }

    @Test
    public void pickerRestoredWithoutListsClosesItself() throws Exception {
        start();
        main.findViewById(R.id.btn_add_app_main).performClick();
        waitUntil(() -> picker() != null);
        // Recreating with the picker open restores the fragment; the restored picker must toast
        // the list error and remove itself.
        controller.recreate();
        main = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.app_list_error), ShadowToast.getTextOfLatestToast());
        assertNull(picker());
    }

    @Test
    public void runBoostsToastsAndLaunches() throws Exception {
        // com.example.gone is saved but never installed, so its run button must toast the launch
        // error and start nothing.
        start("com.example.racer", "com.example.gone");
        rows().get(0).findViewById(R.id.item_btn_run_app).performClick();
        // Launching follows work the screen does off the main thread, so the test polls for the
        // started activity.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("com.example.racer", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        Intent toast = shadowOf(app).getNextStartedService();
        assertEquals(ExternalToast.class.getName(), toast.getComponent().getClassName());
        // Robolectric only records started services, so the toast service is built and started by
        // hand; the toast it shows uses a custom view, whose text is checked.
        Robolectric.buildService(ExternalToast.class, toast).create().startCommand(0, 1);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("System Optimized!", text(ShadowToast.getLatestToast().getView().findViewById(R.id.tv_autoboost)));

        rows().get(1).findViewById(R.id.item_btn_run_app).performClick();
        waitUntil(() -> "App not found, or cannot be launched".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void notificationToggleRefusesWhileLockedThenStartsControls() {
        start();
        View toggle = main.findViewById(R.id.btn_notification);
        // The first click shows the feature description, and OK leads on to the unlock dialog; the
        // toggle stays off while locked, and with 0 credits against a cost of 10 the spend button
        // is disabled.
        toggle.performClick();
        assertEquals(main.getString(R.string.desc_notification_boost),
                text(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_description)));
        AlertDialog unlock = okOnLatest();
        assertFalse(((android.widget.CompoundButton) toggle).isChecked());
        assertEquals("This option is locked. Unlock it for 10 credits.", text(unlock.findViewById(R.id.tv_credits_cost)));
        assertEquals("You have 0 credits.", text(unlock.findViewById(R.id.tv_credits)));
        assertFalse(unlock.findViewById(R.id.btn_use_credits).isEnabled());

        // With 12 credits, ticking the checkbox and spending leaves 12 − 10 = 2; unlocking by
        // itself starts no service.
        prefs().edit().putInt(AppClass.availableCreditsKey, 12).commit();
        toggle.performClick();
        ((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialock_checkbox)).setChecked(true);
        okOnLatest().findViewById(R.id.btn_use_credits).performClick();
        assertEquals(2, prefs().getInt(AppClass.availableCreditsKey, -1));
        assertNull(shadowOf(app).getNextStartedService());

        // Once unlocked, a click starts AutoBoostService with the FromNotification action and
        // extra; running it posts notification 1, whose three actions read Boost, App and Exit.
        toggle.performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("FromNotification", service.getAction());
        assertTrue(service.getBooleanExtra("FromNotification", false));
        Robolectric.buildService(AutoBoostService.class, service).create().startCommand(0, 1);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Boost App Exit", shown.actions[0].title + " " + shown.actions[1].title + " " + shown.actions[2].title);
    }

    @Test
    public void autoBoostToggleRefusesWhileLockedThenScans() {
        start();
        // Usage-stats access is denied, so the click after unlocking must show the usage-access
        // instructions.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // Exactly the 10-credit cost, so spending leaves 0.
        prefs().edit().putInt(AppClass.availableCreditsKey, 10).commit();
        View toggle = main.findViewById(R.id.btn_auto_boost);
        toggle.performClick();
        // This feature's dialog keeps the notification image hidden.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.img_notification).getVisibility());
        okOnLatest().findViewById(R.id.btn_use_credits).performClick();
        assertEquals(0, prefs().getInt(AppClass.availableCreditsKey, -1));
        assertNull(shadowOf(app).getNextStartedService());

        toggle.performClick();
        // OK on the instructions dialog still leads to the scan service starting with the ScanApps
        // action and extra.
        AlertDialog usageAccess = okOnLatest();
        assertEquals(main.getString(R.string.instructions_stats_title), shadowOf(usageAccess).getTitle().toString());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("ScanApps", service.getAction());
        assertTrue(service.getBooleanExtra("ScanApps", false));
    }

    @Test
    public void redeemDialogSpendsItsCost() {
        start("com.example.racer");
        prefs().edit().putInt(AppClass.availableCreditsKey, 5).commit();
        // Calls the row-click handler directly with 0 and true, bypassing the row views; slot 0's
        // unlock costs 2, so 5 − 2 = 3 remain and the flag keyed slotLockedKey + 0 turns false.
        new MainInnerClickHandler(main).onRunClick(0, true);
        Dialog redeem = ShadowDialog.getLatestDialog();
        assertEquals("This option is locked. Unlock it for 2 credits.", text(redeem.findViewById(R.id.tv_credits_cost)));
        redeem.findViewById(R.id.btn_use_credits).performClick();
        assertEquals(3, prefs().getInt(AppClass.availableCreditsKey, -1));
        assertFalse(prefs().getBoolean(AppClass.slotLockedKey + 0, true));
    }

    @Test
    public void privacyDialogOnFirstStartOnly() throws Exception {
        // Clearing every pref removes the accepted flag that setUp wrote, so this start counts as
        // a first start.
        prefs().edit().clear().commit();
        start();
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Privacy policy", shadowOf(privacy).getTitle().toString());
        privacy.findViewById(R.id.read_policy).performClick();
        // The read-policy link opens a dialog whose view is a WebView loading the bundled
        // privacy.html asset, which must not be empty.
        android.webkit.WebView web = (android.webkit.WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("file:///android_asset/privacy.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(app.getAssets().open("privacy.html").read() > 0);
        // After the neutral button is clicked and the recorded dialogs are reset, a restarted
        // screen must show no dialog at all.
        privacy.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.reset();
        restart();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tutorialMenusHeaderAndStatsArea() throws Exception {
        start();
        main.findViewById(R.id.btn_help).performClick();
        ShadowAlertDialog tutorial = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The tutorial dialog has three items, and the first starts a view intent.
        assertEquals(3, tutorial.getItems().length);
        tutorial.clickOnItem(0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(main).clickMenuItem(R.id.tb_rate);
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        // With activity checking on, the rate intent resolves to nothing, so the screen must toast
        // instead of starting it.
        shadowOf(app).checkActivities(true);
        shadowOf(main).clickMenuItem(R.id.tb_rate);
        assertEquals("Play Store not found on device", ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Tapping the drawer header must open a link containing "premium".
        nav.getHeaderView(0).findViewById(R.id.header_root).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("premium"));

        View area = main.findViewById(R.id.inner_constraint);
        // One tap on the stats area hides the free-memory figure and shows another text, and a
        // second tap shows the figure again.
        area.performClick();
        assertEquals(View.GONE, main.findViewById(R.id.free_mem_value).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.textView7).getVisibility());
        area.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.free_mem_value).getVisibility());

        // The toolbar and the drawer both open the picker; the first picker is dismissed so the
        // second opening can be seen.
        shadowOf(main).clickMenuItem(R.id.tb_add_app);
        waitUntil(() -> picker() != null);
        picker().dismiss();
        ShadowLooper.idleMainLooper();
        nav.getMenu().performIdentifierAction(R.id.nav_add_new, 0);
        waitUntil(() -> picker() != null);
    }
}
