/*
 * Foreground service that polls which app is in front and shows an auto-boost message when a
 * package from the watch list newly comes forward; it also serves the buttons of its own
 * notification. Each start command is routed by its action string (boost, cancel, launch, scan
 * toggle or notification-controls toggle), then the foreground notification is rebuilt. Polling
 * runs through ForegroundAppChecker posted on the static handler, which reads lastPackage, the
 * system managers and isInWatchList from this instance. The static instance and
 * notificationManager are only set in onCreate, so the static notification method needs the
 * service created first. The service stops itself when neither scanning nor notification controls
 * are on.
 */
package us.garnera.gamebooster.ram.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import us.garnera.gamebooster.ram.AppClass;
import us.garnera.gamebooster.ram.MainActivity;
import us.garnera.gamebooster.ram.R;
import us.garnera.gamebooster.ram.classes.AppInfo;
import us.garnera.gamebooster.ram.classes.MemoryBooster;
import us.garnera.gamebooster.ram.classes.Logger;
import us.garnera.gamebooster.ram.util.AppUtil;

public class AutoBoostService extends Service {

    //vars for services tasks
    ActivityManager activityManager;
    /**
     * Only set when SDK is above 20; on older devices it stays null and the checker uses
     * activityManager instead.
     */
    UsageStatsManager usageStatsManager;
    /**
     * Package seen in front on the previous scan; starts empty so the first watched package found
     * counts as a change, and may become null when a scan finds no foreground package.
     */
    String lastPackage = "";

    /**
     * Set in onCreate and used by the static showActionNotification, which therefore needs a
     * created service.
     */
    public static NotificationManager notificationManager;
    /**
     * Null until the first onCreate; static methods and the checker reach the service through it.
     */
    static AutoBoostService instance;
    /**
     * Built with the looper of the thread that first initializes this class; the scan runnable is
     * posted to and removed from it.
     */
    public static Handler handler = new Handler();

    //actions for notification
    private static String
            boostAction = "boostnow",
            launchAction = "launchapp",
            cancelAction = "cancelnotification";

    //extras for public calls to service
    public static String
            scanAppsExtra = "ScanApps",
            fromNotificationExtra = "FromNotification";

    //data
    public static boolean boostEnabled;

    //controls
    private boolean
            scanning = false,
            notificationControls = false;

    //runnables/instances
    public static List<AppInfo> watchList = new ArrayList<>();
    /**
     * Single checker per service; it reposts itself every 5 seconds, and handler.removeCallbacks
     * with this same object is what ends the loop.
     */
    Runnable scanRunnable = new ForegroundAppChecker(this);


    /**
     * Package-private bridge so ForegroundAppChecker can use the private log method.
     */
    static void logMessage(String msg) {
        log(msg);
    }

