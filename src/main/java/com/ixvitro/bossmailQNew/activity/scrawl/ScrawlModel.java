/*
 * Keeps a freehand drawing in an offscreen bitmap, along with the stroke history behind undo and
 * redo. ScrawlView forwards touches to touch_start, touch_move and touch_up, which build a Path
 * that gets its own Paint. Eraser strokes are burned into the bitmap as the finger moves, while
 * pen strokes are only previewed by draw until touch_up commits them. Each finished stroke goes
 * into savePath, and eraser strokes also go into earserPath; undo moves strokes to canclePath and
 * redo moves them back, each time replaying savePath onto a fresh bitmap. init must run first,
 * because it creates the bitmap, canvas, colour model and lists the other methods use.
 */
package com.ixvitro.bossmailQNew.activity.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.ixvitro.bossmailQNew.activity.scrawl.inf.IPopupDismiss;
import com.ixvitro.bossmailQNew.activity.scrawl.inf.IScrawlBrush;
import com.ixvitro.bossmailQNew.activity.scrawl.inf.IScrawlContent;
import com.ixvitro.bossmailQNew.util.BitmapUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦model类
 */

public class ScrawlModel {

    /**
     * Holds the committed strokes; clear, undo, redo and drawRestore swap in a new blank bitmap
     * and point mCanvas at it before replaying.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private Paint mBitmapPaint;// 画布的画笔
    private Paint mPaint;// 真实的画笔
    /**
     * Last accepted touch point, used as the quadratic control point for the next segment.
     */
    private float mX, mY;// 临时点坐标
    /**
     * touch_move ignores moves shorter than 4 px on both axes, which keeps the path from gaining
     * tiny segments.
     */
    private static final float TOUCH_TOLERANCE = 4;
    public static final String SCRAWL_BG_A = "scrawlbg/scrawl_bg_a_big.png";
    public static final String SCRAWL_BG_B = "scrawlbg/scrawl_bg_b_big.png";
    public static final String SCRAWL_BG_C = "scrawlbg/scrawl_bg_c_big.png";


    /**
     * 画笔
     */
    public static final int NORMAL_PAINT = 1;
    /**
     * 橡皮擦
     */
    public static final int ERASER_PAINT = 2;
    /**
     * Only stored here and read back through isSetBackgroud; nothing in this class draws a
     * background from it.
     */
    private boolean isSetBackgroud = false;
    public boolean isSetBackgroud() {
        return isSetBackgroud;
    }

    public void setSetBackgroud(boolean setBackgroud) {
        Log.e("setSetBackgroud:", setBackgroud+"");
        isSetBackgroud = setBackgroud;
    }

    /**
     * 画笔粗细
     */
    public int srokeWidth = 5;
    /**
     * Width for eraser strokes, read when initEraserPaint builds the paint, so a change applies
     * from the next stroke on.
     */
    public int eraserSrokeWidth = 5;
    private ScrawlView mScrawlView;
    public ScrawlColorModel mScrawlColorModel;
    /**
     * Pen or eraser mode; decides which paint initPaint builds and whether strokes are written to
     * the bitmap while the finger moves.
     */
    private int mCurPaint = NORMAL_PAINT;

    public boolean isEraserPaint() {
        return mCurPaint == ERASER_PAINT;
    }

    private IScrawlContent iScrawlContent;

    public void setiScrawlContent(IScrawlContent iScrawlContent) {
        this.iScrawlContent = iScrawlContent;
    }


    private IScrawlBrush iScrawlBrush;

    public void setiScrawlBrush(IScrawlBrush iScrawlBrush) {
        this.iScrawlBrush = iScrawlBrush;
    }

    /**
     * Sets up all drawing state for a view of the given size; calling it again drops the previous
     * bitmap and all history.
     */
    public void init(Context context,ScrawlView view,int width,int height){
        this.mScrawlView=view;
        this.width=width;
        this.height=height;
        mScrawlColorModel =new ScrawlColorModel();
        mBitmap = BitmapUtil.createBitmapArgb888(width, height);
        mCanvas = new Canvas(mBitmap);
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        initPaint();
        savePath = new ArrayList<>();
        earserPath = new ArrayList<>();
        canclePath = new ArrayList<>();
        mScrawlView.invalidate();
    }


    /**获取A图片*/
    public Bitmap getScrawlBgA() {
        try {
            return  BitmapUtil.decodeAssertFile(SCRAWL_BG_A);
       } catch (IOException e) {
            e.printStackTrace();
           return null;
        }
     }

     /**获取B图片*/
     public Bitmap getScrawlBgB() {

         try {
             return  BitmapUtil.decodeAssertFile(SCRAWL_BG_B);
        } catch (IOException e) {
             e.printStackTrace();
             return null;
         }
      }

     /**获取C图片*/
     public Bitmap getScrawlBgC() {

         try {
             return  BitmapUtil.decodeAssertFile(SCRAWL_BG_C);
        } catch (IOException e) {
             e.printStackTrace();
             return null;
         }
      }

