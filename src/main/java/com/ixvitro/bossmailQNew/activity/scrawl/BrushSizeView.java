/*
 * Shows a preview of the current brush or eraser size as a filled circle centred 15dp from the
 * top-left corner. init creates the Paint and must run before update or onDraw. update recomputes
 * the size from the model and redraws.
 */
package com.ixvitro.bossmailQNew.activity.scrawl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

public class BrushSizeView extends View {
	private static final int BRUSH_CIRCLE_SPACING = 2;	
	private static final int BRUSH_CIRCLE_MAX = 15;
	private ScrawlModel mScrawlModel;
	private float mBrushSize;
	private int mBrushColor;
	private Paint mPaint;
	private int x;
	private int y;
	public BrushSizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	
	
	/**
	 * 初始化画笔大小
	 * @param scrawlModel
	 */
	public void init(ScrawlModel scrawlModel) {
		this.mScrawlModel = scrawlModel;
		// 画笔		
		if (!mScrawlModel.isEraserPaint()) {
			// init uses the full stroke width, but update uses half of it. With srokeWidth 10, the
			// radius is 10+2=12 after init and 5+2=7 after update.
			mBrushSize = mScrawlModel.srokeWidth;
			mBrushColor = getResources().getColor(R.color.brush_a);
			mPaint = new Paint();
			mPaint.setColor(mBrushColor);
			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(mBrushSize);
		}
		else {
			// Eraser mode paints the preview white.
			mBrushSize = mScrawlModel.eraserSrokeWidth;
			mPaint = new Paint();
			mPaint.setAntiAlias(true);      
			mPaint.setColor(Color.WHITE);
			mPaint.setStrokeWidth(mBrushSize);
		}
		// The dip values are converted to pixels once here, so the centre stays fixed after init.
		x = ZzyUtil.dip2px(getContext(), 15);
		y = ZzyUtil.dip2px(getContext(), 15);
	}
	
	/**
	 * 更新画笔大小
	 * @param scrawlModel
	 */
	public void update(ScrawlModel scrawlModel) {
		this.mScrawlModel = scrawlModel;		
		if (!mScrawlModel.isEraserPaint()) {			
			mBrushSize = mScrawlModel.srokeWidth * 0.5f;		
			mBrushColor = mScrawlModel.mScrawlColorModel.curColor;
			mPaint.setColor(mBrushColor);		
		}
		else {
			// In eraser mode the paint colour is left unchanged, so the circle keeps whatever
			// colour mPaint already had.
			mBrushSize = mScrawlModel.eraserSrokeWidth * 0.5f;
		}
		invalidate(); 
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The radius is the brush size plus 2 px, e.g. size 3 draws a circle of radius 5.
		canvas.drawCircle(x, y, mBrushSize + BRUSH_CIRCLE_SPACING, mPaint);
	}
}