    private static void log(String s) {
        Logger.log(s);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log("service created");
        instance = this;

        //retrieve values
        if (watchList == null || watchList.isEmpty()) {
            log("Array list was null... retrieving values");
            // Runs when the list is null or empty, so an empty in-memory list is reloaded from
            // storage at each creation.
            watchList = AppClass.loadAppItems();
            for (AppInfo appInfo : watchList) {
                AppUtil.log("loaded to watch list -> " + appInfo.getLabel());
            }
        }

        // Defaults to false when the preference was never written.
        boostEnabled = AppClass.prefs.getBoolean(AppClass.autoBoostPrefsKey, false);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        notificationManager = (NotificationManager) instance.getSystemService(NOTIFICATION_SERVICE);

        // UsageStatsManager exists from API 21, hence the check for SDK above 20.
        if (Build.VERSION.SDK_INT > 20) {
            usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("Received start id " + startId + ": " + intent);

        //inter service call
        if (intent != null && intent.getAction() != null && !intent.getAction().isEmpty()) {
            // Actions come from PendingIntents built in this class or from outside starts that use
            // the extra name as the action; for the two toggles the boolean extra under that same
            // key carries on or off.
            String action = intent.getAction();

            if (boostAction.equals(action)) {
                //boost ram with excluded apps
                MemoryBooster booster = new MemoryBooster(instance);
                // Cleans memory while leaving the watched apps out of the cleanup.
                booster.cleanExcluding(watchList);
                // On completion the booster's callback shows the done message through
                // ExternalToast.
                booster.setListener(() -> {
                    log("finished memory boost");
                    showToast(instance.getString(R.string.done_memory_boost));
                });

            } else if (cancelAction.equals(action)) {
                //cancel notification (stop notification controls)
                notificationControls = false;

            } else if (launchAction.equals(action)) {
                //launch MainActivity
                Intent launchIntent = new Intent(instance, MainActivity.class);
                // Required because the activity is started from a service context, which has no
                // task of its own.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);

            } else if (scanAppsExtra.equals(action)) {
                //check if should be scanning or not
                if (intent.getBooleanExtra(scanAppsExtra, false)) {//enabled

                    AppUtil.log("app scan has been enabled");
                    scanning = true;
                    // Starts the polling loop at once; the checker then reposts itself every 5
                    // seconds.
                    handler.post(scanRunnable);

                } else {//disabled
                    AppUtil.log("app scan has been disabled");
                    scanning = false;
                    // Drops the pending repost, so the loop ends after any run already in
                    // progress.
                    handler.removeCallbacks(scanRunnable);
                }
            } else if (fromNotificationExtra.equals(action)) {
                //check if user wants to show controls on notification
                notificationControls = intent.getBooleanExtra(fromNotificationExtra, false);
                AppUtil.log("notification controls -> " + notificationControls);
            }
        }

        //always refresh the foreground notification
        startForegroundNotification();

        // We want this service to continue running until it is explicitly stopped, so return sticky.
        return START_STICKY;
    }

    /**
     * Posts an ongoing minimum-priority notification with Boost, App and Exit buttons, each a
     * PendingIntent back to this service carrying its action, with request codes 0, 1 and 2.
     */
    public static void showActionNotification() {
        //init actions
        Intent intent = new Intent(instance, AutoBoostService.class);
        intent.setAction(boostAction);
        PendingIntent pendingIntent_boost = PendingIntent.getService(instance, 0, intent, 0);

        intent = new Intent(instance, AutoBoostService.class);
        intent.setAction(cancelAction);
        PendingIntent pendingIntent_cancel = PendingIntent.getService(instance, 1, intent, 0);

        intent = new Intent(instance, AutoBoostService.class);
        intent.setAction(launchAction);
        PendingIntent pendingIntent_launch = PendingIntent.getService(instance, 2, intent, 0);

        //init notification
        Bitmap iconBitmap = BitmapFactory.decodeResource(instance.getResources(), R.drawable.ic_launcher);
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(instance, "us.garnera.gamebooster.ram.services");
        notiBuilder.setContentTitle(instance.getString(R.string.app_name));
        notiBuilder.setContentText(instance.getString(R.string.expand_to_see_actions));
        notiBuilder.setSmallIcon(R.drawable.ic_launcher);
        notiBuilder.setLargeIcon(iconBitmap);
        // Tapping the body of the notification boosts, the same as the Boost button.
        notiBuilder.setContentIntent(pendingIntent_boost);
        notiBuilder.setAutoCancel(false);
        notiBuilder.setPriority(Notification.PRIORITY_MIN);
        notiBuilder.setOngoing(true);

        //boost
        notiBuilder.addAction(R.drawable.not_boost_now, "Boost", pendingIntent_boost);

        //launch
        notiBuilder.addAction(R.drawable.not_launch_app, "App", pendingIntent_launch);

        //cancel
        notiBuilder.addAction(R.drawable.not_cancel, "Exit", pendingIntent_cancel);

        Notification notification = notiBuilder.build();

        // Channels are required from Android O; creating one whose id already exists does not
        // duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("us.garnera.gamebooster.ram.services", instance.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(chan);
        }

        // Id 1 is also the foreground notification id, so this replaces the notification shown by
        // startForeground.
        notificationManager.notify(1, notification);
    }

