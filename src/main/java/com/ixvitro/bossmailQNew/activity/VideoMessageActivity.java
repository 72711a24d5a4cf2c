/*
 * Records a video message of at most one minute, then opens VideoPlayActivity to review the file
 * and passes that screen's "path" and "state" back as this activity's own result. A ZzyVideo
 * instance does the camera work. This activity drives it through camera state values (1 while
 * recording, 2 once stopped) and reads the flags it exposes (need-stop, destroyed, preview
 * failed). A Timer ticks once a second on its own thread and posts to a main-thread Handler, which
 * shows the elapsed time, blinks the red dot and stops the recording at 60 seconds. When the
 * screen is paused mid-recording, forceToStopRecord stops it and stores the review intent;
 * onResume or ForceToStopRecordHandler then launches it, and isHadJump toggles so that when both
 * run only the first one launches it.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.media.ZzyVideo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 录制视频
 * 
 */
public class VideoMessageActivity extends CoreActivity {

    /**
     * Used both as the what-code of the timer's tick messages and as the request code for
     * VideoPlayActivity; one travels through mHandler and the other through onActivityResult.
     */
    public static final int VIDEO_PLAY = 1;
    /**
     * The what-code ForceToStopRecordHandler acts on; this class passes the handler to ZzyVideo's
     * constructor and never sends this code itself.
     */
    public static final int NEED_FORCE_TO_STOP = 2;
    // 摄像头状态
    int cameraState = 0;// 1录制，2停止

    private RelativeLayout titleLayout;
    private RelativeLayout bottomBtnLayout;
    private Button backBtn;
    private ImageView changeCameraBtn;
    private TextView videoTimeTv;
    private TextView pressToRecordTv;
    private ImageView startRecordBtn;
    private ImageView stopRecordBtn;
    private SurfaceView recordSurfaceView;
    private ImageView imageREC;// 小红点

    /**
     * Replaced in onResume when it reports itself destroyed, and released and nulled in onDestroy.
     */
    private ZzyVideo videoControl;
    // 返回的视频地址
    private String videoPath = "";
    /**
     * 0 means no outcome yet, and any non-zero value makes onResume close the screen. It holds
     * VideoPlayActivity's "state" (1 send, 2 cancel, 0 re-record), or 2 after a failed preview.
     */
    private int sendstate = 0;

    /**
     * Whole seconds of recording, incremented on the Timer thread and read on the main thread.
     */
    private int recordTime = 0;
    private String recordTimeStr = "0:00";
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Handler mHandler;
    private ForceToStopRecordHandler handler;
    private boolean isHadJump = false;
    /**
     * Built only by forceToStopRecord and launched later from onResume or
     * ForceToStopRecordHandler.
     */
    private Intent toPlayIntent;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        setContentView(R.layout.video_message_layout);
        
