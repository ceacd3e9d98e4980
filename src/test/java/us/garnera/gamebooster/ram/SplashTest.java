/*
 * Tests the launcher splash, PreMainActivity. It builds the installed-app lists off the main
 * thread, shows its progress, and when a timer fires hands over to MainActivity. Back stops the
 * hand-over whether it is pressed before or after loading ends. Setup installs two games and nulls
 * the cached lists so each launch loads them again. Looper time moves only through idleSeconds, so
 * the timer fires when the test lets it.
 */
package us.garnera.gamebooster.ram;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import us.garnera.gamebooster.ram.util.AppUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() {
        Host.installGame("com.example.racer", "Example Racer", Color.RED);
        Host.installGame("com.example.puzzle", "Example Puzzle", Color.BLUE);
        AppUtil.appInstallLists = null;
    }

    private static PreMainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), PreMainActivity.class);
        return Robolectric.buildActivity(PreMainActivity.class, launcher).setup().get();
    }

    /** Lets the splash timer run: the main looper's clock moves in 100 ms steps. */
    private static void idleSeconds(int seconds) {
        // seconds × 10 steps of 100 ms, so 2 seconds is 20 steps; stepping lets timers posted
        // during one step run in a later one.
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void listsAppsThenOpensMain() throws Exception {
        PreMainActivity splash = launch();
        MainActivityTest.waitUntil(() -> AppUtil.appInstallLists != null);
        // Both games are in the saved state, the progress text names one of them, and nothing has
        // been started before the timer runs.
        assertEquals(2, AppClass.loadMlState().getInstalledApps().size());
        assertTrue(((TextView) splash.findViewById(R.id.tv_progress)).getText().toString().startsWith("com.example."));
        assertTrue(((ProgressBar) splash.findViewById(R.id.pb_progress)).getProgress() > 0);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Two seconds of looper time are enough for the timer to start MainActivity and finish the
        // splash.
        idleSeconds(2);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backCancelsHandOverBeforeAndAfterLoading() throws Exception {
        PreMainActivity splash = launch();
        MainActivityTest.waitUntil(() -> AppUtil.appInstallLists != null);
        splash.onBackPressed();
        idleSeconds(3);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Back while the list is still loading: the loader waits behind a held task.
        CountDownLatch hold = new CountDownLatch(1);
        // Queued first on the serial AsyncTask executor, which runs one task at a time, so it
        // blocks the loader of the next launch until countDown; back is thus pressed while loading
        // is still pending.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // Cleared again so the wait below ends only when this launch's loader has stored its
        // lists, not on the earlier result.
        AppUtil.appInstallLists = null;
        splash = launch();
        splash.onBackPressed();
        hold.countDown();
        MainActivityTest.waitUntil(() -> AppUtil.appInstallLists != null);
        idleSeconds(3);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