    /**
     * Returns false for null; otherwise walks the whole list and is true when any entry has the
     * same package name.
     */
    final boolean isInWatchList(String runningPackage) {
        boolean found = false;
        //check package from actual AppInfo list
        if (runningPackage == null)
            return false;

        for (AppInfo appInfo : watchList) {
            if (runningPackage.equals(appInfo.getPackageName())) {
                found = true;
            }
        }

        return found;
    }

    /**
     * Writes the preference with apply, which saves asynchronously, and mirrors it in the static
     * field so readers see it at once.
     */
    public static void setBoostEnabled(Context context, boolean isEnabled) {
        AppClass.editor.putBoolean(AppClass.autoBoostPrefsKey, isEnabled).apply();
        boostEnabled = isEnabled;
        log("updated sharedPreferences\n...And variable");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * Called on every start command; builds the minimum-priority foreground notification whose tap
     * sends the launch action back to the service.
     */
    private void startForegroundNotification() {
        //actions
        Intent intent = new Intent(instance, AutoBoostService.class);
        intent.setAction(launchAction);
        // Same action and request code 2 as the launch intent in showActionNotification, so both
        // resolve to the same PendingIntent.
        PendingIntent pendingIntent_launch = PendingIntent.getService(instance, 2, intent, 0);

        //init
        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(instance, "us.garnera.gamebooster.ram.services");
        notiBuilder.setContentTitle(getString(R.string.app_name));
        notiBuilder.setContentText(getString(R.string.app_is_running_foreground));
        notiBuilder.setSmallIcon(R.mipmap.ic_launcher_foreground);
        notiBuilder.setLargeIcon(iconBitmap);
        notiBuilder.setContentIntent(pendingIntent_launch);
        notiBuilder.setPriority(Notification.PRIORITY_MIN);
        // Must match the channel id created below on Android O and later.
        notiBuilder.setChannelId("us.garnera.gamebooster.ram.services");

        Notification notification = notiBuilder.build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("us.garnera.gamebooster.ram.services", getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(chan);
        }

        // start service in the foreground
        startForeground(1, notification);

        // Comes after startForeground, so a start that leaves both flags off, such as an Exit tap,
        // still enters foreground before the service stops.
        if (!notificationControls && !scanning)
            stopSelf();

        // With controls on, the action notification is posted under the same id and the
        // notiBoostKey preference is reset to false.
        if (notificationControls) {
            showActionNotification();
            AppClass.editor.putBoolean(AppClass.notiBoostKey, false).apply();
        }
    }

    /**
     * Replays the usage events of the last minute in order: the last package moved to the
     * foreground wins, unless that same package later moved to the background, which gives null;
     * example: A foreground, B foreground, B background returns null. Also null on SDK 20 or below
     * and when no events fall in the window.
     */
    public static String getForegroundPackage(UsageStatsManager usageStatsManager){
        String currentPackage = null;
        if (Build.VERSION.SDK_INT > 20) {

            long time = System.currentTimeMillis();// We get usage events for the last minute
            // 1000 * 60 = 60000 ms back from now.
            UsageEvents events = usageStatsManager.queryEvents(time - 1000 * 60, time);

            while (events.hasNextEvent()) {

                UsageEvents.Event event = new UsageEvents.Event();
                events.getNextEvent(event);
                switch (event.getEventType()) {
                    case UsageEvents.Event.MOVE_TO_FOREGROUND:
                        currentPackage = event.getPackageName();

                        break;
                    case UsageEvents.Event.MOVE_TO_BACKGROUND:
                        // Only clears the result when the package leaving is the current one; a
                        // background event for another package keeps it.
                        if (event.getPackageName().equals(currentPackage))
                            currentPackage = null;

                        break;
                }
            }
        }

        return currentPackage;
    }

    /**
     * Hands the text to ExternalToast through its extras key, and that service shows the toast.
     */
    final void showToast(String message) {
        Intent intent = new Intent(instance, ExternalToast.class);
        intent.putExtra(AppClass.xternalToastExtrasKey, message);
        startService(intent);
    }
}
