/*
 * Recursive searches over Android view trees. findFirst stops at the first match, while findAll
 * walks the whole tree through collect, which uses isAny to test each view against a list of
 * classes.
 */
package com.bribetra.sdk.util.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches view trees.
 */
public final class ViewFinder {

    private ViewFinder() {
    }

    /**
     * The root or the first descendant, depth first, of the given type; null for a null root or
     * none found.
     */
    public static <V> V findFirst(View root, Class<V> type) {
        if (root == null) {
            return null;
        }
        // The root is tested before its children, so a matching root is returned even when it is a
        // ViewGroup.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are searched in index order, each subtree completely before the next
                // sibling.
                V found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The descendants of root, depth first, except those of an excluded type, which are neither
     * collected nor searched, and those of a skipped type, which are not collected; view groups are
     * searched.
     */
    public static List<View> findAll(ViewGroup root, List<? extends Class<?>> excluded, List<? extends Class<?>> skipped) {
        List<View> views = new ArrayList<>();
        // The root itself is never collected, only its descendants.
        collect(root, excluded, skipped, views);
        return views;
    }

    private static void collect(ViewGroup group, List<? extends Class<?>> excluded, List<? extends Class<?>> skipped, List<View> views) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // An excluded view group cuts off its whole subtree; excluding ListView also leaves
            // out its rows.
            if (isAny(child, excluded)) {
                continue;
            }
            // A skipped view group is still searched, so with a skipped FrameLayout holding a
            // TextView, the result contains the TextView but not the FrameLayout.
            if (!isAny(child, skipped)) {
                views.add(child);
            }
            if (child instanceof ViewGroup) {
                collect((ViewGroup) child, excluded, skipped, views);
            }
        }
    }

    private static boolean isAny(View view, List<? extends Class<?>> types) {
        // An empty list matches nothing, so empty excluded and skipped lists collect every
        // descendant.
        for (Class<?> type : types) {
            if (type.isInstance(view)) {
                return true;
            }
        }
        return false;
    }
}
