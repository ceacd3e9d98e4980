/*
 * Robolectric test of the credits screen's video task. It clears BribeTra.Rewarded's static state
 * by reflection before and after each test, clicks the first task, then checks the loading dialog,
 * the stored credits and the credits text.
 */
package app.ads;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribetra.sdk.BribeTra;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import us.garnera.gamebooster.ram.AppClass;
import us.garnera.gamebooster.ram.CreditsActivity;
import us.garnera.gamebooster.ram.R;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {

    @Before
    @After
    public void noVideoHeld() throws Exception {
        // Resetting these static fields stops a video loaded in one test from leaking into the
        // next, in whichever order the tests run.
        for (String name : new String[]{"controller", "shown", "listener"}) {
            Field field = BribeTra.Rewarded.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Job 29 (and 17): the credits screen's video task plays the network's video; its reward adds 2 credits. */
    @Test
    public void videoTaskRewardAddsTwoCredits() {
        CreditsActivity activity = Robolectric.buildActivity(CreditsActivity.class).setup().get();
        // Runs posted work so the task list is laid out and has a view holder at position 0.
        ShadowLooper.idleMainLooper();
        int before = AppClass.prefs.getInt(AppClass.availableCreditsKey, 0);
        RecyclerView tasks = activity.findViewById(R.id.task_list);
        tasks.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The dialog must be showing right after the click, before the looper runs the video work.
        assertTrue(loading.isShowing());

        // Running the queued tasks completes the rewarded video, which must close the dialog and
        // add the reward.
        ShadowLooper.idleMainLooper();
        assertFalse(loading.isShowing());
        assertEquals(before + 2, AppClass.prefs.getInt(AppClass.availableCreditsKey, 0));
        // The spaces around the number stop a total of 12 from matching inside 112.
        assertTrue(((TextView) activity.findViewById(R.id.available_credits)).getText().toString().contains(" " + (before + 2) + " "));
        assertTrue(BribeTra.Rewarded.isReady(activity));
    }
}
