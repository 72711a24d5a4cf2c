package com.ixvitro.bossmailQNew.activity.gestureimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 可缩放、拖动、旋转的ImageView
 * The bitmap is drawn centred on (imageX, imageY), scaled by scale and turned by rotation. At
 * first it fits the view (or, in choose-frame mode, covers the choose frame). One finger drags,
 * two fingers zoom and, when rotation is allowed, turn the image; on release the turn snaps to a
 * multiple of 90 degrees and RomateOverCallback is told the new angle. A double tap zooms in or
 * back out, a single tap is a click.
 * Inside an ImageGalleryView the gallery takes the touches and hands zoom, drag and fling to the
 * image of the selected page.
 */
public class GestureImageView extends ImageView {

    /** Largest zoom, as a multiple of the starting scale. */
    private static final float MAX_SCALE_TIMES = 4f;
    /** Zoom of a double tap, as a multiple of the starting scale. */
    private static final float DOUBLE_TAP_SCALE_TIMES = 2f;
    private static final long ZOOM_DURATION = 200;
    private static final long FRAME_DELAY = 16;

    private Bitmap bitmap;
    private final Matrix drawMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    private float scale = 1f;
    private float startingScale = 1f;
    private float maxScale = MAX_SCALE_TIMES;
    /** Centre of the image in view coordinates. */
    private float imageX;
    private float imageY;
    /** Centre of the view. */
    private float centerX;
    private float centerY;
    /** Committed rotation: 0, 90, 180 or 270. */
    private int rotation;
    /** Rotation of a two-finger turn in progress. */
    private float tempRotation;

    /** Shown as a gallery page: the gallery handles the touches. */
    private boolean isGalleryMode;
    private boolean canRotate;
    private int mode;
    private long imageId;

    private boolean isChooseMode;
    private Rect chooseFrame;
    private int chooseFrameWidth;
    private int chooseFrameHeight;

    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean moved;
    private boolean multiTouch;
    private float startDistance;
    private float startScale;
    private float startAngle;
    private long lastTapTime;
    private VelocityTracker velocityTracker;
    private final int touchSlop;

    private Animation animation;
    private long lastAnimTime;

