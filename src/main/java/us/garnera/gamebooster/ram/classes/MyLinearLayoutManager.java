/*
 * RecyclerView layout manager, vertical by default, that opts into predictive item animations.
 */
package us.garnera.gamebooster.ram.classes;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager subclass whose only change is the override of
 * supportsPredictiveItemAnimations below.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * RecyclerView calls this constructor by reflection when the layout manager is named in XML;
     * orientation and related settings come from attrs.
     */
    public MyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning true makes RecyclerView run a pre-layout pass, so items entering or leaving the
     * screen during adds and removes animate from or to their real positions.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return true;
    }
}
