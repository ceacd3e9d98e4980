/*
 * Lacks the SDK's AttributeSet constructors, so layouts cannot inflate it.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad network SDK's media view, where the network draws an ad's media or icon;
 * this one draws nothing.
 */
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
