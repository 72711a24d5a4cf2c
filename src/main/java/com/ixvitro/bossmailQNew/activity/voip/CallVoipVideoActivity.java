/*
 * Runs the screen for a voice or video call and keeps it in step with the invite state that
 * VoipQServerCommunicator reports, using GlobalData.isVoipAudio to choose between the audio and
 * video layouts. loadView maps the state to a trying, in-call or terminated view. Each loader
 * inflates its layout once, rebinds the shared widget fields to that layout and makes it the only
 * child of the main layout. Worker threads and timers get back to the UI thread through
 * ChatVoipHandler messages or runOnUiThread. Four timers drive blank-packet pushes, the
 * call-duration label, auto-hiding of the controls and a delayed finish after hang-up; onDestroy
 * cancels them and releases the wake lock.
 */
package com.ixvitro.bossmailQNew.activity.voip;

import android.app.KeyguardManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skd.androidrecording.video.AdaptiveSurfaceView;
import com.skd.androidrecording.video.VideoRecordingHandler;
import com.skd.androidrecording.video.VideoRecordingManager;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.CoreActivity;
import com.ixvitro.bossmailQNew.activity.voip.entity.VoipSipSession;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunicator;
import com.ixvitro.bossmailQNew.activity.voip.widgets.VoipVideoNotifications;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.service.CrashApplication;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.DateUtil;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.doubango.ngn.media.NgnCameraProducer;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnInviteSession;
import org.doubango.ngn.utils.NgnTimer;

/**
 * 音视频聊天界面
 */
public class CallVoipVideoActivity extends CoreActivity {

    public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;

    /**
     * Message codes handled by ChatVoipHandler.handleMessage; each what value selects exactly one
     * branch there, so any new code must differ from these six. This one forces loadView(true) and
     * is posted by reLoadView.
     */
    public static final int NEED_FORCE_TO_LOADVIEW = 1001;

    /**
     * Posted by loadTerminateCallView; the handler draws the terminated view first and only then
     * asks the communicator to hang up the SIP call.
     */
    public static final int LOAD_TERMINATED_VIEW = 1002;

    /**
     * Posted from the idle timer task once the untouched-seconds counter has passed 5; the handler
     * hides the title bar, the control menu and both state hints.
     */
    public static final int NEED_HIDDEN_INCALL_CTRL = 1003;

    /**
     * Posted by showLocalVideoPreview about 500 ms after it is called; the handler ignores it
     * while isSipCalling is true.
     */
    public static final int NEED_SHOW_LOCALVIDEO_SURFACEVIEW = 1004;

    /**
     * Posted after a speaker or microphone toggle finishes on its worker thread, so the icons are
     * redrawn on the UI thread from the communicator's new state.
     */
    public static final int NEED_UPDATE_MEDIA_VIEW = 1005;

    /**
     * Posted when the in-call video area is tapped; the handler flips the visibility of the title
     * bar and the control menu.
     */
    public static final int NEED_UPDATE_CONTRL_MENU = 1006;

    /**
     * Used as the tag for both the keyguard lock and the wake lock created in onStart.
     */
    public static final String TAG = CallVoipVideoActivity.class.getCanonicalName();

    private Logger logger = Logger.getLogger("");

    // 当前具体的界面
    private enum ViewType {
        /**
         * Initial value, so the first loadView call never hits the early-return checks in the
         * loaders.
         */
        ViewNone,
        ViewTrying,
        ViewInCall,
        ViewProxSensor,
        /**
         * Set once terminateView has done its work; later terminateView calls return at once while
         * this value stands.
         */
        ViewTermwait;
    }

    /**
     * Last view type loaded; loadTryingView, loadInCallView and loadAudioInCallView return early
     * when it already matches and re is false, and terminateView returns early on ViewTermwait.
     */
    private ViewType mCurrentView = ViewType.ViewNone;

    // 通话状态或通话时长
    private TextView mTvStateInfo;

    // 语音视频的主布局
    private RelativeLayout mMainLayout;

    // 语音界面
    private View mViewAudioTrying;
    /**
     * Inflated from the same layout resource as mViewAudioTrying but held as a separate instance,
     * so switching from trying to in-call builds a second copy.
     */
    private View mViewAudioInCall;

    // 接听、拒接
    private RelativeLayout btPick, btHang;

    // 扬声器、麦克风
    private RelativeLayout btSpeaker, btMicrophone;

    // 挂断
    private View btEnd;

    // 回到bossmailq
    private Button backToBossmailq;

    // 视频界面
    private View mViewInCallVideo, mViewTrying, mViewLocalVideoView;
    // 视频界面的本地预览
    private FrameLayout mViewLocalVideoPreview;
    // 视频界面的远程视频画面
    private FrameLayout mViewRemoteVideoPreview;
    // 本地预览的SurfaceView
    private AdaptiveSurfaceView localVideoPreview;
    /**
     * Camera on/off button of the video controls; enabled while calling out or in call, disabled
     * while a call is offered and after termination.
     */
    private RelativeLayout btCamera;
    /**
     * Top and bottom rows of the video control menu; they are looked up inside mViewInCallCtrlMenu
     * each time a video view loads.
     */
    private View viewVoipVideoCtrlBottomLayout, viewVoipVideoCtrlTopLayout;
    private TextView toggleCameraTv;
    private TextView tvRemote, curVoipHintTv;
    private ImageView ivHeader, ivSpeaker, ivMicrophone, ivCamera;
    private Button backBtn;
    private ImageView mDefalutBgIv;
    /**
     * Control menu of whichever video layout was loaded most recently; hidden by the idle timer
     * and toggled by taps on the video area.
     */
    private View mViewInCallCtrlMenu;
    private View viewVoipTitlebar;
    /**
     * Name and picture block; in a video call it is shown only when both sides have their cameras
     * closed.
     */
    private View viewVoipHeadLayout;
    /**
     * Hint shown while the other side's camera is off; it is hidden together with the controls and
     * shown again with them only if that camera is still off.
     */
    private View cameraStateHintLayout;
    /**
     * Hint shown while the other side's microphone is off, with the same show and hide rules as
     * the camera hint.
     */
    private View mircophoneStateHintLayout;

    // 已发送的空包数
    private static int mCountBlankPacket = 0;

    // 添加空包的定时器
    private final NgnTimer mTimerBlankPacket;

    // 统计聊天时间的定时器
    private final NgnTimer mTimerInCall;

    /**
     * Runs mTimerTaskSuicide once, three seconds after terminateCall, to close the screen.
     */
    private final NgnTimer mTimerSuicide;

    /**
     * Plain java.util.Timer driving the idle task once a second; cancelTimeNotTouch cancels it for
     * good, because a cancelled Timer accepts no new tasks.
     */
    private final Timer mTimerNotTouch;

    // 统计聊天时间的任务是否已调度或已取消
    private volatile boolean mInCallTaskScheduled = false;

    // 添加空包的定时器是否已取消
    private volatile boolean mBlankPacketCancelled = false;

    // 添加空包时间任务
    private final TimerTask mTimerTaskBlankPacket = new TimerTask() {
        // Runs on the NgnTimer thread every 250 ms once sendBlankPackets schedules it.
        @Override
        public void run() {
            // Pushes one blank packet on each of the first three ticks, then cancels itself on the
            // fourth and resets the static counter. With a 250 ms period that gives pushes at 0,
            // 250 and 500 ms and the cancel at 750 ms.
            if (mCountBlankPacket < 3) {
                NgnAVSession cms = VoipQServerCommunicator.newInstance().mAVSession;
                if (cms != null) {
                    cms.pushBlankPacket();
                }
                // The count goes up even when there is no AV session, so a tick without a session
                // still uses up one of the three.
                mCountBlankPacket++;
            } else {
                cancel();
                mCountBlankPacket = 0;
            }
        }
    };

