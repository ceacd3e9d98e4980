/*
 * Background task that returns the device's apps split into system and installed lists, without
 * the packages in the excluded list. doInBackground first calls hasChanges, which loads the saved
 * lists into the shared AppUtil.appInstallLists and compares them with the PackageManager listing.
 * Only when they differ is the list rebuilt, with labels and encoded icons, and saved. Either way
 * the result passes through filterExcluded. onPostExecute then stores the filtered lists back into
 * AppUtil.appInstallLists and hands them to the OnListObtained listener on the main thread.
 */
package us.garnera.gamebooster.ram.classes;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import us.garnera.gamebooster.ram.AppClass;
import us.garnera.gamebooster.ram.model.AppInstallLists;
import us.garnera.gamebooster.ram.util.AppUtil;

public class AppListLoader extends AsyncTask<Void, String, AppInstallLists> {

    /**
     * Held weakly so a queued task does not keep its context alive. Each use calls get() directly,
     * so the context has to still exist while the task runs.
     */
    private WeakReference<Context> contextRef;
    private OnListObtained listObtainedListener;
    private OnPublish publishListener;
    /**
     * Apps whose package names are dropped from the result; null or empty drops nothing.
     */
    private List<AppInfo> excludedList;

    public AppListLoader(Context context, List<AppInfo> excludedList) {
        contextRef = new WeakReference<>(context);
        this.excludedList = excludedList;
    }

    /**
     * True when there is no saved state, when the package count differs from the saved count, or
     * when any installed package other than our own is missing from the saved names.
     */
    private boolean hasChanges() {

        // Side effect: the shared field now holds the saved state, and filterExcluded(null) reads
        // it later, so this must run first.
        AppUtil.appInstallLists = AppClass.loadMlState();
        if (AppUtil.appInstallLists == null) {
            return true;
        }

        PackageManager packageManager = contextRef.get().getPackageManager();
        List<ApplicationInfo> packages = new ArrayList<>(
                packageManager.getInstalledApplications(PackageManager.GET_META_DATA));

        // stored lists plus our own package, which is never stored
        int stored = AppUtil.appInstallLists.getSystemApps().size()
                + AppUtil.appInstallLists.getInstalledApps().size() + 1;

        AppUtil.log("packages size -> " + packages.size() + " combined stored size -> " + stored);

        // Example: 40 installed plus 80 system saved expects 121 packages; any other count forces
        // a rebuild without comparing names.
        if (packages.size() != stored) {
            return true;
        }

        boolean hasChanges = false;
        List<String> currentPackages = new ArrayList<>();

        for (AppInfo app :
                AppUtil.appInstallLists.getInstalledApps()) {
            currentPackages.add("" + app.getPackageName());
        }

        for (AppInfo app :
                AppUtil.appInstallLists.getSystemApps()) {
            currentPackages.add("" + app.getPackageName());
        }

        // Equal counts can still hide a swap (one app removed and another added), so each current
        // package is looked up by name. Our own package is skipped because it is never stored.
        for (ApplicationInfo info :
                packages) {

            if (currentPackages.contains(info.packageName)) {

            } else if (info.packageName.equalsIgnoreCase(contextRef.get().getPackageName())) {

            } else {
                // The loop keeps going after the first difference, so every new package is logged.
                AppUtil.log("difference spotted -> " + info.packageName);
                hasChanges = true;
            }

        }

        return hasChanges;
    }

    public void setOnListObtained(OnListObtained listener) {
        this.listObtainedListener = listener;
    }

    @Override
    protected AppInstallLists doInBackground(Void... args) {
        // hasChanges has to run first because it sets AppUtil.appInstallLists, which
        // filterExcluded(null) uses as its source.
        return hasChanges() ? loadFreshList() : filterExcluded(null);
    }

    public interface OnPublish {
        void onPublish(String progress);
    }

    public void setOnPublish(OnPublish listener) {
        this.publishListener = listener;
    }

    @Override
    public void onPostExecute(AppInstallLists lists) {
        // Runs on the main thread. The shared field now holds the filtered lists, while the saved
        // state keeps the full ones. setOnListObtained must be called before the task ends, since
        // the listener is called without a null check.
        AppUtil.appInstallLists = lists;
        listObtainedListener.onObtained(lists);
    }

