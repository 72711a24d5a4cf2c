/*
 * Renders the image inside a circle with a thin white rim: it fills a white disc, clips the canvas
 * to a circle one pixel smaller, fills that with a transparent colour and lets ImageView draw the
 * image through the clip. The clip lives between save and restoreToCount, so nothing drawn after
 * onDraw is clipped.
 */
package com.ixvitro.bossmailQNew.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;

public class CircleImageView extends ImageView {
    private Paint paint;
    private Path path;

    public PaintFlagsDrawFilter mPaintFlagsDrawFilter;

    private final int transparentColor;

    private final int whiteColor;

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        transparentColor = context.getResources().getColor(R.color.scan_transparent);
        whiteColor = context.getResources().getColor(R.color.white);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        transparentColor = context.getResources().getColor(R.color.scan_transparent);
        whiteColor = context.getResources().getColor(R.color.white);
        init();
    }

    public CircleImageView(Context context) {
        super(context);
        transparentColor = context.getResources().getColor(R.color.scan_transparent);
        whiteColor = context.getResources().getColor(R.color.white);
        init();
    }

    private void init() {

        mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(whiteColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is inset from the measured size; for a 100x100 view w and h are 97, the
        // centre sits at 49.5, the white disc has radius 48.5 and the clip radius 47.5, which
        // leaves a one-pixel white ring.
        float w = this.getMeasuredWidth() - 3;
        float h = this.getMeasuredHeight() - 3;
        // The clip path is built once from the size at the first draw and reused, so a later
        // change of size keeps the first circle.
        if (path == null) {
            path = new Path();
            path.addCircle(w / 2 + 1, h / 2 + 1, Math.min(w / 2, h / 2) - 1, Path.Direction.CCW);
            path.close();
        }

        canvas.drawCircle(w / 2 + 1, h / 2 + 1, Math.min(w / 2, h / 2), paint);

        // Recording the count before save lets restoreToCount drop the clip even if the ImageView
        // drawing saves more layers.
        int saveCount = canvas.getSaveCount();
        canvas.save();
        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        canvas.clipPath(path, Region.Op.REPLACE);

        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        canvas.drawColor(transparentColor);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);

    }


}
