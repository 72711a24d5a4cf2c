/*
 * A full-screen overlay view that shows or hides itself and switches the host activity's window
 * between fullscreen and forced non-fullscreen. delayedLock starts a fresh Timer, and its task
 * runs on the timer's own thread, so it posts SHOW_LOCKER to a Handler instead of touching the
 * view. The Handler then runs show() on the thread that built this view. show, hide and tearDown
 * all cancel any pending timer, so only the latest delayedLock can fire.
 */
package com.ixvitro.bossmailQNew.activity.voip.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenLocker extends RelativeLayout {

    public static final int WAIT_BEFORE_LOCK_SHORT = 500;
    public static final int WAIT_BEFORE_LOCK_START = 5000;
    public static final int WAIT_BEFORE_LOCK_LONG = 10 * 1000;

    /**
     * Message codes that ShowHideHandler.handleMessage switches on.
     */
    private static final int SHOW_LOCKER = 0;
    private static final int HIDE_LOCKER = 1;

    /**
     * Optional; while it is null, show and hide only change visibility and leave the window flags
     * alone.
     */
    private Activity activity;

    /**
     * Built with the view, so it is bound to the Looper of the thread that constructs this
     * ScreenLocker; LockTimerTask depends on this to get back to that thread.
     */
    private Handler handler = new ShowHideHandler(this);
    private Timer lockTimer;

    public ScreenLocker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setActivity(Activity a) {
        activity = a;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Setup a delayed lock of the visible screen locker
     * 
     * @param waitInMs delay before locking, in milliseconds
     */
    public void delayedLock(int waitInMs) {
        // Cancel any earlier timer so that repeated calls restart the countdown instead of
        // stacking locks; e.g. delayedLock(5000) and then delayedLock(500) one second later locks
        // 500 ms after the second call.
        if (lockTimer != null) {
            lockTimer.cancel();
            lockTimer.purge();
            lockTimer = null;
        }
        // A cancelled Timer cannot take new tasks, so every call needs a new one.
        lockTimer = new Timer("ScreenLock-timer");
        lockTimer.schedule(new LockTimerTask(), waitInMs);
    }

    public void show() {
        setVisibility(VISIBLE);
        if (activity != null) {
            Window w = activity.getWindow();
            // Mirrors hide(): each method adds one of the two flags and clears the other, so the
            // two are never set together.
            w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            w.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        // Drop any pending lock, which is no longer needed once the locker is visible.
        clearLockTasks();
    }

    public void hide() {
        setVisibility(GONE);
        if (activity != null) {
            Window w = activity.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Cancelling here stops an earlier delayedLock from showing the locker again right after a
        // hide.
        clearLockTasks();
    }

    private void clearLockTasks() {
        if (lockTimer != null) {
            lockTimer.cancel();
            lockTimer.purge();
            lockTimer = null;
        }
    }

    /**
     * Returns true for any view and event, which marks the touch as consumed.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    private static class ShowHideHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep a discarded locker alive; handleMessage
         * simply returns once it has been collected.
         */
        WeakReference<ScreenLocker> screenLocker;

        ShowHideHandler(ScreenLocker sl) {
            screenLocker = new WeakReference<ScreenLocker>(sl);
        }

        @Override
        public void handleMessage(Message msg) {
            ScreenLocker locker = screenLocker.get();
            if (locker == null) {
                return;
            }

            switch (msg.what) {
                case SHOW_LOCKER:
                    locker.show();
                    break;
                case HIDE_LOCKER:
                    locker.hide();
                    break;
                default:
                    // Codes other than SHOW_LOCKER and HIDE_LOCKER go to the base Handler.
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private class LockTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so it only enqueues SHOW_LOCKER and leaves the show() call
            // to the handler.
            handler.sendMessage(handler.obtainMessage(SHOW_LOCKER));
        }
    }

    /**
     * Call this when the owner is finished, so that no leftover timer fires show() later.
     */
    public void tearDown() {
        clearLockTasks();
    }
}
