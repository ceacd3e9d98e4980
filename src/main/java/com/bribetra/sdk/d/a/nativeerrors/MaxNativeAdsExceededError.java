/*
 * An SDK error with code MAX_NB_AD_EXCEEDED, telling callers that at most 10 native ads may load
 * at once.
 */
package com.bribetra.sdk.d.a.nativeerrors;

import com.bribetra.sdk.exception.error.BribeTraException;

public final class MaxNativeAdsExceededError extends BribeTraException {

    public MaxNativeAdsExceededError() {
        super("MAX_NB_AD_EXCEEDED", "You cannot load more than 10 native ads simultaneously. Reduce the value given in nbAdToLoad parameter.");
    }

}
