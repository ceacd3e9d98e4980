/*
 * Image view settings applied to ad images: optional size caps, scale type and bounds adjustment.
 */
package com.bribetra.sdk.model.view;

import android.widget.ImageView;

/**
 * How an ad image view is sized and scaled; a null max size leaves ImageView's default.
 */
public class ImageParams {

    public Integer maxHeight = null;
    public Integer maxWidth = null;
    public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    public boolean adjustViewBounds = true;
}