    /**
     * True when any excluded entry has exactly this package name (case-sensitive). The loop does
     * not stop at the first match, so each duplicate entry logs again.
     */
    private boolean containsPackage(String packageName) {
        boolean result = false;
        if (excludedList == null || excludedList.isEmpty()) {

        } else {

            for (AppInfo appInfo : excludedList) {
                if (appInfo.getPackageName().equals(packageName)) {
                    AppUtil.log(packageName + " already in list");
                    result = true;
                }
            }
        }
        return result;
    }

    public interface OnListObtained {
        void onObtained(AppInstallLists lists);
    }

    /**
     * Rebuilds both lists from PackageManager, saves them and returns the filtered copy.
     */
    private AppInstallLists loadFreshList() {
        AppUtil.log("getting fresh list");
        AppInstallLists appInstallLists;
        List<AppInfo> installedList = new ArrayList<>();
        List<AppInfo> systemList = new ArrayList<>();
        PackageManager packageManager = contextRef.get().getPackageManager();

        List<ApplicationInfo> packages = new ArrayList<>(
                packageManager.getInstalledApplications(PackageManager.GET_META_DATA));
        // i counts only apps actually added, so it can trail packages.size(), which also counts
        // our own package and any skipped ones.
        int i = 0;
        for (ApplicationInfo applicationInfo : packages) {

            if (applicationInfo.packageName.equals(contextRef.get().getPackageName())) {

            } else {
                boolean isSystemApp = false;
                // FLAG_SYSTEM is the lowest bit, value 1, so comparing the masked flags with 1
                // tests that bit.
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                    isSystemApp = true;
                }
                String label = applicationInfo.loadLabel(packageManager).toString();
                Drawable drawableIcon = null;

                try {
                    drawableIcon = packageManager.getApplicationIcon(applicationInfo.packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    // Uninstalled since the listing: it is left out.
                    e.printStackTrace();
                    continue;
                }

                // Called straight from the worker thread rather than through publishProgress, so
                // the listener must not touch views. The message is package-position-total; for
                // example, the third app listed out of 120 packages gives
                // "com.example.game-3-120".
                if (publishListener != null) {
                    publishListener.onPublish(
                            applicationInfo.packageName+"-"+(i+1)+"-"+packages.size());
                }
                AppInfo appInfo = new AppInfo();
                appInfo.setLabel(label);
                // Each icon is drawn into a 100 by 100 bitmap and kept as the string that
                // AppClass.encodeBitmap returns.
                appInfo.setIcon(AppClass.encodeBitmap(drawableToBitmap(drawableIcon, 100, 100)));
                appInfo.setPackageName(applicationInfo.packageName);

                // System apps go to the system list, all others to the installed list.
                if (isSystemApp) {
                    systemList.add(appInfo);
                } else {
                    installedList.add(appInfo);
                }
                i++;
            }

        }

        appInstallLists = new AppInstallLists();
        appInstallLists.setInstalledApps(installedList);
        appInstallLists.setSystemApps(systemList);
        Logger.log(i + " apps listed");
        // The unfiltered lists are saved, so exclusions are applied again on every load and the
        // next hasChanges compares against the full lists.
        AppClass.saveMlState(appInstallLists);


        return filterExcluded(appInstallLists);
    }

    /**
     * Copies both lists into new ones, keeping their order and dropping excluded packages. With
     * null it reads AppUtil.appInstallLists, so that field must already be set.
     */
    private AppInstallLists filterExcluded(AppInstallLists appInstallLists) {
        AppInstallLists filtered;
        List<AppInfo> installedList = new ArrayList<>();
        List<AppInfo> systemList = new ArrayList<>();

        if (appInstallLists == null) {
            appInstallLists = AppUtil.appInstallLists;
        }

        for (AppInfo appInfo : appInstallLists.getInstalledApps()) {
            if (!containsPackage(appInfo.getPackageName())) {
                installedList.add(appInfo);
            }
        }

        for (AppInfo appInfo : appInstallLists.getSystemApps()) {
            if (!containsPackage(appInfo.getPackageName())) {
                systemList.add(appInfo);
            }
        }
        filtered = new AppInstallLists();
        filtered.setSystemApps(systemList);
        filtered.setInstalledApps(installedList);


        return filtered;
    }

    /**
     * The drawable is stretched to fill the given bounds whatever its own size. ARGB_4444 uses two
     * bytes per pixel, so a 100 by 100 icon takes 20,000 bytes.
     */
    public Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return mutableBitmap;
    }
}
