/*
 * Groups the ad adapter with its StreamLoader and LoadingWindow and tracks the RecyclerView the
 * adapter is attached to; NativeAdRecyclerAdapter passes the view on attach and null on detach, so
 * the field is null while detached.
 */
package com.bribetra.sdk.recycler.window;

import androidx.recyclerview.widget.RecyclerView;

import com.bribetra.sdk.recycler.NativeAdRecyclerAdapter;
import com.bribetra.sdk.stream.StreamLoader;

public class RecyclerViewBinder<T extends RecyclerView.ViewHolder> {

    private LoadingWindow<T> loadingWindow = null;
    private NativeAdRecyclerAdapter<T> adapter;
    private StreamLoader loader;

    private RecyclerView recyclerView;

    public RecyclerViewBinder(NativeAdRecyclerAdapter<T> adapter, StreamLoader loader, LoadingWindow<T> loadingWindow) {
        this.adapter = adapter;
        this.loader = loader;
        this.loadingWindow = loadingWindow;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
