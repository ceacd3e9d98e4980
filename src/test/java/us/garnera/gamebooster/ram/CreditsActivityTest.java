/*
 * Tests the credits screen the way a user reaches it. Setup installs two games, sets the memory
 * figures, loads server data into AppUtil.serverData, marks the policy accepted and grants storage
 * permission. It then opens the main screen and clicks the drawer's earn-credits entry, keeping
 * the intent that click starts. Each test builds a fresh CreditsActivity from that intent through
 * credits(). Every rebuild therefore sees the current package list and saved credit count, which
 * is how a reward earned between two visits shows up.
 */
package us.garnera.gamebooster.ram;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribetra.sdk.BribeTra;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileReader;

import us.garnera.gamebooster.ram.model.ServerResponse;
import us.garnera.gamebooster.ram.util.AppUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreditsActivityTest {

    /**
     * The intent MainActivity started from the drawer, reused for every CreditsActivity a test
     * builds.
     */
    private Intent open;

    @Before
    public void setUp() throws Exception {
        Host.installGame("com.example.racer", "Example Racer", Color.RED);
        Host.installGame("com.example.chat", "Example Chat", Color.GREEN);
        Host.setMemory(4L << 30, 1536L << 20);
        // Parsed with Gson from a file path relative to the working directory, so a missing file
        // makes setup throw before any test runs.
        AppUtil.serverData = new Gson().fromJson(new FileReader("stubs/servers/svrdata.json"), ServerResponse.class);
        // With the accepted flag set, the main screen starts without its privacy dialog;
        // privacyDialogOnFirstStartOnly shows the dialog appearing when the flag is absent.
        AppClass.prefs.edit().putBoolean(AppClass.acceptedPolicyPrefsKey, true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the user opens the credits screen from the main screen's drawer
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_earn_credits, 0);
        // getNextStartedActivity removes the intent from the shadow's queue, so it is read once
        // here and kept.
        open = shadowOf(main).getNextStartedActivity();
    }

    private CreditsActivity credits() {
        CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class, open).setup().get();
        // setup runs create, start and resume; idling the main looper afterwards lets work posted
        // during those steps run before a test reads views.
        ShadowLooper.idleMainLooper();
        return credits;
    }

    private static String balance(CreditsActivity credits) {
        return ((TextView) credits.findViewById(R.id.available_credits)).getText().toString();
    }

    @Test
    public void installTaskGrantsBonusOnceWhenPackageAppears() {
        CreditsActivity credits = credits();
        RecyclerView tasks = credits.findViewById(R.id.task_list);
        // Three task rows: row 0 is the video task clicked in the other test, row 1 is the install
        // task, and row 0's icon must have been loaded.
        assertEquals(3, tasks.getAdapter().getItemCount());
        assertNotNull(((ImageView) tasks.getChildAt(0).findViewById(R.id.task_icon)).getDrawable());
        assertEquals("Install Example Puzzle", ((TextView) tasks.getChildAt(1).findViewById(R.id.task_title)).getText().toString());
        assertEquals("You have 0 credits.", balance(credits));

        // Clicking the install task opens the package's store page and finishes the screen; a
        // rebuild still shows 0, since the package is not installed yet.
        tasks.getChildAt(1).performClick();
        assertEquals("market://details?id=com.example.puzzle", shadowOf(credits).getNextStartedActivity().getDataString());
        assertTrue(credits.isFinishing());
        assertEquals("You have 0 credits.", balance(credits()));

        // Installing the package is what earns the bonus. The next build shows 5, a second build
        // still shows 5 so it is paid once, and the finished task leaves 2 rows.
        Host.installGame("com.example.puzzle", "Example Puzzle", Color.BLUE);
        assertEquals("You have 5 credits.", balance(credits()));
        assertEquals("You have 5 credits.", balance(credits()));
        assertEquals(2, ((RecyclerView) credits().findViewById(R.id.task_list)).getAdapter().getItemCount());
    }

    @Test
    public void videoTaskWithoutReadyAdSaysSoAndAddsNothing() {
        CreditsActivity credits = credits();
        // With the static controller field cleared, no rewarded ad is ready, so the click should
        // only toast the no-ad text and leave stored credits at 0.
        ReflectionHelpers.setStaticField(BribeTra.Rewarded.class, "controller", null);
        ((RecyclerView) credits.findViewById(R.id.task_list)).getChildAt(0).performClick();
        assertEquals(credits.getString(R.string.video_no_ad), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppClass.prefs.getInt(AppClass.availableCreditsKey, 0));
    }
}
