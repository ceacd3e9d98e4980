/*
 * Gson-mapped pair for one way to get in touch: the channel in "contactVia" and its address in
 * "contactUrl", both read-only after parsing.
 */
package us.garnera.gamebooster.ram.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContactDetail {

    @SerializedName("contactVia")
    @Expose
    private String contactVia;

    @SerializedName("contactUrl")
    @Expose
    private String contactUrl;

    public String getContactUrl() {
        return contactUrl;
    }

    public String getContactVia() {
        return contactVia;
    }
}
