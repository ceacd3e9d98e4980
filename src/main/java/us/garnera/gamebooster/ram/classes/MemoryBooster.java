/*
 * Asks the system to kill the background processes of installed apps, either all of them or all
 * but a given set, and always leaves this app's own package alone. Each public call starts a new
 * AsyncTask that walks PackageManager's installed list on a worker thread. When the task finishes,
 * the static listener's onComplete runs on the main thread. Because the listener is static, every
 * task reports to whichever instance set it last.
 */
package us.garnera.gamebooster.ram.classes;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MemoryBooster {

    private Context context;

    public MemoryBooster(Context context) {
        this.context = context;
    }

    /**
     * Returns at once; completion is signalled only through the listener.
     */
    public void clean() {
        new CleanAsync(context).execute();
    }

    public void setListener(MemoryBoostListener l) {
        listener = l;
    }

    public interface MemoryBoostListener {
        void onComplete();
    }

    /**
     * Static, so it is shared by all instances and both task classes and is kept until replaced.
     */
    private static MemoryBoostListener listener;

    /**
     * Only package names are passed on. An empty list makes the task return without killing
     * anything, though onComplete still fires.
     */
    public void cleanExcluding(List<AppInfo> apps) {
        List<String> strings = new ArrayList<>();
        for (AppInfo app : apps) {
            strings.add(app.getPackageName());
        }
        new CleanExcludingAsync(context).execute(strings.toArray(new String[]{}));
    }

    static class CleanExcludingAsync extends AsyncTask<String, Void, Void> {

        private WeakReference<Context> contextRef;

        CleanExcludingAsync(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(String... strings) {

            // Copied into a list so contains can be used; matching is exact and case-sensitive.
            List<String> excluded = new ArrayList<>(Arrays.asList(strings));

            if(excluded.isEmpty()){
                Logger.log("Exception package name is null or empty");
                return null;

            }

            for(String app:excluded){
                Logger.log("must exclude package "+app + " from kill list");

            }

            PackageManager packageManager = contextRef.get().getPackageManager();

            List<ApplicationInfo> packages = new ArrayList<>(
                    packageManager.getInstalledApplications(0));
            ActivityManager activityManager = (ActivityManager) contextRef.get()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Checked against each package so the app never kills its own process.
            String ourPackageName = contextRef.get().getApplicationContext().getPackageName();

            for (ApplicationInfo appInfo : packages) {
                if (appInfo.packageName.equals(ourPackageName)) {
                    continue;
                }
                if (excluded.contains(appInfo.packageName)) {
                    Logger.log("exception found ->" + appInfo.packageName);
                    continue;
                }

                // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission. Any
                // exception is caught per package, so one failure does not stop the rest of the
                // loop.
                try {
                    activityManager.killBackgroundProcesses(appInfo.packageName);
                    Logger.log("service killed ->" + appInfo.packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The null check lets a clean run with no listener set.
            if (listener != null) {
                listener.onComplete();
            }

        }
    }

    /**
     * Bulk kill all packages except our app
     */

    static class CleanAsync extends AsyncTask<Void, Void, Void> {

        private WeakReference<Context> contextRef;

        CleanAsync(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... args) {
            PackageManager packageManager = contextRef.get().getPackageManager();
            // Flags 0 are enough because only package names are used.
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
            ActivityManager activityManager = (ActivityManager) contextRef.get()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            String ourPackageName = contextRef.get().getApplicationContext().getPackageName();

            for (ApplicationInfo appInfo : packages) {
                if (appInfo.packageName.equals(ourPackageName)) {
                    continue;
                }
                // As in the excluding task, each failure is caught so the loop continues.
                try {
                    activityManager.killBackgroundProcesses(appInfo.packageName);
                    Logger.log("killing process --> "+appInfo.packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (listener != null) {
                listener.onComplete();
            }

        }
    }
}
