/*
 * Asserts nothing; the output is for a person to read. The host is prepared and the server URLs
 * are stored before the splash starts, because the app reads its settings when it launches.
 * MainActivity is built from whatever intent the splash started. Native graphics mode makes the
 * decor view draw real pixels into the screenshot. The servers are stopped only after the main
 * screen is torn down.
 */
package us.garnera.gamebooster.ram;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README: mvn -q test -Dtest=StartApp). Robolectric is the Android host: this class
 * gives the device a few installed games and its memory figures, starts the stand-in servers of
 * stubs/servers on loopback and points the app's settings at them, launches PreMainActivity from
 * the launcher, lets the splash hand over to MainActivity, prints the texts MainActivity shows and
 * writes its screenshot to target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Host.installGame("com.example.racer", "Example Racer", Color.RED);
        Host.installGame("com.example.puzzle", "Example Puzzle", Color.BLUE);
        Host.setMemory(4L << 30, 1536L << 20);
        Host.startServers(new File("stubs/servers/svrdata.json"));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(context, PreMainActivity.class);
        PreMainActivity splash = Robolectric.buildActivity(PreMainActivity.class, launcher).setup().get();
        Intent next = null;
        // Up to 100 rounds of a 50 ms real sleep plus 100 ms of looper time, about 5 s of wall
        // clock and 10 s of splash time, covering both the background load and the timer.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("splash handed over to: " + (next == null ? "nothing" : next.getComponent().getClassName()));

        // Built from the splash's own intent, so MainActivity gets whatever extras the splash set.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // About 2 seconds of real time with the looper idled each round, so results posted from
        // background work land before the texts are read.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        View root = main.get().getWindow().getDecorView();
        System.out.println("MainActivity shows:");
        printTexts(root);
        System.out.println("drawer menu:");
        android.view.Menu menu = ((com.google.android.material.navigation.NavigationView)
                root.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  " + menu.getItem(i).getTitle());
        }

        // Sized to the decor view's laid-out width and height; PNG is lossless, so the quality of
        // 100 does not change the output.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main.png");
        // The screen is destroyed before the servers stop, so no request from it is left running
        // against a closed server.
        main.pause().stop().destroy();
        Host.stopServers();
    }

    /**
     * Walks the view tree depth first, printing non-empty texts; a view that is not VISIBLE is
     * skipped with its whole subtree, since its children cannot be seen either.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
