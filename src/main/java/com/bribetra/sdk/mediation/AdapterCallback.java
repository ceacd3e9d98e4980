package com.bribetra.sdk.mediation;

/**
 * What a network adapter reports to outside its controllers.
 */
public interface AdapterCallback {
}
