/*
 * Plain holder for one app's label, package name and icon string. The setters are package-private,
 * so only classes in this package, such as AppListLoader, fill it in; other code can only read it.
 * AppListLoader stores the icon as a bitmap encoded by AppClass.encodeBitmap.
 */
package us.garnera.gamebooster.ram.classes;

public class AppInfo {

    // iconKey is never assigned in this class
    private String label,icon,packageName,iconKey;

    void setIcon(String icon) {
        this.icon=icon;
    }

    void setLabel(String label) {
        this.label=label;

    }

    void setPackageName(String packageName) {
        this.packageName=packageName;

    }

    public String getIcon() {
        return this.icon;
    }
    public String getIconKey() {
        return this.iconKey;
    }
    public String getLabel(){
        return this.label;
    }
    public String getPackageName(){
        return this.packageName;
    }



}
