/*
 * Masks everything outside a centered square with a resource color and outlines the square in
 * white. The constructor computes the square once from the screen size that GlobalData reports.
 * onDraw repaints from that fixed Rect, and getFrameRect and getFrameWidth hand the same geometry
 * to callers that crop to it.
 */
package com.ixvitro.bossmailQNew.activity.headpic;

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
 * 头像选择框视图：遮罩外部区域并绘制正方形选择框
 */
public class ChooseHeadPicView extends View {

    /** 10dp转PX */
    private final int dip10topx;
    /** 50dp转PX */
    private final int dip50topx;
    /**屏幕尺寸*/
    private final int displayWidth;
    private final int displayHeight;
    /**选择框参数*/
    private final int framewidth;
    private final int xoffset;
    private final int yoffset;
    private final Rect frameRect;

    private final Paint paint;
    /**外部遮罩颜色*/
    private final int resultColor;
    private final int whiteColor;

    public ChooseHeadPicView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        /** 10dp转PX */
        dip10topx = AndroidUtil.dip2px(context, 10.0F);
        /** 50dp转PX */
        dip50topx = AndroidUtil.dip2px(context, 50.0F);

        displayWidth = GlobalData.getScreenWidth(false);
        displayHeight = GlobalData.getScreenHeight(false);
        // The square's side is three quarters of the screen width. It is centered horizontally,
        // and vertically within the screen height minus 50dp. Example: a 1080x1920 screen where
        // 50dp is 150px gives framewidth 810, xoffset (1080-810)/2 = 135 and yoffset
        // (1920-150-810)/2 = 480. These are screen coordinates, so they match the view's own only
        // when the view sits at the screen's top-left.
        framewidth = displayWidth * 3 / 4;
        xoffset = (displayWidth - framewidth) / 2;
        yoffset = (displayHeight - dip50topx - framewidth) / 2;
        frameRect = new Rect(xoffset, yoffset, xoffset +framewidth, yoffset +framewidth);

        paint = new Paint();
        Resources resources = getResources();
        resultColor = resources.getColor(R.color.result_view);
        whiteColor = resources.getColor(R.color.white);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // The four mask strips cover the area outside the frame without overlapping: full-width
        // bands above and below it, and side bands only as tall as the frame.
        paint.setColor(resultColor);
        // 绘制外部
        canvas.drawRect(0, 0, width, frameRect.top, paint);
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, paint);
        canvas.drawRect(frameRect.right, frameRect.top, width, frameRect.bottom, paint);
        canvas.drawRect(0, frameRect.bottom, width, height + dip10topx, paint);

        // 绘制边框
        paint.setColor(whiteColor);
        // Each border line is one pixel thick and lies just inside the frame's edges.
        canvas.drawRect(frameRect.left, frameRect.top, frameRect.right, frameRect.top+1, paint);//上框
        canvas.drawRect(frameRect.left, frameRect.top, frameRect.left+1, frameRect.bottom, paint);//左边框
        canvas.drawRect(frameRect.right, frameRect.top, frameRect.right-1, frameRect.bottom, paint);//右边框
        canvas.drawRect(frameRect.left, frameRect.bottom, frameRect.right, frameRect.bottom-1, paint);//下边框
    }

    /** 获取选择框宽度 */
    public int getFrameWidth() {
        return framewidth;
    }

    /** 获取选择框范围 */
    public Rect getFrameRect() {
        // Returns the internal Rect itself rather than a copy, so changing it moves the frame
        // drawn on the next onDraw.
        return frameRect;
    }
}
