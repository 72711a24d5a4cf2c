/*
 * Runs on the main looper and turns integer message codes into user feedback: toasts for
 * organization refresh results, server text and login error codes, and sound, vibration and
 * status-bar notices for new mail and chat messages. Code 8 arms a 60-second timer whose task
 * clears the refresh flag and hands a code-306 message to the application's sendMessage unless a
 * 305 or 306 arrives first. Both 305 and 306 cancel that timer, so mTimer and mTimerTask are
 * shared state that initTimer and resetTimer keep in step. Notification building goes to the
 * NewMsgNoticer singleton, while ringing and vibrating are gated by SystemSetting flags and the
 * device's volume and ringer mode.
 */
package com.ixvitro.bossmailQNew.handle;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.custom.ZzyToast;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.helper.NewMsgNoticer;
import com.ixvitro.bossmailQNew.service.CrashApplication;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * 自定义应用handler
 */
public class ApplicationHandler extends Handler {
    private Context context;
    private static final Logger logger = Logger.getLogger(ApplicationHandler.class);
    private MediaPlayer player;
    private Timer mTimer;// 超时器
    private TimerTask mTimerTask;// 任务

    /**
     * 自定义构造函数
     *
     * @param context 上下文信息
     */
    public ApplicationHandler(Context context) {
        // Binding to the main looper makes handleMessage run on the UI thread, so toasts and
        // notifications can be shown whatever thread posts the message.
        super(context.getMainLooper());
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        logger.info("receive message:" + msg);
        // Codes not listed here fall to default and are only logged.
        switch (msg.what) {
            // Success cancels the pending timeout, so the 60 s task cannot later raise a failure
            // toast after this success toast.
            case 305:
                //机构刷新成功
                resetTimer();
                AndroidUtil.showShortToast(context, R.string.organ_refresh_success);
                break;

            case 306:
                // Failure, whether raised by the timer task or sent elsewhere, also clears the
                // timer so a later code 8 starts a fresh countdown.
                resetTimer();
                AndroidUtil.showShortToast(context, R.string.organ_refresh_failure);
                break;
            case 2://提示服务器返回的相关信息
                // msg.obj must be set here; its toString text is shown as is.
                AndroidUtil.showShortToast(context, msg.obj.toString());
                break;

            case 106://登陆失败
                handleLoginFailure(msg);
                break;
            case 8://启动机构刷新超时计时，60s 后提示刷新失败
                initTimer();
                break;

            case 549://通知新邮件
                // New mail both rings or vibrates and posts a notification; unlike 550 there is no
                // foreground check.
                notifyNewMsg();
                NewMsgNoticer.getInstance().notifyNewMail(context,
                        (BaseChat) msg.obj);
                break;
            case 550:
                // An arg1 of 1 asks for sound and vibration; any other value posts only the
                // notification.
                if (msg.arg1 == 1) { //震动和声音的通知
                    notifyNewMsg();
                }
                //判断当前的客户端是否运行在前台，如果不是才发送通知栏的通知
                if (!ZzyUtil.isClientRunTop(context)) {
                    ZzyUtil.printMessage("发送通知。。。");
                    // msg.obj must be a BaseChat for this cast to succeed.
                    BaseChat basechat = (BaseChat) msg.obj;
                    String title = "";
                    // Type codes 4, 13, 6, 18 and 17 get fixed titles; any other type uses the
                    // name of the person whose id is lastPersonInfo in PersonCache, or an empty
                    // title when that person is not cached.
                    if (basechat.type == 4) {
                        title = "系统消息";
                    } else if (basechat.type == 13) {
                        title = "验证消息";
                    } else if (basechat.type == 6) {
                        title = "我的电脑";
                    } else if (basechat.type == 18) {
                        title = "电子公告";
                    }else if (basechat.type == 17) {
                        title = "OA消息";
                    } else {
                        title = (PersonCache.getPersonById(basechat.lastPersonInfo) != null)
                                ? PersonCache.getPersonById(basechat.lastPersonInfo).name : "";
                    }
                    // The body text travels in the message's Bundle under BUNDLE_NOTIFY_NEW_MSG,
                    // not in obj.
                    String content = msg.getData().getString(GlobalConstant.BUNDLE_NOTIFY_NEW_MSG);
                    NewMsgNoticer.getInstance().notificationNewMess(context, basechat, title, content);
                }
                break;
            case 551://仅震动和声音的通知
                notifyNewMsg();
                break;
            default:
                break;
        }
        logger.info("end handleMessage");
    }

