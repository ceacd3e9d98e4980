/*
 * A Runnable that holds a manager, an image view and a native image, so that a later run, on
 * whichever thread executes it, sets that image into the view through the manager.
 */
package com.bribetra.sdk.nativead;

import android.widget.ImageView;

import com.bribetra.sdk.NativeAd;

final class ShowImageTask implements Runnable {
    final NativeAdManager owner;
    final ImageView imageView;
    final NativeAd.Image image;

    ShowImageTask(NativeAdManager nativeAdManager, ImageView view, NativeAd.Image nativeImage) {
        this.owner = nativeAdManager;
        this.imageView = view;
        this.image = nativeImage;
    }

    @Override
    public void run() {
        this.owner.setImageBitmap(this.imageView, this.image);
    }
}
