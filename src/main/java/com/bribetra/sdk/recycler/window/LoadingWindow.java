/*
 * Picks the stream range to prefetch ads for when a position is requested: at or after the last
 * bound position it asks StreamLoader for the three stream slots starting there, before it for the
 * three ending there. Negative positions load nothing.
 */
package com.bribetra.sdk.recycler.window;

import androidx.recyclerview.widget.RecyclerView;

import com.bribetra.sdk.stream.StreamLoader;

public class LoadingWindow<T extends RecyclerView.ViewHolder>  {

    private StreamLoader loader;
    private int loadFromPosition = 0;

    public LoadingWindow(StreamLoader streamLoader) {
        this.loader = streamLoader;
    }


    private boolean isAtOrAfterLoadFrom(int position) {
        return position >= this.loadFromPosition;
    }

    public void onPositionRequested(int position) {
        if(isAtOrAfterLoadFrom(position))
            this.prefetchAfter(position);
        else
            this.prefetchBefore(position);
    }

    public void prefetchAfter(int adapterPosition) {

        if(adapterPosition<0)
            return;

        int streamPos = this.loader.toStreamPosition(adapterPosition);
        this.loader.loadAds(streamPos, streamPos+3);
    }

    public void prefetchBefore(int adapterPosition) {

        if(adapterPosition<0)
            return;

        int streamPos = this.loader.toStreamPosition(adapterPosition);

        int end = streamPos+1;
        // Example: stream 1 gives end 2 and start -1, clamped to the range 0 to 2.
        int start = end - 3;

        if(start<0)
            start = 0;

        this.loader.loadAds(start, end);
    }

    public void setLoadFromPosition(int position) {
        this.loadFromPosition = position;
    }
}
