/*
 * Checks that AppClass stores and reloads the saved games list and the install lists, and that an
 * app icon survives its bitmap encode and decode. The games helper builds AppInfo lists by having
 * Gson parse hand-built JSON, where each entry uses its package name as label and carries the same
 * short base64 icon string.
 */
package us.garnera.gamebooster.ram;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import us.garnera.gamebooster.ram.classes.AppInfo;
import us.garnera.gamebooster.ram.model.AppInstallLists;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private static List<AppInfo> games(String... packages) {
        List<String> items = new ArrayList<>();
        // Package names are put into the JSON without escaping, so they must not contain quotes or
        // backslashes.
        for (String p : packages) items.add("{\"label\":\"" + p + "\",\"packageName\":\"" + p + "\",\"icon\":\"AA==\"}");
        return new Gson().fromJson("[" + String.join(",", items) + "]", new TypeToken<List<AppInfo>>() { }.getType());
    }

    @Test
    public void savedGamesAndAppListsRoundTrip() {
        // Assumes nothing was stored before this test: with no data, the items load as an empty
        // list but the ML state loads as null.
        assertTrue(AppClass.loadAppItems().isEmpty());
        assertNull(AppClass.loadMlState());

        AppClass.saveAppItems(games("com.example.racer", "com.example.puzzle"));
        List<AppInfo> loaded = AppClass.loadAppItems();
        assertEquals(2, loaded.size());
        // Reading index 1 checks that the saved order is kept, which the size check alone would
        // not.
        assertEquals("com.example.puzzle", loaded.get(1).getPackageName());
        assertEquals("AA==", loaded.get(1).getIcon());

        AppInstallLists lists = new AppInstallLists();
        lists.setInstalledApps(games("com.example.racer"));
        lists.setSystemApps(games("com.android.settings", "com.android.phone"));
        AppClass.saveMlState(lists);
        AppInstallLists back = AppClass.loadMlState();
        assertEquals("com.example.racer", back.getInstalledApps().get(0).getLabel());
        assertEquals(2, back.getSystemApps().size());
    }

    @Test
    public void iconsEncodeAndDecode() {
        Bitmap icon = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        Bitmap back = AppClass.decodeBitmap(AppClass.encodeBitmap(icon));
        assertEquals(100, back.getWidth());
        // The centre pixel checks that the colour, not just the size, comes back after encoding.
        assertEquals(Color.RED, back.getPixel(50, 50));
    }
}
