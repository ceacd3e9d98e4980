package us.garnera.gamebooster.ram.model;

import java.util.List;

import us.garnera.gamebooster.ram.classes.AppInfo;

/**
 * Not Gson-mapped. Both lists are null until set, and the setters keep the caller's list, not a
 * copy.
 */
public class AppInstallLists {
    private List<AppInfo> installedApps;
    private List<AppInfo> pendingApps;

    public List<AppInfo> getInstalledApps() {
        return installedApps;
    }

    public List<AppInfo> getPendingApps() {
        return pendingApps;
    }

    public void setInstalledApps(List<AppInfo> installedApps) {
        this.installedApps = installedApps;
    }

    public void setPendingApps(List<AppInfo> pendingApps) {
        this.pendingApps = pendingApps;
    }
}
