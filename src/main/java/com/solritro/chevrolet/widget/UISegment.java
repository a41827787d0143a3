/*
 * A LinearLayout that behaves as one clickable control and forwards its click to a single
 * listener, which can be set or removed at any time.
 */
package com.solritro.chevrolet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class UISegment extends LinearLayout {
    
    private LinearLayout mButtonContainer;
    
    /**
     * Only one listener is held; addClickListener replaces any earlier one rather than adding to
     * it.
     */
    private ClickListener mClickListener;
    
    private CharSequence mTitle;
    private int mImage;
    
    private LayoutInflater mInflater;
    
    public UISegment(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Clickable so the whole segment takes touch events; a click goes on to the stored listener.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null before any add or after removeClickListener, in which case the click is
                // ignored.
                if (mClickListener != null) {
                    mClickListener.onClick(v);
                }
            }
        });
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void addClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }
    
    public void removeClickListener() {
        mClickListener = null;
    }

    public interface ClickListener {
        public void onClick(View v);
    }
}
