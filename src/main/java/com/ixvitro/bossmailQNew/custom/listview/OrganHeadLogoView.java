/*
 * Draws a logo that drains and refills while refreshing. The empty image covers a top band and the
 * full image covers the rest, with the split row set by rate from 0 to 100. Frames repeat every 20
 * ms while refreshing, and stopping restores the filled logo.
 */
package com.ixvitro.bossmailQNew.custom.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;

/**
 * 刷新通讯录logo动画
 */
public class OrganHeadLogoView extends View {
    private Bitmap fullLogo;
    private Bitmap emptyLogo;
    private boolean isRefreshing = false;
    private int rate = 0;
    private boolean isIncrease = true;
    private Rect fullRect;
    private Rect emptyRect;
    private int dip40px;

    public OrganHeadLogoView(Context context) {
        super(context);
        initData(context);
    }

    public OrganHeadLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    private void initData(Context context) {
        dip40px = AndroidUtil.dip2px(context, 40);
        fullRect = new Rect(0, 0, dip40px, dip40px);
        emptyRect = new Rect(0, 0, dip40px, 0);
        fullLogo = BitmapUtil.decodeResource(R.drawable.organ_refresh_logo_full, context, dip40px);
        emptyLogo = BitmapUtil.decodeResource(R.drawable.organ_refresh_logo_empty, context, dip40px);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each rect serves as both source and destination, so each bitmap is drawn at its own
        // rows; the two rects meet at the split row and never overlap.
        canvas.drawBitmap(emptyLogo, emptyRect, emptyRect, null);
        canvas.drawBitmap(fullLogo, fullRect, fullRect, null);
        if (isRefreshing) {
            // Each frame requests the next one 20 ms later, then advances the split for it.
            postInvalidateDelayed(20);
            calculateRate();
        }
    }

    private void calculateRate() {
        if (isIncrease)
            rate += 2;
        else
            rate -= 2;
        // Clamp and reverse at the ends: at rate 100 while increasing, the step gives 102, which
        // clamps back to 100 and starts the decrease.
        if (rate < 0) {
            rate = 0;
            isIncrease = true;
        } else if (rate > 100) {
            rate = 100;
            isIncrease = false;
        }
        // With dip40px at 120 and rate at 50, the split row is 60, so the empty image fills rows 0
        // to 60 and the full image rows 60 to 120.
        emptyRect = new Rect(0, 0, dip40px, (dip40px * rate) / 100);
        fullRect = new Rect(0, (dip40px * rate) / 100, dip40px, dip40px);
    }

    public void setIsRefreshing(boolean isRefreshing) {
        this.isRefreshing = isRefreshing;
        if (!isRefreshing) {
            rate = 0;
            isIncrease = true;
            fullRect=new Rect(0,0,dip40px,dip40px);
            emptyRect=new Rect(0,0,dip40px,0);
        }
        invalidate();
    }
}
