/*
 * Shows a full-screen guide image and opens BossmailQActivity when the user flings upward over it.
 * Touches on the image are fed into a GestureDetector, whose listener decides whether a fling
 * counts as upward. Back sends the whole task to the background instead of closing the guide.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

/**引导界面，向上滑动进入主界面*/
public class SingleGuideActivity extends Activity {
    private GestureDetector mGestureDetector;
    private ImageView contentIv;
    /**
     * Static and computed once, as 30 dp in pixels, when the first listener is built; later
     * instances reuse the stored values.
     */
    public static int FLING_MIN_DISTANCE = 0;// Y轴移动最小距离
    public static int FLING_MIN_VELOCITY = 0;// Y轴移动最小速度
    private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        public MyOnGestureListener() {
            super();
            if(FLING_MIN_DISTANCE==0){
                FLING_MIN_DISTANCE=ZzyUtil.dip2px(SingleGuideActivity.this,30);
                System.out.println("FLING_MIN_DISTANCE:" + FLING_MIN_DISTANCE);
                FLING_MIN_VELOCITY=ZzyUtil.dip2px(SingleGuideActivity.this,30);
                System.out.println("FLING_MIN_VELOCITX:" + FLING_MIN_VELOCITY);
            }

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            System.out.println("onFling...");
            // Navigation happens on a qualifying fling, but the return value still comes from the
            // superclass.
            if (isFromDownToUp(e1, e2, velocityX, velocityY)) {
                Intent intent = new Intent(SingleGuideActivity.this, BossmailQActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
        private boolean isFromDownToUp(MotionEvent e1, MotionEvent e2,
                                       float velocityX, float velocityY) {
            // Screen y grows downward, so e1.y − e2.y is positive for an upward move. With a 60 px
            // threshold, a move from y=800 to y=700 that drifts 20 px sideways passes the distance
            // and direction tests; the speed test must also pass.
            return ((e1.getY() - e2.getY()) > FLING_MIN_DISTANCE)
                    && Math.abs(velocityY) > FLING_MIN_VELOCITY
                    && Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_guide_act);
        mGestureDetector = new GestureDetector(this, new MyOnGestureListener());
        contentIv = (ImageView) findViewById(R.id.sgContentIv);
        contentIv.setBackgroundResource(R.drawable.guide_content);
        contentIv.setOnTouchListener(new View.OnTouchListener() {

                                         @Override
                                         public boolean onTouch(View v, MotionEvent event) {
                                             System.out.println("onTouch...");
                                             mGestureDetector.onTouchEvent(event);
                                             // Returning true consumes the down event, so the
                                             // image keeps receiving the rest of the gesture that
                                             // the detector needs to see a fling.
                                             return true;
                                         }
                                     });
    }

    /**
     * Back键点击事件，将任务移到后台
     */
    @Override
    public void onBackPressed() {
        // The task is moved to the background rather than finishing this activity.
        moveTaskToBack(true);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
