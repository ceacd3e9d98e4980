/*
 * Gson-mapped name and URL of one social network entry in the server reply, read-only; either is
 * null when its key is missing.
 */
package us.garnera.gamebooster.ram.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SocialNetwork{
    @SerializedName("networkName")
    @Expose
    private String networkName;
    @SerializedName("networkUrl")
    @Expose
    private String networkUrl;

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkUrl() {
        return networkUrl;
    }
}
