/*
 * Cached image whose width and height stay null until known.
 */
package com.bribetra.sdk.model.resource;

/**
 * A cached image. Its size is known once the file is downloaded, or given beforehand by the ad.
 */
public class BitmapResourceRequest extends CacheResource {

    public Integer width = null;
    public Integer height = null;

    public BitmapResourceRequest(String url) {
        super(url);
    }
}
