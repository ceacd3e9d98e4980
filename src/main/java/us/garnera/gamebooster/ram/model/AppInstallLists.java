/*
 * Plain holder for two lists of AppInfo items, one for installed apps and one for system apps,
 * each set and read through a paired accessor.
 */
package us.garnera.gamebooster.ram.model;

import java.util.List;

import us.garnera.gamebooster.ram.classes.AppInfo;

public class AppInstallLists {
    private List<AppInfo> installedApps;
    private List<AppInfo> systemApps;

    public List<AppInfo> getInstalledApps() {
        return installedApps;
    }

    public List<AppInfo> getSystemApps() {
        return systemApps;
    }

    public void setInstalledApps(List<AppInfo> installedApps) {
        this.installedApps = installedApps;
    }

    public void setSystemApps(List<AppInfo> systemApps) {
        this.systemApps = systemApps;
    }
}