        // Bound to the main looper so its messages run on the UI thread; it must exist before
        // initViews, which hands it to ZzyVideo.
        handler = new ForceToStopRecordHandler(getMainLooper());
        initViews();
        initListener();
    }

    /**
     * Each of the handler, timer and task is built only when null, so after resetHandle has nulled
     * them the next call creates a fresh set.
     */
    private void initTimer() {
        if (mHandler == null) {
            // With no looper argument, the Handler binds to the calling thread; initTimer runs
            // from a click listener, so ticks are handled on the main thread.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == VIDEO_PLAY) {
                        // The 60th tick sets recordTime to 60, so the display shows "1:00" and the
                        // recording stops.
                        if (recordTime >= 60) { // 超过1分钟，自动到播放预览页面
                            recordTimeStr = "1:00";
                            videoTimeTv.setText(recordTimeStr);
                            stopVideoRecord();
                        } else {
                            // For example, recordTime 7 shows "0:07".
                            recordTimeStr = "0:" + String.format("%02d", recordTime);
                            videoTimeTv.setText(recordTimeStr);

                            // 小红点闪动
                            if (recordTime % 2 == 0) {
                                imageREC.setVisibility(View.VISIBLE);
                            } else {
                                imageREC.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            };
        }
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                public void run() {
                    // Incremented before posting, so the first tick, one second in, shows "0:01".
                    recordTime++;
                    Message msg = new Message();
                    msg.what = VIDEO_PLAY;
                    // Read into a local once, because resetHandle on the main thread can null the
                    // field between the check and the send.
                    Handler h = mHandler;
                    if (h != null) {
                        h.sendMessage(msg);
                    }
                }
            };
        }
        // 启动后开始录制视频，停止录制时也取消定时器。
        mTimer.scheduleAtFixedRate(mTimerTask, 1000, 1000);// 1000ms为间隔在1000ms后开始
    }

    private void initViews() {
        titleLayout = (RelativeLayout) this.findViewById(R.id.videotitleBarLayout);
        backBtn = (Button) this.findViewById(R.id.videoLeftBtn);
        changeCameraBtn = (ImageView) this.findViewById(R.id.videoRightBtn);
        videoTimeTv = (TextView) this.findViewById(R.id.videorecord_time_tv);
        pressToRecordTv = (TextView) this.findViewById(R.id.press_to_record_tv);
        startRecordBtn = (ImageView) this.findViewById(R.id.startrecordbtn);
        stopRecordBtn = (ImageView) this.findViewById(R.id.stoprecordbtn);
        bottomBtnLayout = (RelativeLayout) this.findViewById(R.id.videoBottomLayout);
        recordSurfaceView = (SurfaceView) this.findViewById(R.id.recordvideo_surface);
        imageREC = (ImageView) this.findViewById(R.id.videoledhint);

        videoTimeTv.setText(recordTimeStr);

        backBtn.setText(R.string.goback);

        initSkin();

        // 判断该设备的sdk版本及摄像头数量
        if (Integer.parseInt(Build.VERSION.SDK) >= 9 && Camera.getNumberOfCameras() >= 2) {
            // Passes true only when two or more cameras exist; otherwise the switch button is
            // hidden.
            videoControl = new ZzyVideo(VideoMessageActivity.this, recordSurfaceView, true, handler, sendstate);
        } else {
            changeCameraBtn.setVisibility(View.GONE);
            videoControl = new ZzyVideo(VideoMessageActivity.this, recordSurfaceView, false, handler, sendstate);
        }
    }

    private void initListener() {
        VideoClickListener cl = new VideoClickListener();
        backBtn.setOnClickListener(cl);
        changeCameraBtn.setOnClickListener(cl);
        startRecordBtn.setOnClickListener(cl);
        stopRecordBtn.setOnClickListener(cl);
    }

    private void initSkin() {
        titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
        bottomBtnLayout.setBackgroundColor(skinManager.getiSkin().getZxingBottombarBg());
    }

    /**
     * Ignored unless at least one tick has passed and the camera is recording. For example, a tap
     * on stop half a second in finds recordTime 0 and the recording simply continues.
     */
    private void stopVideoRecord() {

        if (recordTime < 1) {
            return;
        }
        if (videoControl.getCameraState() != 1)
            return;

        // Setting state 2 first makes the guard reject a second call, such as the 60-second tick
        // arriving just after a tap.
        videoControl.setCameraState(2);
        // 停止视频录制
        videoControl.stopRecord();
        videoControl.setIsJump(true);

        Intent intent = new Intent(VideoMessageActivity.this, VideoPlayActivity.class);
        intent.putExtra("path", videoControl.getVideoPath());
        intent.putExtra("recordTimeStr", recordTimeStr);
        // The review's choice comes back in onActivityResult under VIDEO_PLAY.
        this.startActivityForResult(intent, VIDEO_PLAY);

        // 重置timer
        resetHandle();

        stopRecordBtn.setVisibility(View.GONE);
    }

    /**
     * Called from onPause; performs the same stop as stopVideoRecord without the one-second
     * minimum, and only prepares toPlayIntent instead of starting the review.
     */
    private void forceToStopRecord() {
        if (videoControl.getCameraState() != 1)
            return;

        videoControl.setCameraState(2);
        videoControl.stopRecord();
        videoControl.setIsJump(true);
        videoControl.setIsNeedToJump(true);


        toPlayIntent = new Intent(VideoMessageActivity.this, VideoPlayActivity.class);
        toPlayIntent.putExtra("path", videoControl.getVideoPath());
        toPlayIntent.putExtra("recordTimeStr", recordTimeStr);
        // 重置timer
        resetHandle();

        stopRecordBtn.setVisibility(View.GONE);
    }

    /**
     * The camera state after startRecorder decides the outcome: 1 switches to the recording
     * controls, anything else leaves the idle screen.
     */
    private void startVideoRecord() {
        videoControl.startRecorder();
        // A recorder that failed to start leaves the screen ready to record again.
        if (videoControl.getCameraState() != 1) {
            // Cancels the Timer that initTimer has just started, so the clock does not run without
            // a recording.
            resetHandle();
            return;
        }
        pressToRecordTv.setVisibility(View.GONE);
        startRecordBtn.setVisibility(View.GONE);
        stopRecordBtn.setVisibility(View.VISIBLE);
        // Back and camera switching are locked while recording; onKeyDown likewise ignores back
        // unless the state is -1 or 0.
        backBtn.setEnabled(false);
        changeCameraBtn.setVisibility(View.INVISIBLE);
        changeCameraBtn.setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case VIDEO_PLAY:
                videoPath = intent.getExtras().getString("path");
                sendstate = intent.getExtras().getInt("state");
                Intent i = new Intent();
                i.putExtra("path", videoPath);
                i.putExtra("state", sendstate);
                this.setResult(RESULT_OK, i);
                break;
            }
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so all three are dropped for initTimer to
     * rebuild; calling it with everything already null does nothing.
     */
    private void resetHandle() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask = null;
        }
        if (mHandler != null) {
            mHandler = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        startRecordBtn.setVisibility(View.VISIBLE);

        // Clears the pending-stop flags and launches the intent forceToStopRecord built, unless
        // ForceToStopRecordHandler already did so.
        if (videoControl.getIsNeedStopRecord()) {
            videoControl.setIsNeedStopRecord(false);
            videoControl.setIsNeedToJump(false);
            if (isHadJump == false) {
                isHadJump = true;
                startActivityForResult(toPlayIntent, VIDEO_PLAY);
            } else {
                isHadJump = false;
            }
        } else {
            isHadJump = false;
        }

        if (videoControl.getIsDestoryed()) {
            // 重置所有
            resetHandle();
            videoControl = null;

            // Same choice as in initViews, but the switch button is also made visible again after
            // a recording hid it.
            if (Integer.parseInt(Build.VERSION.SDK) >= 9 && Camera.getNumberOfCameras() >= 2) {
                changeCameraBtn.setVisibility(View.VISIBLE);
                videoControl = new ZzyVideo(VideoMessageActivity.this, recordSurfaceView, true, handler, sendstate);
            } else {
                changeCameraBtn.setVisibility(View.GONE);
                videoControl = new ZzyVideo(VideoMessageActivity.this, recordSurfaceView, false, handler, sendstate);
            }
            videoControl.setIsDestoryed(false);
            videoControl.setIsJump(false);
            recordTime = 0;
            recordTimeStr = "0:00";
            videoTimeTv.setText("0:00");
            pressToRecordTv.setVisibility(View.VISIBLE);
            startRecordBtn.setVisibility(View.VISIBLE);
            stopRecordBtn.setVisibility(View.GONE);
            backBtn.setEnabled(true);
            changeCameraBtn.setEnabled(true);
        }

        // A failed preview with no outcome yet is reported as state 2, so the check below closes
        // the screen.
        if (videoControl.getIsStartPreviewFailed() && sendstate == 0) {
            sendstate = 2;
        }

        // 已有结果状态时关闭界面
        if (sendstate != 0) {
            // Finishing is posted with a 100 ms delay instead of being called directly.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    VideoMessageActivity.this.finish();
                }
            }, 100);
        }
    }

    @Override
    protected void onDestroy() {
        // The ZzyVideo instance is stopped before the timer; both null checks let this run even if
        // nothing was ever started.
        super.onDestroy();
        if (videoControl != null) {
            videoControl.stopAll();
            videoControl = null;
        }

        resetHandle();

        recordSurfaceView = null;
    }

    @Override
    protected void onPause() {
        // Only a recording in progress (state 1) is stopped here; the review is launched when the
        // screen returns.
        super.onPause();
        if (videoControl.getCameraState() == 1) {
            forceToStopRecord();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super.onKeyDown; the screen closes only through this finish, and only
        // in states -1 or 0.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击返回键退出界面
            if (videoControl.getCameraState() == -1 || videoControl.getCameraState() == 0) {
                GlobalData.isUseBackCamera = false; // 退出时，可以重新设置回后置摄像头
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class VideoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            cameraState = videoControl.getCameraState();

            switch (v.getId()) {
            case R.id.videoLeftBtn:
                GlobalData.isUseBackCamera = false; // 退出时，可以重新设置回后置摄像头
                VideoMessageActivity.this.finish();
                break;
            case R.id.startrecordbtn:
                // The timer starts before the recorder; startVideoRecord cancels it again if
                // recording fails to start.
                initTimer();
                startVideoRecord();
                break;
            case R.id.stoprecordbtn:
                stopVideoRecord();
                break;
            case R.id.videoRightBtn:
                // Toggles the camera and sets the global flag to the opposite of the new
                // front-camera setting.
                if (videoControl.getIsFrontCamera()) {
                    GlobalData.isUseBackCamera = true; // 使用后置摄像头
                    videoControl.setIsFrontCamera(false);
                } else {
                    GlobalData.isUseBackCamera = false;
                    videoControl.setIsFrontCamera(true);
                }
                break;
            default:
                break;
            }
        }

    }

    /**
     * Runs on the main looper. On NEED_FORCE_TO_STOP it launches the stored review intent, sharing
     * the isHadJump toggle with onResume.
     */
    private class ForceToStopRecordHandler extends Handler {

        public ForceToStopRecordHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == NEED_FORCE_TO_STOP) {
                if (isHadJump == false) {
                    isHadJump = true;
                    videoControl.unRegisterScreenActionReceiver();

                    VideoMessageActivity.this.startActivityForResult(toPlayIntent, VIDEO_PLAY);
                } else {
                    isHadJump = false;
                }
            }
        }

    }

}