    public GestureImageView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setImageBitmap(bm, false);
    }

    /**
     * @param isChooseMode the image must cover the choose frame (see setChooseFrame) and cannot be
     *                     moved or zoomed out of it
     */
    public void setImageBitmap(Bitmap bm, boolean isChooseMode) {
        this.isChooseMode = isChooseMode;
        this.isGalleryMode = false;
        this.canRotate = false;
        this.rotation = 0;
        this.mode = 0;
        this.imageId = 0;
        setBitmap(bm);
    }

    /**
     * Shows a page of an image gallery.
     *
     * @param canRotate whether two fingers may turn the image
     * @param rotation  saved rotation of the picture in degrees
     * @param mode      passed back with RomateOverCallback.notifyRomateOver
     * @param id        picture id, passed back with RomateOverCallback.notifyRomateOver
     */
    public void setGalleryImageBitmap(Bitmap bm, boolean canRotate, int rotation, int mode, long id) {
        this.isChooseMode = false;
        this.isGalleryMode = true;
        this.canRotate = canRotate;
        this.rotation = MathUtils.calculateCurrentRotation(rotation);
        this.mode = mode;
        this.imageId = id;
        setBitmap(bm);
    }

    private void setBitmap(Bitmap bm) {
        stopAnimation();
        bitmap = bm;
        tempRotation = 0;
        multiTouch = false;
        super.setImageBitmap(bm);
        resetZoom();
        invalidate();
    }

    /**
     * The frame, in view coordinates, that the image must cover in choose mode.
     */
    public void setChooseFrame(Rect frame) {
        this.chooseFrame = frame;
        resetZoom();
    }

    public void setChooseFrameWidth(int width, int height) {
        this.chooseFrameWidth = width;
        this.chooseFrameHeight = height;
        resetZoom();
    }

    public float getScale() {
        return scale;
    }

    public float getImageX() {
        return imageX;
    }

    public float getImageY() {
        return imageY;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    /**
     * True when the image is zoomed beyond its starting scale.
     */
    public boolean isImageZoomed() {
        return scale > startingScale * 1.01f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    private boolean isTurned() {
        return rotation == 90 || rotation == 270;
    }

    private float displayWidth() {
        return isTurned() ? bitmap.getHeight() : bitmap.getWidth();
    }

    private float displayHeight() {
        return isTurned() ? bitmap.getWidth() : bitmap.getHeight();
    }

    /**
     * Back to the starting scale, centred in the view.
     */
    public void resetZoom() {
        stopAnimation();
        int w = getWidth();
        int h = getHeight();
        centerX = w / 2f;
        centerY = h / 2f;
        imageX = centerX;
        imageY = centerY;
        if (bitmap == null || w == 0 || h == 0 || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        float bw = displayWidth();
        float bh = displayHeight();
        if (isChooseMode) {
            float fw = chooseFrame != null ? chooseFrame.width() : chooseFrameWidth;
            float fh = chooseFrame != null ? chooseFrame.height() : chooseFrameHeight;
            if (fw <= 0 || fh <= 0) {
                fw = w;
                fh = h;
            }
            startingScale = Math.max(fw / bw, fh / bh);
        } else {
            startingScale = Math.min(w / bw, h / bh);
        }
        scale = startingScale;
        maxScale = startingScale * MAX_SCALE_TIMES;
        clampPosition();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            super.onDraw(canvas);
            return;
        }
        drawMatrix.reset();
        drawMatrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        drawMatrix.postRotate(rotation + tempRotation);
        drawMatrix.postScale(scale, scale);
        drawMatrix.postTranslate(imageX, imageY);
        canvas.drawBitmap(bitmap, drawMatrix, paint);
    }

    /**
     * Keeps the image inside its bounds: a smaller-than-view side stays centred, a larger side
     * may not show a gap at the view edge; in choose mode the image always covers the frame.
     */
    private void clampPosition() {
        if (bitmap == null) {
            return;
        }
        float halfW = displayWidth() * scale / 2f;
        float halfH = displayHeight() * scale / 2f;
        float left;
        float top;
        float right;
        float bottom;
        if (isChooseMode) {
            if (chooseFrame != null) {
                left = chooseFrame.left;
                top = chooseFrame.top;
                right = chooseFrame.right;
                bottom = chooseFrame.bottom;
            } else {
                left = centerX - chooseFrameWidth / 2f;
                right = centerX + chooseFrameWidth / 2f;
                top = centerY - chooseFrameHeight / 2f;
                bottom = centerY + chooseFrameHeight / 2f;
            }
        } else {
            left = 0;
            top = 0;
            right = getWidth();
            bottom = getHeight();
        }
        if (halfW * 2 <= right - left) {
            imageX = (left + right) / 2f;
        } else {
            imageX = Math.min(imageX, left + halfW);
            imageX = Math.max(imageX, right - halfW);
        }
        if (halfH * 2 <= bottom - top) {
            imageY = (top + bottom) / 2f;
        } else {
            imageY = Math.min(imageY, top + halfH);
            imageY = Math.max(imageY, bottom - halfH);
        }
    }

    /**
     * Moves the image within its bounds.
     *
     * @return true if it moved horizontally, or the move had no horizontal part
     */
    public boolean moveImageBy(float dx, float dy) {
        float oldX = imageX;
        imageX += dx;
        imageY += dy;
        clampPosition();
        invalidate();
        return Math.abs(dx) < 1f || Math.abs(imageX - oldX) >= 1f;
    }

    /**
     * Whether the image can still be dragged in the direction of dx (positive: to the right).
     */
    public boolean canImageMove(float dx) {
        if (bitmap == null) {
            return false;
        }
        float halfW = displayWidth() * scale / 2f;
        if (dx > 0) {
            return imageX - halfW < -1f;
        }
        return imageX + halfW > getWidth() + 1f;
    }

    public void flingImage(float velocityX, float velocityY) {
        FlingAnimation fling = new FlingAnimation();
        fling.setVelocityX(velocityX);
        fling.setVelocityY(velocityY);
        fling.setListener(new FlingAnimationListener() {
            @Override
            public void onMove(float deltaX, float deltaY) {
                moveImageBy(deltaX, deltaY);
            }

            @Override
            public void onComplete() {
            }
        });
        startAnimation(fling);
    }

    private void startAnimation(Animation a) {
        stopAnimation();
        animation = a;
        lastAnimTime = SystemClock.uptimeMillis();
        postDelayed(animRunnable, FRAME_DELAY);
    }

    private void stopAnimation() {
        animation = null;
        removeCallbacks(animRunnable);
    }

    private final Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            Animation a = animation;
            if (a == null) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            boolean more = a.update(GestureImageView.this, now - lastAnimTime);
            lastAnimTime = now;
            invalidate();
            if (more && animation == a) {
                postDelayed(this, FRAME_DELAY);
            } else if (animation == a) {
                animation = null;
            }
        }
    };

    /**
     * Animates scale and centre to the given values.
     */
    private void zoomTo(final float toScale, final float toX, final float toY) {
        final float fromScale = scale;
        final float fromX = imageX;
        final float fromY = imageY;
        startAnimation(new Animation() {
            private long total;

            @Override
            public boolean update(GestureImageView view, long elapsedTimeMillis) {
                total += elapsedTimeMillis;
                float t = Math.min(1f, total / (float) ZOOM_DURATION);
                scale = fromScale + (toScale - fromScale) * t;
                imageX = fromX + (toX - fromX) * t;
                imageY = fromY + (toY - fromY) * t;
                clampPosition();
                return t < 1f;
            }
        });
    }

    private void doubleTap(float x, float y) {
        if (isImageZoomed()) {
            zoomTo(startingScale, centerX, centerY);
        } else {
            float target = Math.min(maxScale, startingScale * DOUBLE_TAP_SCALE_TIMES);
            float ratio = target / scale;
            // Keeps the tapped point under the finger.
            zoomTo(target, x - (x - imageX) * ratio, y - (y - imageY) * ratio);
        }
    }

    private final Runnable singleTap = new Runnable() {
        @Override
        public void run() {
            performClick();
        }
    };

    /**
     * Ends a two-finger turn: snaps to the nearest multiple of 90 degrees and reports a change.
     */
    private void finishRotation() {
        if (!canRotate || tempRotation == 0) {
            return;
        }
        int snapped = Math.round((rotation + tempRotation) / 90f) * 90;
        int newRotation = MathUtils.calculateCurrentRotation(snapped);
        tempRotation = 0;
        if (newRotation != rotation) {
            rotation = newRotation;
            resetZoom();
            RomateOverCallback.getInstance().notifyRomateOver(mode, imageId, rotation);
        } else {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In a gallery the gallery takes the touches and hands them on.
        if (isGalleryMode) {
            return super.onTouchEvent(event);
        }
        return onGalleryTouch(event);
    }

    /**
     * Drag, zoom, turn and tap handling.
     */
    public boolean onGalleryTouch(MotionEvent ev) {
        if (bitmap == null) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                lastX = downX = ev.getX();
                lastY = downY = ev.getY();
                moved = false;
                multiTouch = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (ev.getPointerCount() == 2) {
                    stopAnimation();
                    multiTouch = true;
                    moved = true;
                    startDistance = MathUtils.distance(ev);
                    startScale = scale;
                    startAngle = MathUtils.angle(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (multiTouch && ev.getPointerCount() >= 2) {
                    float distance = MathUtils.distance(ev);
                    if (startDistance > 10f) {
                        float s = startScale * distance / startDistance;
                        scale = Math.max(startingScale, Math.min(maxScale, s));
                    }
                    if (canRotate) {
                        tempRotation = MathUtils.angle(ev) - startAngle;
                    }
                    clampPosition();
                    invalidate();
                } else if (!multiTouch) {
                    float x = ev.getX();
                    float y = ev.getY();
                    if (!moved && MathUtils.distance(downX, downY, x, y) > touchSlop) {
                        moved = true;
                    }
                    if (moved) {
                        moveImageBy(x - lastX, y - lastY);
                    }
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (multiTouch) {
                    multiTouch = false;
                    finishRotation();
                }
                // Dragging goes on with the finger that stays down.
                int index = ev.getActionIndex() == 0 ? 1 : 0;
                lastX = ev.getX(index);
                lastY = ev.getY(index);
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    long now = SystemClock.uptimeMillis();
                    if (now - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
                        removeCallbacks(singleTap);
                        lastTapTime = 0;
                        doubleTap(ev.getX(), ev.getY());
                    } else {
                        lastTapTime = now;
                        postDelayed(singleTap, ViewConfiguration.getDoubleTapTimeout());
                    }
                } else {
                    velocityTracker.computeCurrentVelocity(1000);
                    flingImage(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                }
                releaseTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (multiTouch) {
                    multiTouch = false;
                    finishRotation();
                }
                releaseTracker();
                break;
        }
        return true;
    }

    private void releaseTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
