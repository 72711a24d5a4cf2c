/*
 * Draws a shaded overlay with a clear full-width band, outlined in white, marking the area to keep
 * when taking a background picture. The band is placed from the screen size, not the view's size,
 * and getFrameRect exposes that same rectangle to other code.
 */
package com.ixvitro.bossmailQNew.activity.feed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

/**
 * 拍图取背景自定义视图
 *
 */
public class ChooseFeedBgView extends View {

    private final Paint paint;
    private final int resultColor;
    private final int whiteColor;
    private final int displayWidth;
    private final int displayHeight;
    private final int dip10topx ;
    private final int dip50topx ;
    private final int frameheight ;
    private final int yoffset ;
    private final int framewidth ;
    private final Rect frameRect;

    public ChooseFeedBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        dip10topx = AndroidUtil.dip2px(context, 10);
        dip50topx = AndroidUtil.dip2px(context
                , 50);
        displayWidth = GlobalData.getScreenWidth(false);
        displayHeight = GlobalData.getScreenHeight(false);
        framewidth = displayWidth;
        frameheight = AndroidUtil.dip2px(context,
                260);
        // Centres the frame in the screen height minus 50dp. For example, at 1920px tall and 3px
        // per dp: (1920 - 150 - 780) / 2 = 495, so the frame spans 495 to 1275.
        yoffset = (displayHeight - dip50topx - frameheight) / 2;

        frameRect = new Rect(0, 0 + yoffset, framewidth, frameheight
                + yoffset);
        
        paint = new Paint();
        Resources resources = getResources();
        resultColor = resources.getColor(R.color.result_view);
        whiteColor = resources.getColor(R.color.white);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        paint.setColor(resultColor);

        // Shades the areas above and below the frame; the lower strip runs 10dp past the canvas
        // height.
        canvas.drawRect(0, 0, width, frameRect.top, paint);
        canvas.drawRect(0, frameRect.bottom, width, height + dip10topx,
                paint);

        // Switches to white and draws one-pixel rectangles along the frame's edges.
        paint.setColor(whiteColor);
        canvas.drawRect(frameRect.left, frameRect.top, frameRect.right,
                frameRect.top + 1, paint);
        canvas.drawRect(frameRect.left, frameRect.top, frameRect.left + 1,
                frameRect.bottom, paint);
        canvas.drawRect(frameRect.right - 1, frameRect.top, frameRect.right,
                frameRect.bottom, paint);
        canvas.drawRect(frameRect.left, frameRect.bottom, frameRect.right,
                frameRect.bottom - 1, paint);
    }

    public int getFrameWidth() {
        return framewidth;
    }

    public int getFrameHeight() {
        return frameheight;
    }

    public Rect getFrameRect() {
        return frameRect;
    }
}
