/*
 * Drives MainActivity's games list, whose adapter is a NativeAdRecyclerAdapter wrapping the games,
 * under Robolectric on a screen 2000dp tall. setUp resets the ad pool, sets the host memory,
 * installs eight fake games and stores them as JSON under "app_items", so the activity lists Game
 * 0 to Game 7 when created. The tests wait by sleeping briefly and then idling the main looper, so
 * work started on other threads can post its results back. Rows are read back as one
 * "position:text" string, so the whole order of games and ads is compared at once. A last test
 * checks that any remove, move or change in the wrapped adapter reaches the wrapper as a
 * whole-list change.
 */
package com.bribetra.sdk.recycler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.nativead2.NativeAdConfig;
import com.bribetra.sdk.nativead.pool.NativeAdLoadingPool;
import com.bribetra.sdk.nativead.pool.PooledNativeAd;
import com.bribetra.sdk.stream.RepeatPositions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;

import us.garnera.gamebooster.ram.AppClass;
import us.garnera.gamebooster.ram.Host;
import us.garnera.gamebooster.ram.MainActivity;
import us.garnera.gamebooster.ram.R;
import us.garnera.gamebooster.ram.adapters.AppListAdapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 26: MainActivity's games list with native ads at stream positions 1 and 5. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NativeAdRecyclerAdapterTest {

    @Before
    public void setUp() throws Exception {
        Field pool = NativeAdLoadingPool.class.getDeclaredField("instance");
        pool.setAccessible(true);
        // A new pool, so slots loaded in an earlier test are not handed to this list.
        pool.set(null, null);
        // The two values are 4L << 30 = 4 GiB and 1536L << 20 = 1.5 GiB.
        Host.setMemory(4L << 30, 1536L << 20);
        // A 4×4 bitmap serves as every game's icon; newlines are removed from the encoded text
        // because JSON strings may not contain raw newlines.
        String icon = AppClass.encodeBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)).replace("\n", "");
        StringBuilder games = new StringBuilder("[");
        for (int i = 0; i < 8; i++) {
            Host.installGame("com.example.game" + i, "Game " + i, Color.RED);
            // Builds entries such as {"label":"Game
            // 0","packageName":"com.example.game0","icon":"…"}, with a comma before every entry
            // except the first.
            games.append(i == 0 ? "" : ",").append("{\"label\":\"Game ").append(i).append("\",\"packageName\":\"com.example.game")
                    .append(i).append("\",\"icon\":\"").append(icon).append("\"}");
        }
        // commit() writes synchronously, so the activity created afterwards reads the full list.
        AppClass.prefs.edit().putString("app_items", games.append("]").toString()).commit();
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The texts of the list's rows: a game's name, or "AD title|body|cta". */
    private static String rows(RecyclerView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every row needs a laid-out holder here, which the h2000dp screen provides for all
            // eleven rows.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView title = row.findViewById(R.id.ad_title);
            // Rows without an ad_title view are game rows, read by their name text; ad rows are
            // read as title, body and call to action.
            text.append(i).append(':').append(title == null ? ((TextView) row.findViewById(R.id.item_app_name_txt)).getText()
                    : "AD " + title.getText() + "|" + ((TextView) row.findViewById(R.id.ad_description)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.ad_cta)).getText()).append(' ');
        }
        // trim only drops the final separator; the expected strings end with a row whose name text
        // is empty, as in "10:".
        return text.toString().trim();
    }

    private static String ad(PooledNativeAd slot) {
        return "AD " + slot.getTitle() + "|" + slot.getBody() + "|" + slot.getCallToAction();
    }

    @Test
    public void adRowsAtOneAndFiveAndRowButtonsActOnTheirGame() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = main.get().findViewById(R.id.main_list);
        NativeAdRecyclerAdapter adapter = (NativeAdRecyclerAdapter) list.getAdapter();
        // Waits up to 250 rounds of about 20 ms for 11 rows: eight games, two ads and the last
        // row.
        for (int i = 0; i < 250 && adapter.getItemCount() < 11; i++) idle(1);
        // Ads are looked up by stream position, the same 1 and 5 the expected row string uses.
        PooledNativeAd first = adapter.streamLoader.getAd(1), second = adapter.streamLoader.getAd(5);
        assertTrue(first.getTitle().length() > 0 && first.getBody().length() > 0 && first.getCallToAction().length() > 0);
        assertEquals("0:Game 0 1:" + ad(first) + " 2:Game 1 3:Game 2 4:Game 3 5:" + ad(second)
                + " 6:Game 4 7:Game 5 8:Game 6 9:Game 7 10:", rows(list));
        // Linked to its row: the network takes the clicks on the row's texts.
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ad_cta).hasOnClickListeners());

        // Row 6 is Game 4, because the ads take rows 1 and 5; after its removal later games move
        // up one row while the ad rows stay at 1 and 5.
        list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.btn_remove_item).performClick();
        idle(5);
        assertFalse(AppClass.prefs.getString("app_items", "").contains("Game 4"));
        assertEquals("0:Game 0 1:" + ad(first) + " 2:Game 1 3:Game 2 4:Game 3 5:" + ad(second)
                + " 6:Game 5 7:Game 6 8:Game 7 9:", rows(list));

        // After the removal row 7 is Game 6, so its run button must launch com.example.game6.
        list.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.item_btn_run_app).performClick();
        Intent launched = null;
        // Drains started activities until one carrying the launcher category appears, skipping any
        // other started activity, for up to 100 rounds.
        for (int i = 0; i < 100 && launched == null; i++) {
            idle(1);
            Intent next = shadowOf(main.get()).getNextStartedActivity();
            launched = next != null && next.hasCategory(Intent.CATEGORY_LAUNCHER) ? next : null;
        }
        assertEquals("com.example.game6", launched.getPackage());

        // Tearing down the activity must destroy both pooled slots together with the ad objects
        // inside them.
        main.pause().stop().destroy();
        idle(2);
        assertTrue(first.isDestroyed() && ((MediationNativeAd) first.getAd()).destroyed);
        assertTrue(second.isDestroyed() && ((MediationNativeAd) second.getAd()).destroyed);
    }

    @Test
    public void withoutAdsTheListShowsJustTheGames() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network no ad loads, so the list keeps only the games and the last row.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(10);
        assertEquals("0:Game 0 1:Game 1 2:Game 2 3:Game 3 4:Game 4 5:Game 5 6:Game 6 7:Game 7 8:",
                rows((RecyclerView) main.get().findViewById(R.id.main_list)));
        main.pause().stop().destroy();
    }

    @Test
    public void gamesRemovedMovedOrChangedReachTheListAsAChange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppListAdapter games = new AppListAdapter(activity, new ArrayList<>());
        // Wraps an empty games adapter with ad slots at 1 and 5 repeating every 8.
        NativeAdRecyclerAdapter ads = new NativeAdRecyclerAdapter<>(activity, games,
                new NativeAdConfig.Builder(R.layout.nativeadlayout).withTitleViewId(R.id.ad_title).withCallToActionViewId(R.id.ad_cta).build(),
                new RepeatPositions.Builder().addPositions(1, 5).setRepeatInterval(8).build());
        int[] changes = {0};
        ads.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // Each of these three notifications must reach the wrapper's observer as one onChanged,
        // giving 3 in total.
        games.notifyItemRemoved(0);
        games.notifyItemMoved(0, 1);
        games.notifyItemChanged(0);
        assertEquals(3, changes[0]);
        ads.dismiss();
    }
}
