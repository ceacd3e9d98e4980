/*
 * Walks the tree below parent and hands each view that matches any listed class to a ViewVisitor.
 */
package com.bribetra.sdk.util.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class ViewUtils {

    public interface ViewVisitor {
        void visit(View view);
    }

    private ViewUtils() {
    }

    /**
     * Visits every descendant of parent that is of one of the given types, depth first.
     */
    public static void forEach(ViewGroup parent, List<Class<? extends View>> types, ViewVisitor visitor) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The break ensures a view that matches several types is visited only once.
            for (Class<? extends View> type : types) {
                if (type.isInstance(child)) {
                    visitor.visit(child);
                    break;
                }
            }
            // Recursion happens whether or not the group itself matched; parent itself is never
            // visited.
            if (child instanceof ViewGroup) {
                forEach((ViewGroup) child, types, visitor);
            }
        }
    }
}
