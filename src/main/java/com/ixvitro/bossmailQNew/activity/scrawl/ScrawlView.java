/*
 * A custom view that hands drawing and touch handling to a ScrawlModel set through
 * setmScrawlModel. onDraw asks the model to paint itself. Each down, move and up touch goes to the
 * model's matching touch method, followed by invalidate, so the current stroke is shown while the
 * finger moves.
 */
package com.ixvitro.bossmailQNew.activity.scrawl;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScrawlView extends View {
    private ScrawlModel mScrawlModel;
    public static final int BRUSH_DEFALUT_SIZE = 5;
    public static final int BRUSH_MAX_SIZE = 30;




    public void setmScrawlModel(ScrawlModel mScrawlModel) {
        this.mScrawlModel = mScrawlModel;
    }

    public ScrawlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrawlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrawlView(Context c, int width, int height) {
        super(c);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mScrawlModel != null) {
            mScrawlModel.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Without a model the event is declined, so the view receives no further events from that
        // gesture.
        if (mScrawlModel == null)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScrawlModel.touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                mScrawlModel.touch_move(x, y);
                // 实时的显示
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                mScrawlModel.touch_up();
                invalidate();
                break;
        }
        // Returning true claims the gesture, so move and up events keep arriving.
        return true;
    }
}
