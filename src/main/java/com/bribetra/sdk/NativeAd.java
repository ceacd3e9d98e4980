/*
 * Read-only view of a loaded native ad: its text fields, an optional rating, and icon and cover
 * images. Each image gives its type, URL and size.
 */
package com.bribetra.sdk;

/**
 * A loaded native ad, as the app sees it.
 */
public interface NativeAd {

    String getTitle();

    String getBody();

    String getCallToAction();

    String getAdvertiser();

    Float getRating();

    Image getIcon();

    Image getCoverImage();

    interface Image {

        enum Type {
            ICON,
            COVER
        }

        Type getType();

        String getUrl();

        /**
         * Null when the size is unknown.
         */
        Integer getWidth();

        /**
         * Boxed like the width, so null stands for an unknown height.
         */
        Integer getHeight();
    }
}
