/*
 * Holds one app entry that Gson reads from JSON. Each field maps to an "app"-prefixed key, or to
 * "type" and "language", and is read through a getter with no setter.
 */
package us.garnera.gamebooster.ram.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppInfo {

    /**
     * The JSON key differs from the field name, so Gson matches on the annotation value, not on
     * the field name.
     */
    @SerializedName("appTitle")
    @Expose
    private String title;

    @SerializedName("appDescription")
    @Expose
    private String description;

    @SerializedName("appPackage")
    @Expose
    private String packageName;

    @SerializedName("appReward")
    @Expose
    private String reward;

    @SerializedName("appIcon")
    @Expose
    private String icon;

    @SerializedName("appBanner")
    @Expose
    private String banner;

    /**
     * This is a primitive, so a missing "type" key leaves it at 0 rather than null.
     */
    @SerializedName("type")
    @Expose
    private int type;

    @SerializedName("language")
    @Expose
    private String language;

    public String getBanner() {
        return banner;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getReward() {
        return reward;
    }

    public String getTitle() {
        return title;
    }

    public String getLanguage() {
        return language;
    }

    public int getType() {
        return type;
    }
}
