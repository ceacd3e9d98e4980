/*
 * Error with the MISSING_INTERNET_PERMISSION code, for an app manifest without the INTERNET
 * permission; the message names that permission.
 */
package com.bribetra.sdk.exception.requirement;

import com.bribetra.sdk.exception.error.BribeTraException;

public class MissingInternetPermissionException extends BribeTraException {

    public MissingInternetPermissionException() {
        super("MISSING_INTERNET_PERMISSION", "The android.permission.INTERNET permission is missing from the manifest.");
    }
}