    /**根据路径获取图片*/
    public Bitmap getScrawlBgByPath(String path) {
        // Only the three asset constants are recognised after trimming; any other path gives null,
        // as does a decode failure in the getters. A null path would throw on trim.
        if(path.trim().equals(SCRAWL_BG_A)){
            return getScrawlBgA();
        }else if(path.trim().equals(SCRAWL_BG_B)){
            return  getScrawlBgB();
        }else if(path.trim().equals(SCRAWL_BG_C)){
            return  getScrawlBgC();
        }else{
            return null;
        }
    }


    /**
     * Delegates to the colour model, so it works only after init has created that model.
     */
    public void setiPopupDismiss(IPopupDismiss iPopupDismiss) {
        mScrawlColorModel.setiPopupDismiss(iPopupDismiss);
    }

    public void setmPaint(Paint mPaint) {
        this.mPaint = mPaint;
    }

    public void setmPath(Path mPath) {
        this.mPath = mPath;
    }

    /**
     * Builds a new Paint object on every call rather than editing the old one, so the paint kept
     * by each saved DrawPath keeps the colour and width it was drawn with. The pen takes
     * srokeWidth and the colour model's current colour at the moment of the call.
     */
    public void initPaint(){
        if(!isEraserPaint()) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(srokeWidth);
            mPaint.setColor(mScrawlColorModel.curColor);
        }else{
          initEraserPaint();
        }
    }
    /**
     * DST_OUT removes the bitmap's alpha where the stroke lands, so erased areas turn transparent
     * rather than white; the white colour only supplies full alpha for that.
     */
    private void initEraserPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(eraserSrokeWidth);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public int getBrushColorCount(){
        return mScrawlColorModel.getBrushColorCount();
    }
    public BrushColor getBrushColorItem(int position){
        return mScrawlColorModel.getBrushColorItem(position);
    }
    /**
     * 保存画过的Path
     */
    private List<DrawPath> savePath;
    /**
     * 擦除画过的path
     */
    private List<DrawPath> earserPath;
    /**
     * 撤销的Path
     */
    private List<DrawPath> canclePath;
    /**
     * 当前正在绘制的路径
     */
    private DrawPath dp;

    /**
     * Starts a stroke: a fresh paint and path are tied into dp, which touch_up later saves.
     */
    public void touch_start(float x, float y) {
        initPaint();
        // Starting a new stroke discards everything that could still be redone.
        canclePath = new ArrayList<>();
        mPath = new Path();
        dp = new DrawPath();
        dp.path = mPath;
        dp.paint = mPaint;
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        // Eraser strokes are written into the bitmap at once, since draw only previews pen
        // strokes; the zero-length line makes a single tap erase a dot.
        if (isEraserPaint()) {//橡皮檫直接画一个点
            mPath.lineTo(mX, mY);
            mCanvas.drawPath(mPath, mPaint);
        }
    }

    public void touch_move(float x, float y) {
        // Smooths the stroke by curving towards the midpoint of the last point and the new one.
        // Example: last point (10,10), touch at (20,14): dx is 10, which passes the tolerance, so
        // quadTo(10,10,15,12) is added and (20,14) becomes the last point.
        float dx = Math.abs(x - mX);
        float dy = Math.abs(mY - y);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
            if (isEraserPaint()) {//橡皮檫直接画一个点
                mPath.lineTo(mX, mY);
                mCanvas.drawPath(mPath, mPaint);
            }
        }
    }

    public void touch_up() {
        // Finishes the segment to the last point and commits the whole path into the bitmap;
        // touch_start must have run for this gesture.
        mPath.lineTo(mX, mY);
        mCanvas.drawPath(mPath, mPaint);
        dp.curPaint = mCurPaint;
        if (isEraserPaint()) {
            earserPath.add(dp);
        }
        savePath.add(dp);
        // A null path stops draw from previewing the stroke now that it lives in the bitmap.
        mPath = null;// 重新置空
    }

    public void draw(Canvas canvas) {
        // Paints the committed strokes first, then the unfinished pen stroke on top; an unfinished
        // eraser stroke is already in the bitmap.
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        if (mPath != null) {
            if (!isEraserPaint()) {
                canvas.drawPath(mPath, mPaint);
            }
        }
        // Calls the content listener on every redraw, so setiScrawlContent must be called before
        // the view first draws.
        iScrawlContent.scrawlPath();
    }

    /**
     * 绘制数据
     */
    public void invalidate() {
        if (mScrawlView != null) {
            mScrawlView.invalidate();
        }
    }

    public int width;
    public int height;

    /**
     * 清除数据
     */
    public void clear() {
        // Replaces the bitmap and wipes it with a CLEAR-mode fill, then rebuilds the paint and
        // empties savePath, canclePath and earserPath, so nothing can be undone or redone.
        mBitmap = BitmapUtil.createBitmapArgb888(width, height);
        mCanvas.setBitmap(mBitmap);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mCanvas.drawPaint(mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mScrawlView.invalidate();
        initPaint();
        if (savePath != null) {
            savePath.clear();
        }
        if (canclePath != null) {
            canclePath.clear();
        }
        if (earserPath != null) {
            earserPath.clear();
        }
    }

    /**绘制还原所有路径  图片  */
    public  boolean isRestoreDraw = false;
    public void drawRestore() {
        // Rebuilds the bitmap by replaying every saved stroke with its own paint, then returns to
        // pen mode through setmCurPaint, which also notifies the brush listener.
        mBitmap = BitmapUtil.createBitmapArgb888(width, height);
        mCanvas.setBitmap(mBitmap);
        if (savePath != null && savePath.size() > 0) {
            for (DrawPath drawPath : savePath) {
                mCurPaint = drawPath.curPaint;
                mCanvas.drawPath(drawPath.path, drawPath.paint);
            }
        }
        setmCurPaint(NORMAL_PAINT);
    }

    /**
     * 撤销的核心思想就是将画布清空，
     * 将保存下来的Path路径最后一个移除掉，
     * 重新将路径画在画布上面。
     */
    public int undo() {
        // Returns the number of strokes left, or -1 when there is nothing to undo; in that case a
        // fresh blank bitmap has still been swapped in.
        mBitmap = BitmapUtil.createBitmapArgb888(width, height);
        mCanvas.setBitmap(mBitmap);
        if (savePath != null && savePath.size() > 0) {
            //如果已经撤销至最顶端，不可以继续撤销了
            DrawPath drawPath = savePath.get(savePath.size() - 1);
            canclePath.add(drawPath);
            savePath.remove(savePath.size() - 1);
            // earserPath receives eraser strokes in the same order as savePath, so its last entry
            // is the stroke being undone.
            if (drawPath.curPaint == ERASER_PAINT) {//删除橡皮檫
                if (earserPath != null && earserPath.size() > 0) {//删除橡皮檫
                    earserPath.remove(earserPath.size() - 1);
                }
            }
            //重绘
            for (DrawPath dp1 : savePath) {
                mCanvas.drawPath(dp1.path, dp1.paint);
            }
            return savePath.size();
        }
        return -1;
    }

    /**
     * 重做的核心思想就是将撤销的路径保存到另外一个List里面(栈)，
     * 然后从redo的List里面取出最顶端对象，
     * 画在画布上面即可
     */
    public int redo() {
        // Returns how many strokes can still be redone, or 0 when there was nothing to redo.
        // Otherwise the last undone stroke goes back onto savePath (and onto earserPath if it
        // erased) and all saved strokes are replayed.
        if (canclePath.size() < 1) {
            return canclePath.size();
        }
        mBitmap = BitmapUtil.createBitmapArgb888(width, height);
        mCanvas.setBitmap(mBitmap);
        if (canclePath != null && canclePath.size() > 0) {
            DrawPath dp = canclePath.get(canclePath.size() - 1);
            savePath.add(dp);
            if (dp.curPaint == ERASER_PAINT && earserPath != null) {
                earserPath.add(dp);
            }
            canclePath.remove(canclePath.size() - 1);
            //重绘
            for (DrawPath drawPath : savePath) {
                mCanvas.drawPath(drawPath.path, drawPath.paint);
            }
        }
        return canclePath.size();
    }

    public List<DrawPath> getSavePath() {
        return savePath;
    }

    public void setSavePath(List<DrawPath> savePath) {
        this.savePath = savePath;
    }

    public boolean isScrawl() {
        // True when there is at least one stroke and not all of them erase. earserPath only holds
        // strokes that are also in savePath, so equal sizes mean every stroke is an eraser stroke.
        // Example: 3 saved with 1 eraser gives true; 3 saved with 3 erasers gives false.
        return savePath != null && savePath.size() > 0 && (earserPath == null || earserPath.size() != savePath.size());
    }


    public void setmCurPaint(int mCurPaint) {
        // The brush listener must be set before this is called; the paint is rebuilt so that the
        // next stroke uses the new mode.
        this.mCurPaint = mCurPaint;
        iScrawlBrush.curScrawBrush(mCurPaint);
        initPaint();
    }

    /**
     * One stroke: its path, its own paint and the mode it was drawn in, which undo and redo use to
     * keep earserPath in step.
     */
    public class DrawPath {
        public Path path;// 路径
        public Paint paint;// 画笔
        public int curPaint;
    }

    public void OnDestroy(){
        // Frees the bitmap and the colour model's resources; mBitmap is null afterwards, so this
        // is the last call the model should get.
        if(mBitmap!=null && !mBitmap.isRecycled()){
            mBitmap.recycle();
            mBitmap=null;
        }
        if(mScrawlColorModel!=null){
            mScrawlColorModel.ondestroy();
        }
    }
}