    /**
     * Once-a-second ticker that refreshes the call-duration text while the call is connected.
     */
    private final TimerTask mTimerTaskInCall = new TimerTask() {
        @Override
        public void run() {
            // Reads the session and the state label again on every tick; if either is null the
            // tick does nothing, which covers the moment a view reload has cleared the label.
            final VoipSipSession mSipSession = VoipQServerCommunicator.newInstance().mSession;
            final TextView stateView = mTvStateInfo;
            if (mSipSession == null || stateView == null) {
                return;
            }

            // Locks the label object; loadInCallVideoView locks the same object before clearing
            // the field, so it waits for a tick that is already in progress.
            synchronized (stateView) {
                // Stamps the current wall-clock time as the session's end time; the text shown is
                // the span from the start time to this end time.
                mSipSession.setmEndTime(new Date().getTime());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The runnable reads the field, not the captured stateView, so it
                            // writes to whichever label is bound when it runs; a null label or a
                            // formatting failure is logged and the tick's text update is skipped.
                            mTvStateInfo.setText(DateUtil.converLongTimeToStrForInCall(mSipSession.getmStartTime(), mSipSession.getmEndTime()));
                        } catch (Exception e) {
                            logger.error(e.getMessage());
                        }
                    }
                });
            }
        }

    };

    /**
     * Idle counter task, run every second by countTimeNotTouch; every control click resets
     * mTimeNotTouch to 0.
     */
    private final TimerTask mTimerTaskHiddenView = new TimerTask() {
        @Override
        public void run() {
            // After a reset to 0 the counter reaches 6 on the sixth tick, and the seventh tick
            // posts the hide message, so the controls hide about seven seconds after the last
            // touch.
            if (mTimeNotTouch > 5) {

                handler.sendEmptyMessage(NEED_HIDDEN_INCALL_CTRL);
                // Resetting here makes the hide message repeat every seven ticks while nothing is
                // touched; hiding views that are already gone has no further effect.
                mTimeNotTouch = 0;
            } else {
                mTimeNotTouch++;
            }
        }
    };

    /**
     * Static, so it is shared by every instance of this activity; the timer thread and UI click
     * handlers both write to it without a lock.
     */
    private static int mTimeNotTouch = 0;

    // 挂断后延时关闭界面
    private final TimerTask mTimerTaskSuicide = new TimerTask() {
        // Scheduled once by terminateCall to close the screen three seconds after hang-up.
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Goes through the static instance, which onDestroy clears, so nothing is
                    // finished if the activity has already been destroyed.
                    if (instance != null) {
                        instance.finish();
                    }
                }
            });
        }
    };

    // 调节手机音量
    private AudioManager audioManager;
    /**
     * Created in doOnCreate on the UI thread, so the messages it receives are handled there; the
     * worker-thread helpers only create one if it is still null.
     */
    private Handler handler;

    /**
     * Created once in onStart; it is disabled there while the keyguard restricts input and
     * re-enabled in onStop.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock;
    /**
     * Bright-screen wake lock acquired in onStart and released in onPause and onDestroy; onDestroy
     * also drops the reference.
     */
    public PowerManager.WakeLock mWakeLock;
    /**
     * Points to the live activity from doOnCreate until onDestroy; the suicide task and
     * showCameraMicrophoneState check it before acting.
     */
    public static CallVoipVideoActivity instance;
    private LayoutInflater mInflater;

    // video frame
    private VideoRecordingHandler recordingHandler;
    /**
     * Built around localVideoPreview by initLocalVideoPreview and disposed by
     * destoryLocalVideoPreview, which also clears recordingHandler.
     */
    private VideoRecordingManager recordingManager;

    /**
     * 当前页面是否获取到焦点
     */
    private boolean hasFocus = false;

    /**
     * All four timers are created here, so the final fields are never null when the lifecycle
     * methods and the cancel helpers touch them.
     */
    public CallVoipVideoActivity() {
        mTimerInCall = new NgnTimer();
        mTimerBlankPacket = new NgnTimer();
        mTimerSuicide = new NgnTimer();
        mTimerNotTouch = new Timer();
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        final Window window = getWindow();
        // Gives the window a translucent pixel format before the content view is set.
        window.setFormat(PixelFormat.TRANSLUCENT);
        // Published before any view is loaded, so callbacks arriving during the first load can
        // already reach this activity through instance.
        instance = this;
        setContentView(R.layout.view_voip_main);
        mMainLayout = (RelativeLayout) findViewById(R.id.view_voip_relativeLayout);
        mInflater = LayoutInflater.from(this);
        // Shared AudioManager from the application, used by the volume keys to adjust the
        // voice-call stream.
        audioManager = CrashApplication.getAudioManager();
        handler = new ChatVoipHandler(this);
        // Three entry paths: during a SIP call the session is set up and the view drawn; during
        // another active call only the view is drawn; otherwise a new connection is started.
        if (VoipQServerCommunicator.newInstance().isSipCalling()) {
            VoipQServerCommunicator.newInstance().initSipSession();
            loadView(false);
        } else if (VoipQServerCommunicator.newInstance().isCalling()) {
            loadView(false);
        } else {
            connVoipQsServer();
        }
    }

    /**
     * Gives the launching intent to the communicator, draws the view for the current state, then
     * connects and rings, in that order.
     */
    private void connVoipQsServer() {
        VoipQServerCommunicator.newInstance().setIntent(getIntent());
        loadView(false);
        VoipQServerCommunicator.newInstance().connect();
        VoipQServerCommunicator.newInstance().ring();
    }

    @Override
    public void onAttachedToWindow() {
        // Sets the window type before the attach completes; the KEYCODE_HOME case in onKeyDown
        // only takes effect where the platform delivers that key to the window.
        this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        super.onAttachedToWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys get default handling unless a call is in progress.
        if (!VoipQServerCommunicator.newInstance().isCalling()) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                // Closes the screen and consumes the key, so no default HOME handling runs here.
                finish();
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Closes the screen but then falls through to the default handling at the end of
                // the method, unlike HOME.
                finish();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Raises the voice-call stream with the system volume UI and a sound, then tells
                // the communicator through setCurVoice.
                audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                VoipQServerCommunicator.newInstance().setCurVoice();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Lowers the voice-call stream in the same way; this branch does not call
                // setCurVoice.
                audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_SEARCH:
                // Consumed, so the search key does nothing during a call.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void loadView(boolean re) {
        // Clears the call notification before drawing; re is passed down to force a rebuild even
        // when the same view type is already showing.
        VoipVideoNotifications.cancelNotification();
        final int state = VoipQServerCommunicator.newInstance().getState();
        switch (state) {
            // CALLING, INCOMING, EARLY and CONNECTING all use the trying view, CONFIRMED uses the
            // in-call view, and any other state draws the terminated view.
            case VoipSipSession.InvState.CALLING:
            case VoipSipSession.InvState.INCOMING:
            case VoipSipSession.InvState.EARLY:
            case VoipSipSession.InvState.CONNECTING:
                loadTryingView(re);
                break;
            case VoipSipSession.InvState.CONFIRMED:
                loadInCallView(re);
                break;
            default:
                terminateView();
                break;
        }
    }

    /**
     * 加载正在连接界面
     */
    private void loadTryingView(boolean re) {
        // 界面已是该状态且不要求重新加载时忽略
        if (mCurrentView == ViewType.ViewTrying && !re) {
            // A repeated state report without re leaves the current trying view untouched.
            return;
        }

        // The global audio flag alone decides between the audio and the video layout.
        if (GlobalData.isVoipAudio) {
            loadAudioTryingView(re);
        } else {
            loadVideoTryingView(re);
        }

        mCurrentView = ViewType.ViewTrying;
    }

    /**
     * 加载连接上的界面
     */
    private void loadInCallView(boolean re) {
        // 界面已是该状态且不要求重新加载时忽略
        if (mCurrentView == ViewType.ViewInCall && !re) {
            // Skips the reload when the in-call view is already up and no rebuild was asked for.
            return;
        }

        if (!GlobalData.isVoipAudio) {
            loadVideoInCallView(re);
        } else {
            loadAudioInCallView(re);
        }

        mCurrentView = ViewType.ViewInCall;
    }

    /**
     * 加载连接上的语音界面
     */
    public void loadAudioInCallView(boolean re) {
        // 界面已是该状态且不要求重新加载时忽略
        if (mCurrentView == ViewType.ViewInCall && !re) {
            // Same guard as in loadInCallView, so a direct call to this method is also skipped
            // when the in-call view already shows.
            return;
        }

        // The SIP session is set up only on the first load; a forced reload with re true reuses
        // it.
        if (!re) {
            VoipQServerCommunicator.newInstance().initSipSession();
        }

        logger.debug("loadAudioInCallView()");

        // Inflated on first use and kept, so later loads reuse the same view tree and rebind the
        // fields to it.
        if (mViewAudioInCall == null) {
            mViewAudioInCall = mInflater.inflate(R.layout.view_voip_audio_invite, null);
        }
        // Rebinds the shared widget fields to this layout; they may still point into a layout
        // loaded earlier.
        mTvStateInfo = (TextView) mViewAudioInCall.findViewById(R.id.to_call_state_tv);
        tvRemote = (TextView) mViewAudioInCall.findViewById(R.id.to_call_name_tv);
        btPick = (RelativeLayout) mViewAudioInCall.findViewById(R.id.takeCallButton);
        btSpeaker = (RelativeLayout) mViewAudioInCall.findViewById(R.id.speakerRly);
        btMicrophone = (RelativeLayout) mViewAudioInCall.findViewById(R.id.muteRly);
        btHang = (RelativeLayout) mViewAudioInCall.findViewById(R.id.dontTakeCallButton);
        incallCtrlMenu = mViewAudioInCall.findViewById(R.id.incallCtrlMenu);
        mediaMenuLayout = mViewAudioInCall.findViewById(R.id.mediaMenuLayout);
        btEnd = mViewAudioInCall.findViewById(R.id.endBtnLayout);
        btEnd = mViewAudioInCall.findViewById(R.id.btnEnd);
        backToBossmailq = (Button) mViewAudioInCall.findViewById(R.id.back_to_bossmailq);
        ivHeader = (ImageView) mViewAudioInCall.findViewById(R.id.to_call_icon);
        // Once the call is connected the end button and media menu show and the answer/reject menu
        // is hidden.
        btEnd.setVisibility(View.VISIBLE);
        mediaMenuLayout.setVisibility(View.VISIBLE);
        incallCtrlMenu.setVisibility(View.GONE);

        // Speaker taps toggle on a worker thread through toggleSpeakerphone.
        btSpeaker.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSpeakerphone();
            }
        });
        btMicrophone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });


        // Hangs up with the same arguments as the end button of the video in-call view.
        btEnd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                VoipQServerCommunicator.newInstance().holdUpCall(4,
                        R.string.call_state_disconnected, true, 4);
            }
        });

        // Only closes the screen; the call itself is left to the communicator.
        backToBossmailq.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvRemote.setText(VoipQServerCommunicator.newInstance().getName());
        ivHeader.setImageBitmap(VoipQServerCommunicator.newInstance().getHeaderPic());

        // Clearing the main layout first keeps exactly one view tree in it at a time.
        mMainLayout.removeAllViews();
        mMainLayout.addView(mViewAudioInCall);

        mCurrentView = ViewType.ViewInCall;
    }

    /**
     * 加载连接上的视频界面
     */
    private void loadVideoInCallView(boolean re) {
        // Disposes the recording manager left over from the trying screen's local preview before
        // the in-call layout is built.
        destoryLocalVideoPreview();
        logger.debug("loadVideoInCallView()");

        if (!re) {
            // Session setup runs only on the first load, not on forced reloads such as the one
            // changeVideoView triggers.
            VoipQServerCommunicator.newInstance().initSipSession();
        }
        loadInCallVideoView(re);
        // The blank-packet and idle timers start only on the first load; scheduling the same
        // TimerTask a second time would throw IllegalStateException.
        if (!re) {
            sendBlankPackets();
            countTimeNotTouch();
        }
    }

    /**
     * 打开静音界面
     */
    private void toggleMicrophone() {
        // Toggles on a worker thread, then posts NEED_UPDATE_MEDIA_VIEW so the icons are redrawn
        // on the UI thread.
        new Thread() {
            public void run() {
                VoipQServerCommunicator.newInstance().toggleMicrophone();
                if (handler == null) {
                    handler = new ChatVoipHandler(CallVoipVideoActivity.this);
                }
                handler.sendEmptyMessage(NEED_UPDATE_MEDIA_VIEW);
            }
        }.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Read by the speaker and microphone buttons of the video trying view, which ignore taps
        // until the window has focus.
        this.hasFocus = hasFocus;
    }

    /**
     * 打开扬声器
     */
    private void toggleSpeakerphone() {
        // Same pattern as toggleMicrophone: the toggle runs off the UI thread and the icon refresh
        // is posted back.
        new Thread() {
            public void run() {
                VoipQServerCommunicator.newInstance().toggleSpeakerphone();
                if (handler == null) {
                    handler = new ChatVoipHandler(CallVoipVideoActivity.this);
                }
                handler.sendEmptyMessage(NEED_UPDATE_MEDIA_VIEW);
            }
        }.start();
    }

    /**
     * 加载连接上的视频界面-远程视频界面
     */
    private void loadInCallVideoView(boolean re) {

        logger.debug("loadInCallVideoView()");

        // The layout and its fixed sub-views are looked up once, on first inflation; later loads
        // reuse the cached references.
        if (mViewInCallVideo == null) {
            mViewInCallVideo = mInflater.inflate(R.layout.view_voip_video_incall, null);
            mViewRemoteVideoPreview = (FrameLayout) mViewInCallVideo
                    .findViewById(R.id.view_call_incall_video_FrameLayout_remote_video);

            mViewLocalVideoView = mViewInCallVideo.findViewById(R.id.voipInCallLocalPreviewLayou);

            mViewLocalVideoPreview = (FrameLayout) mViewLocalVideoView
                    .findViewById(R.id.view_call_incall_video_FrameLayout_local_video);

            mViewInCallCtrlMenu = mViewInCallVideo.findViewById(R.id.voipInCallCtrlLayou);

            viewVoipTitlebar = mViewInCallVideo.findViewById(R.id.view_voip_titlebar);
            viewVoipHeadLayout = mViewInCallVideo.findViewById(R.id.view_voip_head_layout);

            cameraStateHintLayout = mViewInCallVideo.findViewById(R.id.cameraStateHintLayout);
            mircophoneStateHintLayout = mViewInCallVideo.findViewById(R.id.microphoneStateHintLayout);
        }

        // Clears the label under its own lock so a running duration tick finishes first; ticks
        // that read the field in between find null and skip until the label is rebound just below.
        if (mTvStateInfo != null) {
            // 将之前的计时器取消
            synchronized (mTvStateInfo) {
                mTvStateInfo = null;
            }
        }

        // Buttons and labels are looked up again on every load, since the shared fields may point
        // into another layout.
        backBtn = (Button) viewVoipTitlebar.findViewById(R.id.leftBtn);
        mTvStateInfo = (TextView) viewVoipTitlebar.findViewById(R.id.to_call_state_tv);
        tvRemote = (TextView) viewVoipHeadLayout.findViewById(R.id.to_call_name_tv);
        ivHeader = (ImageView) viewVoipHeadLayout.findViewById(R.id.to_call_iv);
        curVoipHintTv = (TextView) mViewInCallVideo.findViewById(R.id.curVoipHintTv);

        // bottom and top buttons.
        viewVoipVideoCtrlTopLayout = mViewInCallCtrlMenu.findViewById(R.id.view_voip_video_invite_ctrl_top);
        // Speaker, microphone and camera buttons together with their icons, all taken from the top
        // row of the control menu.
        btSpeaker = (RelativeLayout) viewVoipVideoCtrlTopLayout.findViewById(R.id.speakerRelayout);
        btMicrophone = (RelativeLayout) viewVoipVideoCtrlTopLayout.findViewById(R.id.microphoneRelayout);
        btCamera = (RelativeLayout) viewVoipVideoCtrlTopLayout.findViewById(R.id.cameraRelayout);
        ivSpeaker = (ImageView) viewVoipVideoCtrlTopLayout.findViewById(R.id.ic_speaker_iv);
        ivCamera = (ImageView) viewVoipVideoCtrlTopLayout.findViewById(R.id.ic_camera_iv);
        ivMicrophone = (ImageView) viewVoipVideoCtrlTopLayout.findViewById(R.id.ic_telephone_iv);

        viewVoipVideoCtrlBottomLayout = mViewInCallCtrlMenu.findViewById(R.id.view_voip_video_invite_ctrl_bottom);
        toggleCameraTv = (TextView) viewVoipVideoCtrlBottomLayout.findViewById(R.id.toggleCameraTv);
        btEnd = (RelativeLayout) viewVoipVideoCtrlBottomLayout.findViewById(R.id.endRelayout);

        // Every load shows the controls and resets the idle counter, so the hide countdown starts
        // over.
        mViewInCallCtrlMenu.setVisibility(View.VISIBLE);
        viewVoipTitlebar.setVisibility(View.VISIBLE);
        mTimeNotTouch = 0;
        btCamera.setEnabled(true);

        // Both cameras closed: only the name and picture show. Otherwise the remote frame shows,
        // the camera icon follows isSendingVideo, and the camera hint shows while the other side's
        // camera is off.
        if (VoipQServerCommunicator.newInstance().isCloseCameraAll()) {
            logger.debug("the both sides of communication has closed camera.");
            mViewLocalVideoView.setVisibility(View.GONE);
            mViewRemoteVideoPreview.setVisibility(View.GONE);
            viewVoipHeadLayout.setVisibility(View.VISIBLE);

            ivCamera.setBackgroundResource(R.drawable.ic_voip_camera_close);
        } else {
            viewVoipHeadLayout.setVisibility(View.GONE);
            mViewRemoteVideoPreview.setVisibility(View.VISIBLE);
            if (VoipQServerCommunicator.newInstance().isSendingVideo()) {
                ivCamera.setBackgroundResource(R.drawable.ic_voip_camera_open);
                toggleCameraTv.setVisibility(View.VISIBLE);
                mViewLocalVideoView.setVisibility(View.VISIBLE);
            } else {
                logger.debug("I close the camera.");
                ivCamera.setBackgroundResource(R.drawable.ic_voip_camera_close);
                toggleCameraTv.setVisibility(View.INVISIBLE);
                mViewLocalVideoView.setVisibility(View.GONE);
            }
            if (!VoipQServerCommunicator.newInstance().isOtherIsOpenCamera()) {

                logger.debug("he closes the camera.");
                cameraStateHintLayout.setVisibility(View.VISIBLE);
            } else {
                cameraStateHintLayout.setVisibility(View.GONE);
            }

            // This check decides the local frame in the end: it is visible only when both sides
            // have their cameras on, which overrides the isSendingVideo choice made just above.
            if (VoipQServerCommunicator.newInstance().isOtherIsOpenCamera()
                    && VoipQServerCommunicator.newInstance().isSendingVideo()) {
                mViewLocalVideoView.setVisibility(View.VISIBLE);
            } else {
                mViewLocalVideoView.setVisibility(View.GONE);
            }
        }

        if (!re) {
            // Speaker and microphone are set up on the first load only; after that updateMediaView
            // just redraws their icons.
            VoipQServerCommunicator.newInstance().initSpeakerMicrophone();
        }
        updateMediaView();
        // The microphone hint follows the other side's microphone state each time the view loads.
        if (VoipQServerCommunicator.newInstance().isOtherIsOpenMicrophone()) {
            mircophoneStateHintLayout.setVisibility(View.GONE);
        } else {
            mircophoneStateHintLayout.setVisibility(View.VISIBLE);
        }

        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Hangs up with fixed arguments, the same as the end button of the audio in-call view.
        btEnd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                VoipQServerCommunicator.newInstance().holdUpCall(4,
                        R.string.call_state_disconnected, true, 4);
            }
        });

        // Each control click also resets the idle counter, so the controls stay on screen while
        // they are being used.
        toggleCameraTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VoipQServerCommunicator.newInstance().toggleCamera();
                mTimeNotTouch = 0;
            }
        });
        btSpeaker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSpeakerphone();
                mTimeNotTouch = 0;
            }
        });
        btMicrophone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMicrophone();
                mTimeNotTouch = 0;
            }
        });
        // Toggles sending and then shows the toggleCamera text only while video is being sent; the
        // frames themselves are not rebuilt here.
        btCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VoipQServerCommunicator.newInstance().openCloseCamera();
                if (VoipQServerCommunicator.newInstance().isSendingVideo()) {
                    toggleCameraTv.setVisibility(View.VISIBLE);
                } else {
                    toggleCameraTv.setVisibility(View.INVISIBLE);
                }
                mTimeNotTouch = 0;
            }
        });
        // Tapping the local frame swaps the two video sources through changeVideoView.
        mViewLocalVideoPreview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                changeVideoView();
                mTimeNotTouch = 0;
            }
        });

        // A tap anywhere else on the video area flips the controls through the handler.
        mViewInCallVideo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (handler == null) {
                    handler = new ChatVoipHandler(CallVoipVideoActivity.this);
                }
                handler.sendEmptyMessage(NEED_UPDATE_CONTRL_MENU);
                mTimeNotTouch = 0;
            }
        });

        tvRemote.setText(VoipQServerCommunicator.newInstance().getName());
        ivHeader.setImageBitmap(VoipQServerCommunicator.newInstance().getHeaderPic());

        // The remote frame is filled before startStopVideo, so the local frame, brought to front
        // at the end of that call, draws above it.
        loadRemoteVideoPreview(re);
        startStopVideo(VoipQServerCommunicator.newInstance().isSendingVideo());
        // The main layout gets the finished in-call video tree as its only child.
        mMainLayout.removeAllViews();
        mMainLayout.addView(mViewInCallVideo);
    }

    /**
     * 设置默认的通话界面
     */
    public void setInCallDefalutBg(boolean re) {
        // Only acts when re is false and a default background image is still attached; it removes
        // the image and brings the first remaining child forward.
        if (!re && mDefalutBgIv != null && mViewRemoteVideoPreview != null) {
            mViewRemoteVideoPreview.removeView(mDefalutBgIv);
            mDefalutBgIv = null;
            final View view = mViewRemoteVideoPreview.getChildAt(0);
            if (view != null) {
                mViewRemoteVideoPreview.bringChildToFront(view);
            }
        }
    }

    /**
     * 显示或隐藏通话时的控制按钮
     */
    private void setVisibleWithPushTop(View view, boolean visible) {
        // Does nothing for null or when the view is already in the requested state; hiding uses
        // GONE, so an INVISIBLE view asked to hide becomes GONE.
        if (view == null) {
            return;
        }
        if (view.getVisibility() == View.VISIBLE && visible) {
            return;
        }
        if (view.getVisibility() == View.GONE && !visible) {
            return;
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示或隐藏通话时的控制按钮
     */
    private void setVisibleWithPushBottom(View view, boolean visible) {
        // Same rules as setVisibleWithPushTop; it is used for the bottom control menu.
        if (view == null) {
            return;
        }
        if (view.getVisibility() == View.VISIBLE && visible) {
            return;
        }
        if (view.getVisibility() == View.GONE && !visible) {
            return;
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * true puts the remote side's stream in the large frame; false swaps the two sources and sizes
     * the large frame with getPreviewSize.
     */
    private boolean isNormal = true;

    /**
     * Flips the layout mode and forces an in-call reload with re true, so the session, the speaker
     * setup and the timers are not started again.
     */
    public void changeVideoView() {
        isNormal = !isNormal;
        loadInCallView(true);
    }

    /**
     * 加载远程视频
     */
    private void loadRemoteVideoPreview(boolean re) {
        logger.debug("loadVideoPreview...........");
        // The frame is emptied first so it never holds two surfaces.
        mViewRemoteVideoPreview.removeAllViews();

        View surfacePreview = getVideoPreview(true);
        if (surfacePreview != null) {
            // A view may have only one parent, so the surface is detached from any earlier frame
            // before addView, which would otherwise throw.
            final ViewParent parent = surfacePreview.getParent();
            if (parent != null && (parent instanceof ViewGroup)) {
                ((ViewGroup) parent).removeView(surfacePreview);
            }

            // A remote surface is drawn on top of the window, without the media-overlay layer the
            // local surface uses.
            if (surfacePreview instanceof SurfaceView) {
                ((SurfaceView) surfacePreview).setZOrderOnTop(true);
                ((SurfaceView) surfacePreview).setZOrderMediaOverlay(false);
            }
            FrameLayout.LayoutParams lp;
            // Normal mode fills the frame over a transparent background; swapped mode centres a
            // preview-sized surface on black.
            if (isNormal) {
                lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                mViewRemoteVideoPreview.setBackgroundColor(0);
            } else {
                Point point = getPreviewSize();
                lp = new FrameLayout.LayoutParams(point.x, point.y);
                mViewRemoteVideoPreview.setBackgroundColor(Color.BLACK);
            }
            lp.gravity = Gravity.CENTER;
            mViewRemoteVideoPreview.addView(surfacePreview, lp);
            mViewRemoteVideoPreview.bringChildToFront(surfacePreview);
        }

    }

    /**
     * 获取你预览的最终大小
     */
    private Point getPreviewSize() {
        // mp is the shorter and up the longer side of the camera preview, so the result is always
        // in portrait orientation.
        int mp = Math.min(NgnCameraProducer.getPreviewSize().x, NgnCameraProducer.getPreviewSize().y);
        int up = Math.max(NgnCameraProducer.getPreviewSize().x, NgnCameraProducer.getPreviewSize().y);
        logger.debug("getPreviewSize:" + mp + ":" + up);
        float wf, hf;
        // Scales so the short side fills the screen width unless the long side would then exceed
        // the screen height, in which case the height decides. Preview 640x480 on a 1080x1920
        // screen: 1080/480 = 2.25, 640*2.25 = 1440 <= 1920, giving 1080x1440. On a 1080x1200
        // screen: 1200/640 = 1.875, giving 900x1200.
        if (((float) GlobalData.getScreenWidth(false) / mp) * (float) up <= GlobalData.getScreenHeight(false)) {
            wf = (float) GlobalData.getScreenWidth(false) / mp;
            hf = wf;
        } else {
            hf = (float) GlobalData.getScreenHeight(false) / up;
            wf = hf;
        }
        Point point = new Point((int) ((float) mp * wf), (int) (up * hf));
        return point;
    }

    /**
     * 开启视频视频采集
     */
    private void startStopVideo(boolean send) {
        logger.debug("startStopVideo(" + send + ")");
        // The AV session is told whether to send video before the local frame is rebuilt.
        VoipQServerCommunicator.newInstance().mAVSession.setSendingVideo(send);

        if (mViewLocalVideoPreview != null) {
            // The local frame is emptied every time; it gets a new surface only when sending.
            mViewLocalVideoPreview.removeAllViews();

            if (send) {
                // cancel the timer
                cancelBlankPacket();
                final View surfaceProducerPreview = getVideoPreview(false);
                if (surfaceProducerPreview != null) {
                    // Detaches the producer surface from any previous frame before it is added
                    // here.
                    final ViewParent parent = surfaceProducerPreview.getParent();
                    if (parent != null && (parent instanceof ViewGroup)) {
                        ((ViewGroup) parent).removeView(surfaceProducerPreview);
                    }

                    // The local preview is put on top of the remote SurfaceView:
                    // setZOrderOnTop before adding it, setZOrderMediaOverlay after.
                    boolean sv = surfaceProducerPreview instanceof SurfaceView;
                    if (sv) {
                        ((SurfaceView) surfaceProducerPreview).setZOrderOnTop(true);
                    }

                    // The surface fills the small local frame and is centred in it.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    lp.gravity = Gravity.CENTER;
                    mViewLocalVideoPreview.addView(surfaceProducerPreview, lp);
                    mViewLocalVideoPreview.bringChildToFront(surfaceProducerPreview);

                    if (sv) {
                        ((SurfaceView) surfaceProducerPreview).setZOrderMediaOverlay(true);
                    }

                    // The preview size goes to the other side on a worker thread, so the UI thread
                    // is not blocked.
                    new Thread() {
                        public void run() {
                            VoipQServerCommunicator.newInstance().sendVideoSize(NgnCameraProducer.getPreviewSize());
                        }
                    }.start();
                }
            }
            // Visibility follows send; bringing the frame to front keeps it above the remote frame
            // in the shared parent.
            mViewLocalVideoPreview.setVisibility(send ? View.VISIBLE : View.GONE);
            mViewLocalVideoPreview.bringToFront();
        }
    }

    /**
     * 获取视频预览
     */
    private View getVideoPreview(boolean isRemote) {
        // Returns null with no AV session, and both callers then leave their frame empty.
        if (VoipQServerCommunicator.newInstance().mAVSession == null) {
            return null;
        }

        // Normal mode: the remote frame shows the consumer stream if the other side's camera is
        // on, or the local producer otherwise; the local frame shows the producer, or nothing if
        // the other side's camera is off.
        if (isNormal) {
            if (isRemote) {
                if (!VoipQServerCommunicator.newInstance().isOtherIsOpenCamera()) {
                    logger.debug("getVideoPreview():he closes the camera.");
                    return VoipQServerCommunicator.newInstance().mAVSession.startVideoProducerPreview();
                } else {
                    return VoipQServerCommunicator.newInstance().mAVSession.startVideoConsumerPreview();
                }
            } else {
                if (!VoipQServerCommunicator.newInstance().isOtherIsOpenCamera()) {
                    return null;
                } else {
                    return VoipQServerCommunicator.newInstance().mAVSession.startVideoProducerPreview();
                }
            }
        } else {
            // Swapped mode: the remote frame shows the producer while sending and the consumer
            // otherwise; the local frame shows the consumer, or nothing if the other side's camera
            // is off.
            if (isRemote) {
                if (!VoipQServerCommunicator.newInstance().isSendingVideo()) {
                    return VoipQServerCommunicator.newInstance().mAVSession.startVideoConsumerPreview();
                } else {
                    return VoipQServerCommunicator.newInstance().mAVSession.startVideoProducerPreview();
                }
            } else {
                if (!VoipQServerCommunicator.newInstance().isOtherIsOpenCamera()) { // 对方不能看我
                    return null;
                } else {
                    return VoipQServerCommunicator.newInstance().mAVSession.startVideoConsumerPreview();
                }
            }
        }
    }

    /**
     * 加载正在连接的语音界面-接听或者拒听
     */
    private void loadAudioTryingView(boolean re) {
        logger.debug("loadAudioTryingView()");
        // Inflated once and reused; every call below rebinds the shared fields to this tree.
        if (mViewAudioTrying == null) {
            mViewAudioTrying = mInflater.inflate(R.layout.view_voip_audio_invite, null);
        }

        mTvStateInfo = (TextView) mViewAudioTrying.findViewById(R.id.to_call_state_tv);
        tvRemote = (TextView) mViewAudioTrying.findViewById(R.id.to_call_name_tv);
        btPick = (RelativeLayout) mViewAudioTrying.findViewById(R.id.takeCallButton);
        btSpeaker = (RelativeLayout) mViewAudioTrying.findViewById(R.id.speakerRly);
        btMicrophone = (RelativeLayout) mViewAudioTrying.findViewById(R.id.muteRly);
        ivSpeaker = (ImageView) mViewAudioTrying.findViewById(R.id.speaker_icon);
        ivMicrophone = (ImageView) mViewAudioTrying.findViewById(R.id.mute_icon);
        btHang = (RelativeLayout) mViewAudioTrying.findViewById(R.id.dontTakeCallButton);
        incallCtrlMenu = mViewAudioTrying.findViewById(R.id.incallCtrlMenu);
        mediaMenuLayout = mViewAudioTrying.findViewById(R.id.mediaMenuLayout);
        btEnd = mViewAudioTrying.findViewById(R.id.endBtnLayout);
        btEnd = mViewAudioTrying.findViewById(R.id.btnEnd);
        ivHeader = (ImageView) mViewAudioTrying.findViewById(R.id.to_call_icon);

        // Answers the call; the view changes later, when the communicator reports the new state
        // through loadView.
        btPick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VoipQServerCommunicator.newInstance().takeCall();
            }
        });

        // An offered call is rejected; in any other state the call is hung up.
        btHang.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (VoipQServerCommunicator.newInstance().getState() == VoipSipSession.InvState.INCOMING) {
                    VoipQServerCommunicator.newInstance().rejectCall();
                } else {
                    VoipQServerCommunicator.newInstance().holdUpCall(3,
                            R.string.call_state_disconnected, true, 2);
                }
            }
        });

        // Hangs up with fixed arguments, the same as the end button of the video trying view.
        btEnd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                VoipQServerCommunicator.newInstance().holdUpCall(2,
                        R.string.call_state_disconnected, true, 3);
            }
        });

        btSpeaker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btMicrophone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // INCOMING shows the answer/reject menu and hides the end button. CONNECTING shows the end
        // button and the media menu. Any other trying state shows them too, with the speaker
        // enabled and the microphone disabled and greyed out.
        switch (VoipQServerCommunicator.newInstance().getState()) {
            case VoipSipSession.InvState.INCOMING:
                mTvStateInfo.setText(getString(R.string.call_state_incoming));
                incallCtrlMenu.setVisibility(View.VISIBLE);
                btEnd.setVisibility(View.GONE);
                mediaMenuLayout.setVisibility(View.GONE);
                break;
            case VoipSipSession.InvState.CONNECTING:
                mTvStateInfo.setText(getString(R.string.call_state_connecting));
                incallCtrlMenu.setVisibility(View.GONE);
                btEnd.setVisibility(View.VISIBLE);
                mediaMenuLayout.setVisibility(View.VISIBLE);
                break;
            default:
                mTvStateInfo.setText(getString(R.string.call_state_calling));
                incallCtrlMenu.setVisibility(View.GONE);
                btEnd.setVisibility(View.VISIBLE);
                mediaMenuLayout.setVisibility(View.VISIBLE);
                btSpeaker.setEnabled(true);
                btMicrophone.setEnabled(false);
                ivMicrophone.setEnabled(false);
                ivSpeaker.setEnabled(true);
                ivMicrophone.setBackgroundResource(R.drawable.ic_mute_gray);
                break;
        }

        // Caller name and picture come from the communicator on every load.
        tvRemote.setText(VoipQServerCommunicator.newInstance().getName());
        ivHeader.setImageBitmap(VoipQServerCommunicator.newInstance().getHeaderPic());

        mMainLayout.removeAllViews();
        mMainLayout.addView(mViewAudioTrying);
    }

    /**
     * 视频的正在连接界面
     */
    private void loadVideoTryingView(boolean re) {
        logger.debug("loadVideoTryingView()");
        // On first inflation the local frame field is bound to this layout's frame; later loads
        // reuse the cached sub-views.
        if (mViewTrying == null) {
            mViewTrying = mInflater.inflate(R.layout.view_voip_video_invite, null);
            mViewLocalVideoPreview = (FrameLayout) mViewTrying
                    .findViewById(R.id.view_call_incall_video_FrameLayout_local_video);

            viewVoipHeadLayout = mViewTrying.findViewById(R.id.view_voip_head_layout);

            mViewInCallCtrlMenu = mViewTrying.findViewById(R.id.voipInCallCtrlLayou);

            viewVoipTitlebar = mViewTrying.findViewById(R.id.view_voip_titlebar);

            cameraStateHintLayout = mViewTrying.findViewById(R.id.cameraStateHintLayout);
            mircophoneStateHintLayout = mViewTrying.findViewById(R.id.microphoneStateHintLayout);
        }

        // The surface for the local camera preview is created once and reused across loads.
        if (localVideoPreview == null) {
            localVideoPreview = new AdaptiveSurfaceView(CallVoipVideoActivity.this);
        }

        // Title bar, header and control widgets are looked up again each time, since the in-call
        // layout may have rebound the shared fields.
        backBtn = (Button) viewVoipTitlebar.findViewById(R.id.leftBtn);
        mTvStateInfo = (TextView) viewVoipTitlebar.findViewById(R.id.to_call_state_tv);
        tvRemote = (TextView) viewVoipHeadLayout.findViewById(R.id.to_call_name_tv);
        ivHeader = (ImageView) viewVoipHeadLayout.findViewById(R.id.to_call_iv);
        curVoipHintTv = (TextView) mViewTrying.findViewById(R.id.curVoipHintTv);

        viewVoipVideoCtrlTopLayout = mViewInCallCtrlMenu.findViewById(R.id.view_voip_video_invite_ctrl_top);
        btSpeaker = (RelativeLayout) viewVoipVideoCtrlTopLayout.findViewById(R.id.speakerRelayout);
        btMicrophone = (RelativeLayout) viewVoipVideoCtrlTopLayout.findViewById(R.id.microphoneRelayout);
        btCamera = (RelativeLayout) viewVoipVideoCtrlTopLayout.findViewById(R.id.cameraRelayout);

        ivSpeaker = (ImageView) viewVoipVideoCtrlTopLayout.findViewById(R.id.ic_speaker_iv);
        ivCamera = (ImageView) viewVoipVideoCtrlTopLayout.findViewById(R.id.ic_camera_iv);
        ivMicrophone = (ImageView) viewVoipVideoCtrlTopLayout.findViewById(R.id.ic_telephone_iv);

        viewVoipVideoCtrlBottomLayout = mViewInCallCtrlMenu
                .findViewById(R.id.view_voip_video_invite_ctrl_bottom);
        btPick = (RelativeLayout) viewVoipVideoCtrlBottomLayout.findViewById(R.id.pickRelayout);
        btEnd = (RelativeLayout) viewVoipVideoCtrlBottomLayout.findViewById(R.id.endRelayout);
        toggleCameraTv = (TextView) viewVoipVideoCtrlBottomLayout.findViewById(R.id.toggleCameraTv);

        // The camera icon reflects whether video is being sent.
        if (VoipQServerCommunicator.newInstance().isSendingVideo()) {
            ivCamera.setBackgroundResource(R.drawable.ic_voip_camera_open);
        } else {
            ivCamera.setBackgroundResource(R.drawable.ic_voip_camera_close);
        }
        updateMediaView();

        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Answers the call and at once shows the connecting text, hiding the answer button while
        // the state change is still on its way.
        btPick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VoipQServerCommunicator.newInstance().takeCall();

                // 更新界面
                mTvStateInfo.setText(R.string.call_state_connecting);
                btPick.setVisibility(View.GONE);
                btEnd.setVisibility(View.VISIBLE);
            }
        });

        // Rejects while the call is offered, and hangs up in any other state.
        btEnd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (VoipQServerCommunicator.newInstance().getState() == VoipSipSession.InvState.INCOMING) {
                    VoipQServerCommunicator.newInstance().rejectCall();
                } else {
                    VoipQServerCommunicator.newInstance().holdUpCall(2,
                            R.string.call_state_disconnected, true, 3);
                }
            }
        });

        // While the window lacks focus a tap only shows a short toast; the toggle runs only once
        // focus is gained.
        btSpeaker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CallVoipVideoActivity.this.hasFocus) {
                    toggleSpeakerphone();
                } else {
                    AndroidUtil.showShortToastNotUi("\u521d\u59cb\u5316\u4e2d...");
                }
            }
        });
        btMicrophone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CallVoipVideoActivity.this.hasFocus) {
                    toggleMicrophone();
                } else {
                    AndroidUtil.showShortToastNotUi("\u521d\u59cb\u5316\u4e2d...");
                }
            }
        });

        // Any state other than 2 hides the answer button, sets the end button's layout weight to
        // 0, shows the top controls with the camera enabled and hides the header picture; state 2
        // shows both buttons and hides the top controls and the local frame.
        if (VoipQServerCommunicator.newInstance().getState() != 2) {
            mTvStateInfo.setText(getString(R.string.voip_video_send_invite_hint));
            btPick.setVisibility(View.GONE);
            btEnd.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btEnd.getLayoutParams();
            layoutParams.weight = 0;
            btEnd.setLayoutParams(layoutParams);

            viewVoipVideoCtrlTopLayout.setVisibility(View.VISIBLE);
            btCamera.setEnabled(true);

            ivHeader.setVisibility(View.GONE);

            // The local preview starts only on the first load and only when isOnLineOther is true;
            // it appears about 500 ms later through the handler.
            if (!re) {
                if (VoipQServerCommunicator.newInstance().isOnLineOther()) {
                    showLocalVideoPreview();
                }
            }

        } else {
            mTvStateInfo.setText(getString(R.string.voip_video_rec_invite_hint));
            btPick.setVisibility(View.VISIBLE);
            btEnd.setVisibility(View.VISIBLE);

            viewVoipVideoCtrlTopLayout.setVisibility(View.INVISIBLE);
            btCamera.setEnabled(false);

            ivHeader.setVisibility(View.VISIBLE);
            mViewLocalVideoPreview.setVisibility(View.GONE);
        }

        // The toggleCamera text is hidden in every trying state.
        toggleCameraTv.setVisibility(View.GONE);

        tvRemote.setText(VoipQServerCommunicator.newInstance().getName());
        ivHeader.setImageBitmap(VoipQServerCommunicator.newInstance().getHeaderPic());

        mMainLayout.removeAllViews();
        mMainLayout.addView(mViewTrying);
    }

    public void loadLocalVideoPreview() {
        // Without a bound local frame nothing happens; otherwise the frame is emptied and made
        // visible, even when there is no surface to add.
        if (mViewLocalVideoPreview != null) {
            mViewLocalVideoPreview.removeAllViews();
            if (localVideoPreview != null) {
                // A fresh recording manager is built over the surface before it is re-attached.
                initLocalVideoPreview();
                final ViewParent parent = localVideoPreview.getParent();
                // Detaches the surface from any earlier parent so the addView below cannot throw.
                if (parent != null && (parent instanceof ViewGroup)) {
                    ((ViewGroup) parent).removeView(localVideoPreview);
                }

                if (localVideoPreview instanceof SurfaceView) {
                    ((SurfaceView) localVideoPreview).setZOrderOnTop(true);
                    ((SurfaceView) localVideoPreview).setZOrderMediaOverlay(false);
                }

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                mViewLocalVideoPreview.addView(localVideoPreview, lp);
                mViewLocalVideoPreview.bringChildToFront(localVideoPreview);
            }
            mViewLocalVideoPreview.setVisibility(View.VISIBLE);
        }
    }

    private void destoryLocalVideoPreview() {
        // Disposes and clears both fields, so a second call does nothing.
        if (recordingManager != null) {
            recordingManager.dispose();
            recordingHandler = null;
            recordingManager = null;
        }
    }

    private void initLocalVideoPreview() {
        // Any earlier manager is disposed first, so only one manager ever wraps localVideoPreview.
        destoryLocalVideoPreview();

        recordingHandler = new VideoRecordingHandler() {

            @Override
            public boolean onPrepareRecording() {
                return false;
            }

            @Override
            public Point getScreenSize() {

                // The manager gets the screen size from GlobalData, not from the window.
                return new Point(GlobalData.getScreenWidth(false), GlobalData.getScreenHeight(false));
            }

            @Override
            public int getDisplayRotation() {

                // Reports the display's current rotation, read on each call.
                return getWindowManager().getDefaultDisplay().getRotation();
            }
        };

        recordingManager = new VideoRecordingManager(localVideoPreview, recordingHandler);
    }

    /**
     * 视频模式下,挂断电话的界面
     */
    private void terminateCallView() {
        logger.debug("terminateCallView");
        // Clears the black background that swapped mode may have set.
        if (mViewRemoteVideoPreview != null) {
            mViewRemoteVideoPreview.setBackgroundColor(0);
        }
        // Title bar and control menu are forced visible, so the disabled controls stay on screen
        // after hang-up.
        if (viewVoipTitlebar != null) {
            setVisibleWithPushTop(viewVoipTitlebar, true);
        }
        if (mViewInCallCtrlMenu != null) {
            setVisibleWithPushBottom(mViewInCallCtrlMenu, true);
            if (mViewLocalVideoView != null) {
                // Restores the local frame's bottom padding to the value used while the controls
                // are shown.
                mViewLocalVideoView.setPadding(0, 0, 0, AndroidUtil.dip2px(CallVoipVideoActivity.this, 0));
            }
        }
        // Each control that has been bound is disabled, so nothing can act on the ended call.
        if (btEnd != null) {
            btEnd.setEnabled(false);
        }
        if (btHang != null) {
            btHang.setEnabled(false);
        }
        if (btPick != null) {
            btPick.setEnabled(false);
        }
        if (btSpeaker != null) {
            btSpeaker.setEnabled(false);
        }
        if (btMicrophone != null) {
            btMicrophone.setEnabled(false);
        }
        if (btCamera != null) {
            btCamera.setEnabled(false);
        }
        if (ivSpeaker != null) {
            ivSpeaker.setEnabled(false);
        }
        if (ivMicrophone != null) {
            ivMicrophone.setEnabled(false);
        }
        // Releases the local preview and hides the remote surface once the controls are locked.
        destorySipVideo();
    }

    /**
     * finish Call
     */
    public void destorySipVideo() {
        // Local side first, which disposes the recorder and empties its frame, then the remote
        // surface is hidden.
        destorySipLocalVideoPreview();
        destoryRemoteVideoView();
    }

    private void destorySipLocalVideoPreview() {
        destoryLocalVideoPreview();

        if (mViewLocalVideoPreview != null) {
            mViewLocalVideoPreview.removeAllViews();
        }
    }

    private void destoryRemoteVideoView() {
        if (mViewRemoteVideoPreview != null) {
            // Only the first child is hidden; it stays in the frame.
            final View view = mViewRemoteVideoPreview.getChildAt(0);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void terminateView() {
        // The terminate layout is applied only once; repeated terminate messages skip straight
        // past it.
        if (mCurrentView == ViewType.ViewTermwait) {
            return;
        }

        // The audio or video layout is chosen by the same global flag used when loading.
        if (GlobalData.isVoipAudio) {
            terminateAudioView();
        } else {
            terminateCallView();
        }

        mCurrentView = ViewType.ViewTermwait;
    }

    /**
     * 语音模式下挂断通话
     */
    private void terminateAudioView() {
        // Disables each bound audio control and greys out the speaker and microphone icons.
        if (btHang != null) {
            btHang.setEnabled(false);
        }
        if (btEnd != null) {
            btEnd.setEnabled(false);
        }
        if (btPick != null) {
            btPick.setEnabled(false);
        }
        if (btSpeaker != null) {
            btSpeaker.setEnabled(false);
        }
        if (btMicrophone != null) {
            btMicrophone.setEnabled(false);
        }
        if (ivSpeaker != null) {
            ivSpeaker.setBackgroundResource(R.drawable.ic_speaker_gray);
            ivSpeaker.setEnabled(false);
        }
        if (ivMicrophone != null) {
            ivMicrophone.setBackgroundResource(R.drawable.ic_mute_gray);
            ivMicrophone.setEnabled(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.debug("onStart()");

        // The keyguard lock is created once and disabled only while the keyguard restricts input.
        final KeyguardManager kgMgr = CrashApplication.getKeyguardManager();
        if (kgMgr != null) {

            if (mKeyguardLock == null) {
                mKeyguardLock = kgMgr.newKeyguardLock(TAG);
            }
            if (kgMgr.inKeyguardRestrictedInputMode()) {
                mKeyguardLock.disableKeyguard();
            }
        }

        final PowerManager pm = CrashApplication.getPowerManager();
        if (pm != null) {
            // The wake lock is created only when none exists yet, and acquired whenever it is not
            // held. It keeps the screen bright and turns it on when acquired.
            if (mWakeLock == null) {
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, TAG);
            }
            if (mWakeLock != null && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        logger.debug("onPause()");

        // Releasing here lets the screen turn off while the activity is not in front; onStart
        // acquires the lock again.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.debug("onResume()");

        final NgnAVSession av = VoipQServerCommunicator.newInstance().mAVSession;
        // A return to an active call restarts the duration ticker; scheduleInCallTask schedules it
        // at most once.
        if (av != null && av.getState() == NgnInviteSession.InviteState.INCALL) {
            scheduleInCallTask();
        }
    }

    @Override
    protected void onStop() {
        logger.debug("onStop()");
        super.onStop();

        if (mKeyguardLock != null) {
            // The keyguard is re-enabled whenever the screen stops, then the communicator is told
            // the UI has stopped.
            mKeyguardLock.reenableKeyguard();
        }

        VoipQServerCommunicator.newInstance().voipUiStop();
    }

    @Override
    protected void onDestroy() {
        logger.debug("onDestroy()");
        // Disposes the recorder and cancels all timers before releasing the wake lock and telling
        // the communicator, and clears instance last.
        destoryLocalVideoPreview();

        mTimerInCall.cancel();
        mTimerSuicide.cancel();
        cancelBlankPacket();
        cancelTimeNotTouch();

        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock = null;

        VoipQServerCommunicator.newInstance().voipUiDestory();

        // After this the suicide task and showCameraMicrophoneState find no instance and do
        // nothing.
        instance = null;
        super.onDestroy();
    }

    /**
     * 改变界面的当前状态信息
     */
    public void changeState(final int msg) {
        // msg is a string resource id, set on the UI thread; a null label or a failure is logged
        // instead of thrown.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    mTvStateInfo.setText(msg);
                } catch (Exception e) {
                    logger.error(e.getMessage());
                }
            }
        });
    }

    /**
     * 显示本地预览
     */
    public void showLocalVideoPreview() {
        // Waits 500 ms on a worker thread, then posts the show message; the handler ignores it
        // during a SIP call.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (handler == null) {
                    handler = new ChatVoipHandler(CallVoipVideoActivity.this);
                }
                handler.sendEmptyMessage(NEED_SHOW_LOCALVIDEO_SURFACEVIEW);
            }
        }.start();
    }

    /**
     * 取消定时器
     */
    private void cancelBlankPacket() {
        // The flag keeps sendBlankPackets from scheduling on this timer again, and the static
        // counter starts from 0 next time.
        if (mTimerBlankPacket != null) {
            mTimerBlankPacket.cancel();
            mBlankPacketCancelled = true;
            mCountBlankPacket = 0;
        }
    }

    /**
     * 取消页面隐藏的定时器
     */
    private void cancelTimeNotTouch() {
        // Cancel and purge stop the idle task for good; this Timer cannot take new tasks
        // afterwards.
        if (mTimerNotTouch != null) {
            mTimerNotTouch.cancel();
            mTimerNotTouch.purge();
            mTimeNotTouch = 0;
        }
    }

    /**
     * 通话挂断后，界面的展示
     */
    public void terminateCall() {
        // Posts the terminated view, schedules the finish, stops the duration and blank-packet
        // timers, then releases the communicator's resources.
        loadTerminateCallView();

        Date date = new Date();
        // The finish runs 3000 ms after now; for example a hang-up at 10:00:00.000 closes the
        // screen at 10:00:03.000.
        long d = date.getTime() + 3000;
        Date dat = new Date(d);

        mTimerSuicide.schedule(mTimerTaskSuicide, dat);
        // cancel timers
        mTimerTaskInCall.cancel();
        // Marking the ticker as scheduled keeps onResume from starting it again after hang-up.
        mInCallTaskScheduled = true;
        mTimerBlankPacket.cancel();
        VoipQServerCommunicator.newInstance().releaseResource();
    }

    public void loadTerminateCallView() {
        // Safe to call from any thread, since the handler belongs to the UI thread and handles the
        // message there.
        handler.sendEmptyMessage(LOAD_TERMINATED_VIEW);
    }

    // 设置定时器,隐藏通话时的控制按钮
    private void countTimeNotTouch() {
        // The first tick runs at once and the rest every 1000 ms.
        mTimerNotTouch.schedule(mTimerTaskHiddenView, 0, 1000);
    }

    /**
     * 发送空包
     */
    private void sendBlankPackets() {
        logger.debug("sendBlankPackets...");
        if (VoipQServerCommunicator.newInstance().mAVSession != null) {
            // Blank packets every 250 ms, unless their timer was cancelled, and the duration
            // ticker every 1000 ms, both starting now. Neither starts while there is no AV session.
            if (!mBlankPacketCancelled) {
                mTimerBlankPacket.schedule(mTimerTaskBlankPacket, 0, 250);
            }
            scheduleInCallTask();
        }
    }

    private void scheduleInCallTask() {
        // The flag is set before scheduling, so the ticker is scheduled at most once per activity;
        // terminateCall also sets it to block later scheduling.
        if (!mInCallTaskScheduled) {
            mInCallTaskScheduled = true;
            mTimerInCall.schedule(mTimerTaskInCall, 0, 1000);
        }
    }

    /**
     * 隐藏控制界面
     */
    private void hiddenInCallCtrlMenuView() {
        // Hides both bars, adds 20 dp of bottom padding to the local frame so it sits lower, and
        // hides any visible state hint.
        setVisibleWithPushBottom(mViewInCallCtrlMenu, false);
        setVisibleWithPushTop(viewVoipTitlebar, false);
        mViewLocalVideoView.setPadding(0, 0, 0, AndroidUtil.dip2px(CallVoipVideoActivity.this, 20));

        if (mircophoneStateHintLayout != null && mircophoneStateHintLayout.getVisibility() == View.VISIBLE) {
            mircophoneStateHintLayout.setVisibility(View.GONE);
        }

        if (cameraStateHintLayout != null && cameraStateHintLayout.getVisibility() == View.VISIBLE) {
            cameraStateHintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 控制按钮的显示和隐藏操作。当对方的麦克风或视频没打开是要显示提示按钮(麦克风或视频相机)。
     */
    private void updateCtrlMenuView() {
        // Only acts during a SIP call; each bar is flipped on its own current visibility.
        if (VoipQServerCommunicator.newInstance().isSipCalling()) {
            boolean show = false;
            if (viewVoipTitlebar.getVisibility() == View.VISIBLE) {
                setVisibleWithPushTop(viewVoipTitlebar, false);
            } else {
                setVisibleWithPushTop(viewVoipTitlebar, true);
            }

            // The control menu decides whether the hints come back: hidden gives 20 dp of padding,
            // shown gives 0.
            if (mViewInCallCtrlMenu.getVisibility() == View.VISIBLE) {
                setVisibleWithPushBottom(mViewInCallCtrlMenu, false);
                show = false;
                mViewLocalVideoView.setPadding(0, 0, 0, AndroidUtil.dip2px(CallVoipVideoActivity.this, 20));
            } else {
                setVisibleWithPushBottom(mViewInCallCtrlMenu, true);
                show = true;
                mViewLocalVideoView.setPadding(0, 0, 0, AndroidUtil.dip2px(CallVoipVideoActivity.this, 0));
            }
            // When the controls come back, each hint reappears only if that media is still off on
            // the other side; when they go away, visible hints are hidden.
            if (show) {
                if (mircophoneStateHintLayout != null && !VoipQServerCommunicator.newInstance().isOtherIsOpenMicrophone()) {
                    mircophoneStateHintLayout.setVisibility(View.VISIBLE);
                }

                if (cameraStateHintLayout != null && !VoipQServerCommunicator.newInstance().isOtherIsOpenCamera()) {
                    cameraStateHintLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (mircophoneStateHintLayout != null && mircophoneStateHintLayout.getVisibility() == View.VISIBLE) {
                    mircophoneStateHintLayout.setVisibility(View.GONE);
                }

                if (cameraStateHintLayout != null && cameraStateHintLayout.getVisibility() == View.VISIBLE) {
                    cameraStateHintLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 更新扬声器的状态
     */
    private void updateMediaView() {
        // Null icons are skipped, so this also runs before any layout has bound them.
        if (ivSpeaker != null) {
            if (VoipQServerCommunicator.newInstance().isSpeakerOn()) {
                ivSpeaker.setBackgroundResource(R.drawable.ic_voip_speaker_open);
            } else {
                ivSpeaker.setBackgroundResource(R.drawable.ic_voip_speaker_close);
            }
        }

        if (ivMicrophone != null) {
            // The microphone icon is chosen from isMicrophoneMute.
            if (VoipQServerCommunicator.newInstance().isMicrophoneMute()) {
                ivMicrophone.setBackgroundResource(R.drawable.ic_voip_telephone_open);
            } else {
                ivMicrophone.setBackgroundResource(R.drawable.ic_voip_telephone_close);
            }
        }
    }

    /**
     * 用户点击通话按钮时或已经处于通话期间接收对应(视频或麦克风)的对方发送广播,展示对方已经打开视频或则麦克风相应动作    只限于视频操作。
     *
     * @param isMircophoneState
     * @param isOpen
     */
    public void showCameraMicrophoneState(final boolean isMircophoneState, final boolean isOpen) {
        // Nothing happens without a live instance; the update runs on the UI thread. Opening hides
        // the hint and shows a toast, closing shows the hint.
        if (instance != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (isOpen) {
                        if (isMircophoneState) {
                            mircophoneStateHintLayout.setVisibility(View.GONE);
                            showCameraMicrophoneOpenState(R.string.voip_video_open_microphone_other);
                        } else {
                            cameraStateHintLayout.setVisibility(View.GONE);
                            showCameraMicrophoneOpenState(R.string.voip_video_open_camera_other);
                        }
                    } else {
                        if (isMircophoneState) {
                            mircophoneStateHintLayout.setVisibility(View.VISIBLE);
                        } else {
                            cameraStateHintLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * 摄像头的通话状态
     *
     * @param resId
     */
    private void showCameraMicrophoneOpenState(int resId) {
        // A long toast centred on the screen, built from a string resource.
        Toast toast = Toast.makeText(CallVoipVideoActivity.this, CallVoipVideoActivity.this.getString(resId), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void reLoadView() {
        // Posts a forced reload, so the view is rebuilt on the UI thread even when the view type
        // has not changed.
        if (handler == null) {
            handler = new ChatVoipHandler(CallVoipVideoActivity.this);
        }
        handler.sendEmptyMessage(NEED_FORCE_TO_LOADVIEW);
    }

    // 语音
    private View incallCtrlMenu, mediaMenuLayout;

    /**
     * Static and holding only a weak reference, so a queued message does not keep a destroyed
     * activity alive.
     */
    private static class ChatVoipHandler extends Handler {

        WeakReference<CallVoipVideoActivity> callUiReference;

        ChatVoipHandler(CallVoipVideoActivity m) {
            callUiReference = new WeakReference<>(m);
        }

        @Override
        public void handleMessage(Message msg) {
            final CallVoipVideoActivity uiReference = callUiReference.get();
            // Messages that arrive after the activity has been collected are dropped.
            if (uiReference == null) {
                return;
            }
            switch (msg.what) {
                // 重新加载界面
                case NEED_FORCE_TO_LOADVIEW: {
                    uiReference.loadView(true);
                    break;
                }
                // 挂断后加载界面
                case LOAD_TERMINATED_VIEW: {
                    uiReference.terminateView();
                    // The terminated view is drawn before the hang-up request goes to the
                    // communicator.
                    VoipQServerCommunicator.newInstance().hangUpSipCall();
                    break;
                }
                // 时间到,隐藏控制UI
                case NEED_HIDDEN_INCALL_CTRL: {
                    uiReference.hiddenInCallCtrlMenuView();
                    break;
                }
                // 显示本地SurfaceView
                case NEED_SHOW_LOCALVIDEO_SURFACEVIEW: {
                    // The local preview for an outgoing video invite loads only while no SIP call
                    // is in progress.
                    if (!VoipQServerCommunicator.newInstance().isSipCalling()) {
                        uiReference.loadLocalVideoPreview();
                    }
                    break;
                }
                // 更新各种操作后的控制按钮状态
                case NEED_UPDATE_MEDIA_VIEW: {
                    uiReference.updateMediaView();
                    break;
                }
                // 显示和隐藏UI
                case NEED_UPDATE_CONTRL_MENU: {
                    uiReference.updateCtrlMenuView();
                    break;
                }
            }
        }
    }
}
