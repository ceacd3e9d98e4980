/*
 * Sets up the host state that the tests and the start run read, all through Robolectric shadows of
 * the current application. installGame registers a package with a label, an icon and a launcher
 * activity. setMemory sets the figures the activity manager reports. startServers runs the config
 * and shortener servers and stores their URLs in the app's shared preferences, and stopServers
 * shuts both down. Every method is static and needs a running Robolectric application. They must
 * be called before the screens that read this state are built.
 */
package us.garnera.gamebooster.ram;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;

import servers.ConfigServer;
import servers.ShortenerServer;

import static org.robolectric.Shadows.shadowOf;

/** The Android host's part for the start and the tests: installed games, memory, servers. */
public class Host {

    /** Installs a launchable game with a solid-colour icon. */
    public static void installGame(String packageName, String label, int color) {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
        packages.setApplicationIcon(packageName, new ColorDrawable(color));
        // The launcher activity is the package name plus ".Main"; with the MAIN/LAUNCHER filter
        // added below, queries for launchable activities find the package.
        ComponentName launch = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(launch);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launch, filter);
    }

    /** The device's memory figures, in bytes. */
    public static void setMemory(long total, long available) {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = total;
        memory.availMem = available;
        // Replaces what the shadow reports from getMemoryInfo; for example, setMemory(4L << 30,
        // 1536L << 20) gives 4096 MB total and 1536 MB available.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /** Starts the stand-in servers on loopback and points the app's settings at them. */
    public static void startServers(File configData) throws IOException {
        // Port 0 lets each server take any free port, and start returns the URL that reaches it;
        // commit writes both keys synchronously, so the app finds them as soon as it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppClass.prefsName, Context.MODE_PRIVATE).edit()
                .putString("server_url", ConfigServer.start(0, configData))
                .putString("shortener_url", ShortenerServer.start(0))
                .commit();
    }

    public static void stopServers() {
        // StartApp calls this last, after destroying the main screen, releasing both servers'
        // ports.
        ConfigServer.stop();
        ShortenerServer.stop();
    }
}
