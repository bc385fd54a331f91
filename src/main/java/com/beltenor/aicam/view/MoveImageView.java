/*
 * An ImageView moved by touch events that a caller passes to autoMouse. A move places it at the
 * touch point, and a release sends it back to a point derived from its own size.
 */
package com.beltenor.aicam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MoveImageView extends ImageView {


    public MoveImageView(Context context) {
        super(context);
    }

    public MoveImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoveImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Places the view so its bottom-left corner sits at (x, y): with width 40 and height 20, (100,
     * 50) gives the frame left 100, top 30, right 140, bottom 50.
     */
    public void setLocation( int x, int y) {
        setFrame(x,
                y - getHeight(),
                x + getWidth(),(y )
        );
    }
    /**
     * Returns true only for ACTION_MOVE; down, cancel, up and any other action give false.
     */
    public boolean autoMouse(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("temp", "++++++++b++++++++++");
                return false;
            case MotionEvent.ACTION_MOVE:
                setLocation( (int)event.getX(),(int)event.getY());
                Log.d("temp", event.getX()+"++++++++=++++++++++"+event.getY());
                return true;
            case MotionEvent.ACTION_CANCEL:
                Log.d("temp", "++++++++c++++++++++");
                break;
            case MotionEvent.ACTION_UP:
                // Release uses the view's own size, so a 40 by 20 view lands at frame 20, -10, 60,
                // 10 in its parent.
                setLocation(getWidth() / 2,getHeight()/ 2);
                Log.d("temp", "++++++++d++++++++++");
                break;
            default:

        }
        return false;
    }
}
