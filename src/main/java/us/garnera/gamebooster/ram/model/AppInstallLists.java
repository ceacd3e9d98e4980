package us.garnera.gamebooster.ram.model;

import java.util.List;

import us.garnera.gamebooster.ram.classes.AppItem;

/**
 * Not Gson-mapped. Both lists are null until set, and the setters keep the caller's list, not a
 * copy.
 */
public class AppInstallLists {
    private List<AppItem> installedApps;
    private List<AppItem> pendingApps;

    public List<AppItem> getInstalledApps() {
        return installedApps;
    }

    public List<AppItem> getPendingApps() {
        return pendingApps;
    }

    public void setInstalledApps(List<AppItem> installedApps) {
        this.installedApps = installedApps;
    }

    public void setPendingApps(List<AppItem> pendingApps) {
        this.pendingApps = pendingApps;
    }
}