    /**
     * 启动超时器
     */
    private void initTimer() {
        // Cancels any earlier countdown first, so a repeated code 8 restarts the 60 s window
        // instead of stacking tasks; it also leaves both fields null, so the checks below always
        // build a new Timer and task, which matters because a cancelled Timer cannot schedule
        // again.
        resetTimer();
        if (null == mTimer)
            mTimer = new Timer();
        if (null == mTimerTask) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own background thread: clears the refresh flag and
                    // reports failure as code 306 with arg1 0.
                    GlobalData.IS_FRESH_DATA = false;
                    sendShowMessage(306, 0);
                }
            };
        }
        // One-shot delay of 60000 ms, i.e. 60 s.
        mTimer.schedule(mTimerTask, 60000);
    }

    /**
     * 重置超时器
     */
    private void resetTimer() {
        if (null != mTimer) {
            // cancel discards the pending task and makes this Timer unusable, which is why the
            // field is dropped.
            mTimer.cancel();
            mTimer = null;
        }
        if (null != mTimerTask) {
            mTimerTask = null;
        }
    }

    /**
     * 向应用程序发送消息
     *
     * @param what 消息类型
     * @param arg1 整型参数
     */
    private void sendShowMessage(int what, int arg1) {
        // Prefers the Application reached through appContext, falling back to globalContext cast
        // directly.
        CrashApplication app = null;
        if (GlobalData.appContext != null) {
            app = (CrashApplication) GlobalData.appContext
                    .getApplication();
        } else if (GlobalData.globalContext != null) {
            app = (CrashApplication) GlobalData.globalContext;
        }

        // Only what and arg1 are set; obj stays null.
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        app.sendMessage(msg);
    }

    /**
     * 通知新邮件到来
     */
    private void notifyNewMsg() {
        // 响铃
        if (SystemSetting.getInstance().isRingRemind) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
            // Rings only when the system stream volume is nonzero, so a muted system stream stays
            // quiet even with ringing enabled.
            if (currentVolume != 0) {
                playRing();
            }
        }

        // 震动
        if (SystemSetting.getInstance().isVibrateRemind) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int currValue = am.getRingerMode();
            // Vibration is skipped only in silent mode; vibrate and normal modes both vibrate.
            if (currValue != AudioManager.RINGER_MODE_SILENT) {
                vibrate();
            }
        }
    }

    /**
     * 震动
     */
    private void vibrate() {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Android reads this as alternating off/on durations in ms: wait 500, vibrate 250, wait
        // 500, vibrate 150, wait 500, about 1.9 s in all; repeat index -1 plays it once.
        long[] pattern = {500, 250, 500, 150, 500};
        v.vibrate(pattern, -1);
    }

    /**
     * 播放响铃
     */
    private void playRing() {
        // Each ring creates a new player. The completion listener releases the player that
        // finished and clears the field only if it still holds that player.
        player = new MediaPlayer();
        AssetFileDescriptor afd;
        try {
            // The asset sits inside the APK, so the player needs the descriptor's start offset and
            // length rather than the whole file.
            afd = context.getAssets().openFd("msg.mp3");
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            afd.close();
            player.setLooping(false);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    if (player == mp) {
                        player = null;
                    }
                }
            });
            // prepare is synchronous; any failure here or while opening the asset is caught and
            // only printed, so no ring plays.
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理登陆失败
     *
     * @param msg 登陆失败消息，arg1 为错误码
     */
    private void handleLoginFailure(Message msg) {
        logger.info("msg.arg1:" + msg.arg1);
        // Several codes share a text (0 and 2, 6 and 7, 10, 101 and 102); -3 shows a picture
        // toast, 8 starts an update check instead of a toast, and unlisted codes show nothing.
        switch (msg.arg1) {
            case -4:
                AndroidUtil.showShortToast(context, R.string.login_failure);
                break;
            case 0:
            case 2:
                AndroidUtil.showShortToast(context, R.string.account_or_pass_wrong);
                break;
            case 3:
                AndroidUtil.showShortToast(context, R.string.account_is_forbitten);
                break;
            case 12:
                AndroidUtil.showShortToast(context, R.string.offline_login_cue);
                break;
            case -3:
                ZzyToast.showPicToast(context, R.string.fail_to_connect,R.drawable.toast_fail);
                break;
            case -1:
                AndroidUtil.showShortToast(context, R.string.get_serverinfo_fail);
                break;
            case -2:
                AndroidUtil.showShortToast(context, R.string.connect_server_fail);
                break;
            case 6:
            case 7:
                AndroidUtil.showShortToast(context, R.string.account_is_limited);
                break;
            case 8:
                if (GlobalData.appContext != null) {
                    GlobalData.appContext.checkUpdate(false, true);
                }
                break;
            case 9:
                AndroidUtil.showShortToast(context, R.string.account_is_forbitten_in_mobile);
                break;
            case 10:
                AndroidUtil.showShortToast(context, R.string.qroute_error_1);
                break;
            case 101:
            case 102:
                AndroidUtil.showShortToast(context, R.string.qroute_error_1);
                break;
            case 103:
                AndroidUtil.showShortToast(context, R.string.qroute_error_3);
                break;
            case 104:
                AndroidUtil.showShortToast(context, R.string.qroute_error_4);
                break;
            case 105:
                AndroidUtil.showShortToast(context, R.string.qroute_organ_not_exist);
                break;
            case 106:
                AndroidUtil.showShortToast(context, R.string.account_is_disabled);
                break;
            default:
                break;
        }
    }
}
