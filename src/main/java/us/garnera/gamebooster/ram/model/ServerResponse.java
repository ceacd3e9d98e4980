/*
 * Top-level shape of the server's JSON reply. It groups social network links, app install entries,
 * contact details and the key that UrlShortener joins to its timestamp.
 */
package us.garnera.gamebooster.ram.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServerResponse {

    @SerializedName("socialNetworks")
    @Expose
    private List<SocialNetwork> socialNetworks = null;

    @SerializedName("appInstalls")
    @Expose
    private List<AppInfo> appInstalls = null;

    @SerializedName("contactDetails")
    @Expose
    private List<ContactDetail> contactDetails = null;

    /**
     * Each field stays null when its key is missing from the JSON, so callers of the getters must
     * handle null.
     */
    @SerializedName("shortlinkKey")
    @Expose
    private String shortlinkKey = null;

    public List<AppInfo> getAppInstalls() {
        return appInstalls;
    }

    public List<ContactDetail> getContactDetails() {
        return contactDetails;
    }

    public String getShortlinkKey() {
        return shortlinkKey;
    }

    public List<SocialNetwork> getSocialNetworks() {
        return socialNetworks;
    }
}
