/*
 * Wraps a content adapter and shows native ads between its rows. Each adapter position goes
 * through StreamLoader, which skips ad slots without a loaded ad, to a stream position;
 * RepeatPositions then says whether that slot is an ad or which content row it holds. Ad slots get
 * VIEW_TYPE_AD and a NativeAdViewHolder, and other rows go to the wrapped adapter. Positions asked
 * for by getItemViewType or onBindViewHolder reach the LoadingWindow, which has StreamLoader fetch
 * nearby ads, and observers of this adapter are mirrored onto the wrapped one through
 * PositionOffsetObserver.
 */
package com.bribetra.sdk.recycler;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bribetra.sdk.AdRequest;
import com.bribetra.sdk.nativead2.NativeAdConfig;
import com.bribetra.sdk.nativead.pool.NativeAdLoadingPool;
import com.bribetra.sdk.recycler.log.RecyclerLog;
import com.bribetra.sdk.recycler.window.LoadingWindow;
import com.bribetra.sdk.recycler.window.RecyclerViewBinder;
import com.bribetra.sdk.stream.RepeatPositions;
import com.bribetra.sdk.stream.StreamLoader;
import com.bribetra.sdk.nativeads.view.AdView;
import com.bribetra.sdk.util.ErrorReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdRecyclerAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Sentinel view type for ad rows; onCreateViewHolder builds an ad holder for it, so the
     * wrapped adapter must not return this value for its own rows.
     */
    private static final int VIEW_TYPE_AD = -42000042;

    private Context context = null;
    private RecyclerView recyclerView = null;

    private LoadingWindow<T> loadingWindow = null;
    private RecyclerViewBinder<T> viewBinder = null;

    private RepeatPositions positions;
    private NativeAdConfig binding = null;

    private RecyclerView.Adapter<T> wrappedAdapter;
    StreamLoader streamLoader = null;

    /**
     * Maps each observer registered here to the PositionOffsetObserver registered on the wrapped
     * adapter for it, so unregistering can find the right one; access is synchronized on the map.
     */
    private Map<RecyclerView.AdapterDataObserver, PositionOffsetObserver> observerMap = new HashMap<>();

    private final StreamLoader.EventListener loadListener = new AdLoadedListener(this);

    public NativeAdRecyclerAdapter(Context context, RecyclerView.Adapter<T> wrappedAdapter, NativeAdConfig binding, RepeatPositions positions, NativeAdLoadingPool nativeAdLoadingPool) {

        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }

        if (wrappedAdapter == null) {
            throw new IllegalArgumentException("adapter must not be null");
        }

        if (positions == null) {
            throw new IllegalArgumentException("positions must not be null");
        }

        if (binding == null) {
            throw new IllegalArgumentException("binding must not be null");
        }

        if (nativeAdLoadingPool == null) {
            throw new IllegalArgumentException("loadingPool must not be null");
        }

        this.context = context;
        this.positions = positions;
        this.binding = binding;

        this.wrappedAdapter = wrappedAdapter;

        // buildAdRequest reads binding, so binding must be assigned first; the loader must exist
        // before LoadingWindow and RecyclerViewBinder, which receive it.
        this.streamLoader = new StreamLoader(nativeAdLoadingPool, this.positions);
        this.streamLoader.setAdRequest(this.buildAdRequest());
        this.streamLoader.setEventListener(this.loadListener);
        this.loadingWindow = new LoadingWindow<>(this.streamLoader);
        this.viewBinder = new RecyclerViewBinder<>(this, this.streamLoader, this.loadingWindow);

    }

    public NativeAdRecyclerAdapter(Context context, RecyclerView.Adapter<T> wrappedAdapter, NativeAdConfig nativeAdConfig, RepeatPositions positions) {
        this(context, wrappedAdapter, nativeAdConfig, positions, NativeAdLoadingPool.getInstance(context));
    }

    /**
     * Takes a stream position; anything the cast, the getAd lookup or bind throws is logged and
     * reported rather than passed to RecyclerView, so one bad ad row does not abort binding.
     */
    private void bindNativeAd(RecyclerView.ViewHolder holder, int position) {

        try {
            ((NativeAdViewHolder) holder).bind(this.streamLoader.getAd(position));
        } catch (Throwable t) {
            RecyclerLog.logError("NativeAdRecyclerViewAdapter.onBindNativeAdRecyclerViewViewHolder", t);
            ErrorReporter.report("NativeAdRecyclerViewAdapter.onBindNativeAdRecyclerViewViewHolder", t);
        }
    }

    private AdRequest buildAdRequest() {

        AdRequest.Builder builder = new AdRequest.Builder();

        // Media is requested only when the binding names a media view; an id of 0 leaves it off.
        if (this.binding.getMediaViewId() != 0)
            builder.allowMedia();

        return builder.build();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType != VIEW_TYPE_AD) {
            return this.wrappedAdapter.onCreateViewHolder(parent, viewType);
        } else {
            // Ad rows get a fresh AdView rendered into the parent; the ad itself is set later in
            // bindNativeAd.
            AdView adView = new AdView(this.binding);
            adView.render(this.context, parent);
            return new NativeAdViewHolder(adView);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Maps an adapter position to the wrapped adapter's index, or -1 for an ad. Example with a
     * fixed slot at 2 and no ad loaded there: position 2 becomes stream 3 and content 2.
     */
    public int getWrappedPosition(int position) {

        int streamPosition = this.streamLoader.toStreamPosition(position);

        return this.positions.toContentPosition(streamPosition);
    }

    /**
     * Destroys every ad the loader holds and marks it destroyed, after which loadAds does nothing;
     * failures are only logged.
     */
    public synchronized void dismiss() {

        try {
            this.recyclerView = null;
            this.streamLoader.destroy();
        } catch (Throwable t) {
            RecyclerLog.logError("NativeAdRecyclerViewAdapter.dismiss", t);
        }
    }

    /**
     * Binding is done in this overload, which RecyclerView calls for each bind. Requesting the
     * position before recording it as loadFromPosition lets LoadingWindow compare it with the
     * previously bound one: moving forward prefetches ahead, moving back prefetches behind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {

        this.loadingWindow.onPositionRequested(position);
        // Example with a fixed slot at 2: if its ad is loaded, position 2 maps to stream 2 and
        // binds the ad; if not, it maps to stream 3, which is content row 2.
        int streamPosition = this.streamLoader.toStreamPosition(position);

        if (!this.positions.isAdPosition(streamPosition)) {
            int contentPosition = this.positions.toContentPosition(streamPosition);
            ((RecyclerView.Adapter) this.wrappedAdapter).onBindViewHolder(holder, contentPosition, payloads);
        } else {
            this.bindNativeAd(holder, streamPosition);
        }

        this.loadingWindow.setLoadFromPosition(position);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {

        // Ad holders were created by this adapter, so they are never handed to the wrapped one; the
        // attach, detach and onFailedToRecycleView callbacks do the same.
        if (!(holder instanceof NativeAdViewHolder))
            ((RecyclerView.Adapter) this.wrappedAdapter).onViewRecycled(holder);

    }

    @Override
    public int getItemViewType(int position) {

        // Asking for a view type already triggers prefetching, before the row is bound.
        this.loadingWindow.onPositionRequested(position);
        int streamPosition = this.streamLoader.toStreamPosition(position);

        if (this.positions.isAdPosition(streamPosition)) {
            return VIEW_TYPE_AD;
        } else {
            int contentPosition = this.positions.toContentPosition(streamPosition);

            return this.wrappedAdapter.getItemViewType(contentPosition);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof NativeAdViewHolder))
            ((RecyclerView.Adapter) this.wrappedAdapter).onViewDetachedFromWindow(holder);
    }


    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        int contentCount = this.wrappedAdapter.getItemCount();
        // Adds the loaded ads that sit before the last content row's stream slot. Example: a fixed
        // slot at 2 with its ad loaded and 5 content rows gives 5 + 1 = 6; a loaded slot right
        // after the last row, say at 5, is not counted.
        return contentCount + this.streamLoader.countLoadedBefore(contentCount);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof NativeAdViewHolder))
            ((RecyclerView.Adapter) this.wrappedAdapter).onViewAttachedToWindow(holder);

    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        // For ad holders false is returned, so RecyclerView does not recycle them.
        return !(holder instanceof NativeAdViewHolder) ? ((RecyclerView.Adapter) this.wrappedAdapter).onFailedToRecycleView(holder) : false;
    }


    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {

        // Only an observer registered here has a wrapper to remove; others leave the wrapped
        // adapter untouched.
        super.unregisterAdapterDataObserver(observer);
        synchronized (this.observerMap) {
            PositionOffsetObserver positionObserver = this.observerMap.remove(observer);
            if (positionObserver != null)
                this.wrappedAdapter.unregisterAdapterDataObserver(positionObserver);

        }
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {

        super.registerAdapterDataObserver(observer);
        synchronized (this.observerMap) {
            // Registering the same observer again does not add a second wrapper to the wrapped
            // adapter.
            if (!this.observerMap.containsKey(observer)) {
                PositionOffsetObserver positionObserver = new PositionOffsetObserver<>(this.positions, this.streamLoader, this.wrappedAdapter, observer);
                this.observerMap.put(observer, positionObserver);
                this.wrappedAdapter.registerAdapterDataObserver(positionObserver);
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
        this.viewBinder.attachRecyclerView(null);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.wrappedAdapter.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        this.viewBinder.attachRecyclerView(this.recyclerView);
    }

    /**
     * Forwards the wrapped adapter's events to one observer of the outer adapter; changes,
     * removals and moves become onChanged, as their content ranges are not remapped to outer
     * positions.
     */
    private static class PositionOffsetObserver<T extends RecyclerView.ViewHolder> extends RecyclerView.AdapterDataObserver {

        private RepeatPositions positions = null;
        private StreamLoader loader = null;
        private RecyclerView.Adapter<T> adapter = null;
        private RecyclerView.AdapterDataObserver observer = null;

        public PositionOffsetObserver(RepeatPositions positions, StreamLoader loader, RecyclerView.Adapter<T> adapter, RecyclerView.AdapterDataObserver observer) {
            this.positions = positions;
            this.loader = loader;
            this.adapter = adapter;
            this.observer = observer;
        }

        @Override
        public void onChanged() {
            this.observer.onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            this.observer.onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            this.observer.onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            this.observer.onChanged();
        }

        // A range reaching the end of the content is shifted by the loaded ads;
        // any other range is reported as a full change.
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {

            // Assuming the wrapped adapter updated its data before notifying, count minus
            // itemCount is the old size, so an insert starting there was appended. Example: fixed
            // slot 2 with its ad loaded, 7 rows plus 3 appended: both offsets are 1, so the outer
            // observer hears 3 items inserted at 8.
            int count = this.adapter.getItemCount();
            int lastChangedPosition = count - itemCount;

            if (positionStart < lastChangedPosition) {

                this.observer.onChanged();

            } else {

                int previousOffset = this.loader.countLoadedBefore(lastChangedPosition);
                int newOffset = this.loader.countLoadedBefore(count);

                itemCount += newOffset - previousOffset;
                positionStart += previousOffset;

                this.observer.onItemRangeInserted(positionStart, itemCount);
            }

        }
    }
}
