/*
 * View that catches touches: onTouchEvent hands each event to the listener given to
 * setOnTouchListener and returns its answer, or falls back to normal View handling when none is
 * set.
 */
package com.tech.gm.pegasusdriver.geofence;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapTouchOverlay extends View {
    private View.OnTouchListener touchListener;

    public MapTouchOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.touchListener != null) return this.touchListener.onTouch(this, event);

        return super.onTouchEvent(event);
    }

    /**
     * Keeps the listener here instead of passing it to View, so it runs from onTouchEvent.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        this.touchListener = listener;
    }
}
