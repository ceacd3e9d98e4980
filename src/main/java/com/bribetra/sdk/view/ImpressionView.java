/*
 * A View used only for its lifecycle: while attached it registers layout and scroll listeners on
 * its ViewTreeObserver and removes them on detach, and every trigger ends in
 * notifyVisibilityChanged. The listener gets no argument, so it reads the current state through
 * isOnScreen, which measures the parent rather than this view.
 */
package com.bribetra.sdk.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Empty view added into a linked ad's container. It tells its listener whenever the container may
 * have come on or gone off screen: attach, detach, window visibility, layout and scroll.
 */
public class ImpressionView extends View {

    public interface Listener {
        void onVisibilityChanged();
    }

    /**
     * Public and read once per notification, so it can be swapped or cleared at any time; null
     * silences the callbacks.
     */
    public Listener visibilityListener = null;
    /**
     * Reused on every isOnScreen call, so no Rect is allocated per check.
     */
    private final Rect visibleRect = new Rect();

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            notifyVisibilityChanged();
        }
    };

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            notifyVisibilityChanged();
        }
    };

    public ImpressionView(Context context) {
        super(context);
    }

    /**
     * True while the container is attached, shown and has some area on screen.
     */
    public boolean isOnScreen() {
        // Returns false without measuring when there is no View parent or window, or when this
        // view or any ancestor is hidden.
        if (!(this.getParent() instanceof View) || this.getWindowToken() == null || !this.isShown()) {
            return false;
        }
        // getGlobalVisibleRect returns false when no part of the parent is visible, for example
        // when it is scrolled fully out of its window.
        return ((View) this.getParent()).getGlobalVisibleRect(this.visibleRect);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        this.getViewTreeObserver().addOnScrollChangedListener(this.scrollListener);
        this.notifyVisibilityChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listeners here means a detached view is not called by the tree it left.
        this.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
        this.getViewTreeObserver().removeOnScrollChangedListener(this.scrollListener);
        super.onDetachedFromWindow();
        this.notifyVisibilityChanged();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        this.notifyVisibilityChanged();
    }

    private void notifyVisibilityChanged() {
        Listener listener = this.visibilityListener;
        if (listener != null) {
            listener.onVisibilityChanged();
        }
    }
}
