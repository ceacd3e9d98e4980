/*
 * Runs AutoBoostService under Robolectric, sending intents whose action name is also the key of a
 * boolean extra. The scan tests feed foreground usage events and read back the toast text the
 * service passes to ExternalToast by starting it as a service. The notification test presses the
 * three actions of the ongoing notification: boost, open the app and exit. setUp installs three
 * games but lists only Racer and Puzzle in "app_items", and clears the static watchList so state
 * from earlier tests does not remain.
 */
package us.garnera.gamebooster.ram;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import us.garnera.gamebooster.ram.services.AutoBoostService;
import us.garnera.gamebooster.ram.services.ExternalToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoBoostServiceTest {

    private Application app;
    private ServiceController<AutoBoostService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.installGame("com.example.racer", "Example Racer", Color.RED);
        Host.installGame("com.example.puzzle", "Example Puzzle", Color.BLUE);
        Host.installGame("com.example.chat", "Example Chat", Color.GREEN);
        AutoBoostService.watchList.clear();
        AppClass.prefs.edit().putString("app_items", "[{\"label\":\"Example Racer\",\"packageName\":\"com.example.racer\"},"
                + "{\"label\":\"Example Puzzle\",\"packageName\":\"com.example.puzzle\"}]").commit();
    }

    /**
     * The first send creates the service and later sends reuse it, so all commands in one test
     * reach the same instance.
     */
    private void send(String action, boolean extra) {
        Intent intent = new Intent(app, AutoBoostService.class).setAction(action).putExtra(action, extra);
        if (service == null) {
            service = Robolectric.buildService(AutoBoostService.class, intent).create();
        }
        // Every send uses start id 1 and flags 0.
        service.withIntent(intent).startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    /** The text of the toast the service handed to ExternalToast since the last call, or null. */
    private String toast() {
        // Started services are drained until one is ExternalToast; any other service started
        // meanwhile is discarded.
        Intent next = shadowOf(app).getNextStartedService();
        while (next != null && !ExternalToast.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedService();
        }
        return next == null ? null : next.getStringExtra(AppClass.xternalToastExtrasKey);
    }

    @Test
    public void scanToastsWhenWatchedGameComesToFrontEveryFiveSeconds() {
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        // Chat comes to the front but is not listed, so no toast.
        usage.addEvent("com.example.chat", System.currentTimeMillis() - 2000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        send("ScanApps", true);
        assertNull(toast());
        usage.addEvent("com.example.racer", System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Racer is listed; its foreground event must produce exactly one toast within the next
        // five seconds.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("Auto boost started.", toast());
        // A further five seconds with no new event gives no repeated toast.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(toast());

        // Scanning turned off: a later Puzzle event brings no toast, and the service stops itself.
        send("ScanApps", false);
        usage.addEvent("com.example.puzzle", System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(toast());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void notificationActionsBoostOpenAppAndExit() throws Exception {
        send("FromNotification", true);
        // The service posts notification id 1, marked ongoing, and keeps running.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // Clears the shadow's static record, so the check below sees only what this boost sets.
        ReflectionHelpers.setStaticField(ShadowActivityManager.class, "backgroundPackage", null);
        service.withIntent(shadowOf(shown.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        MainActivityTest.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("Memory boosted.", toast());
        // The boost reached the activity manager with com.example.chat, the only installed game
        // not listed in app_items.
        assertEquals("com.example.chat", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());

        // Action 1 opens MainActivity; starting it from a service context requires
        // FLAG_ACTIVITY_NEW_TASK.
        service.withIntent(shadowOf(shown.actions[1].actionIntent).getSavedIntent()).startCommand(0, 3);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Action 2 makes the service stop itself.
        service.withIntent(shadowOf(shown.actions[2].actionIntent).getSavedIntent()).startCommand(0, 4);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
