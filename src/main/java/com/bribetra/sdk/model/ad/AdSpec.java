package com.bribetra.sdk.model.ad;

/**
 * Size and kind of the ad a manager shows; native ads have none.
 */
public class AdSpec {
}
