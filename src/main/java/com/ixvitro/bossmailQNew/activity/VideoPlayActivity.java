/*
 * Plays back a recorded video with a thumbnail and a play button, and returns the user's decision
 * to the caller as a result. The MediaPlayer is built in surfaceCreated and released in
 * surfaceDestroyed, so it exists only while the surface does. startPlay and stopPlay switch
 * between playing and paused, and they enable the whole video area as the pause target only while
 * playing. Send returns state 1 with the file's path; cancel and re-record first delete the file
 * after a confirmation dialog, then return state 2 or 0. With mode 3 the bottom bar is hidden and
 * a forward button opens AddChatRepostMemberActivity, whose selection becomes this activity's
 * result.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore.Images.Thumbnails;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.util.DataUtil;

import java.io.File;

/**
 * 播放视频
 * 
 */
public class VideoPlayActivity extends CoreActivity implements SurfaceHolder.Callback {

    /**
     * Values for the "state" result extra; the recording screen closes on any non-zero state, and
     * re-record sends 0 instead.
     */
    public static final int VIDEO_TO_SEND = 1;
    public static final int VIDEO_TO_CANCEL = 2;
    /**
     * Value of the "mode" extra, not a result state.
     */
    public static final int VIDEO_FILE_PREVIEW = 3;
    /**
     * Request code for the member picker opened by the forward button.
     */
    public static final int TO_REPOST_VIDEO = 0x4;

    private RelativeLayout titleLayout;
    private LinearLayout bottomBtnLayout;
    private Button backBtn;
    private ImageView rightBtn;
    private Button recordBtn;
    private Button sendBtn;
    private Button moreBtn;
    private TextView videoSizeTv;
    private ImageView startPlayBtn;
    private SurfaceView playSurfaceView;
    private RelativeLayout playVideoLayout;
    private ImageView videoPreviewImage;

    private Bitmap videoPreviewBitmap;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder playSurfaceHolder;

    /**
     * Must arrive non-null in the extra, since new File(path) throws NullPointerException on null.
     */
    private String path = "";
    /**
     * Duration text formatted by the recording screen, for example "0:07".
     */
    private String recordTimeStr = "0:00";
    private long videoSize;
    private File file;

    private ZzyDialog quitSaveDialog;
    private ZzyDialog rerecordDialog;
    /**
     * 0 when the extra is absent; VIDEO_FILE_PREVIEW switches the screen to forwarding.
     */
    private int mode; // 如果是文件预览视频，显示转发按钮

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 

        setContentView(R.layout.video_play_layout);

        // The extras are read before initViews, which depends on mode and file.
        path = getIntent().getStringExtra("path");
        recordTimeStr = getIntent().getStringExtra("recordTimeStr"); // 录制的视频时常
        mode = getIntent().getIntExtra("mode", 0);

        file = new File(path);

        initViews();
        initListener();

    }

    private void initViews() {
        titleLayout = (RelativeLayout) this.findViewById(R.id.videotitleBarLayout);
        backBtn = (Button) this.findViewById(R.id.videoLeftBtn);
        rightBtn = (ImageView) this.findViewById(R.id.videoRightBtn);
        recordBtn = (Button) this.findViewById(R.id.videorecord);
        sendBtn = (Button) this.findViewById(R.id.videosend);
        moreBtn = (Button) this.findViewById(R.id.videoRightmoreBtn);
        videoSizeTv = (TextView) this.findViewById(R.id.videorecord_size);
        startPlayBtn = (ImageView) this.findViewById(R.id.startplaybtn);
        videoPreviewImage = (ImageView) this.findViewById(R.id.video_preview_image);
        playSurfaceView = (SurfaceView) this.findViewById(R.id.playvideo_surface);
        playVideoLayout = (RelativeLayout) this.findViewById(R.id.playvideo_layout);
        bottomBtnLayout = (LinearLayout) this.findViewById(R.id.videoBottomLayout);
        // In preview mode the bar is hidden and the forward button shown in its place.
        if (mode == VIDEO_FILE_PREVIEW) {
            bottomBtnLayout.setVisibility(View.INVISIBLE);
            moreBtn.setVisibility(View.VISIBLE);
        }
        rightBtn.setVisibility(View.GONE);

        playSurfaceHolder = playSurfaceView.getHolder();
        // Registering the callback leads to surfaceCreated, where the player is built.
        playSurfaceHolder.addCallback(this);
        // 设置surfaceView分辨率
        playSurfaceHolder.setFixedSize(720, 480);
        playSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // 让屏幕常量此界面不进入锁屏
        playSurfaceHolder.setKeepScreenOn(true);

        // 视频大小及时长
        videoSize = file.length();
        // Shows the size text followed by the duration, e.g. the size string, a space and "0:07";
        // File.length gives 0 for a missing file.
        videoSizeTv.setText(DataUtil.getShowFileSizeString(videoSize) + " " + recordTimeStr);
        initSkin();
    }

    private void initListener() {
        PlayClickListener pl = new PlayClickListener();
        backBtn.setOnClickListener(pl);
        recordBtn.setOnClickListener(pl);
        sendBtn.setOnClickListener(pl);
        startPlayBtn.setOnClickListener(pl);
        playVideoLayout.setOnClickListener(pl);
        moreBtn.setOnClickListener(pl);

        // Disabled until playback starts, so tapping the video area pauses only while playing.
        playVideoLayout.setEnabled(false);
    }

    /**
     * Runs from surfaceCreated because setDisplay needs a live surface. prepare blocks until the
     * file is read. If it throws, the player is released and the play button is hidden.
     */
    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        // After the end of playback the player rewinds and the screen returns to the same idle
        // state as after prepare: thumbnail, play button on top, and the pause area disabled.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // 播放完毕重置，出现播放图标
                if (mediaPlayer != null)
                    mediaPlayer.seekTo(0);
                videoPreviewImage.setVisibility(View.VISIBLE);
                // 添加视频预览图
                videoPreviewBitmap = ThumbnailUtils.createVideoThumbnail(path,
                        Thumbnails.MINI_KIND);
                // A failure to show the thumbnail hides the image view instead of failing the
                // callback.
                try {
                    videoPreviewImage.setImageBitmap(videoPreviewBitmap);
                } catch (Exception e) {
                    videoPreviewImage.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
                playVideoLayout.setEnabled(false);
                startPlayBtn.setVisibility(View.VISIBLE);
                startPlayBtn.bringToFront();
            }
        });

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The display is bound before prepare, which is why this runs only once the surface
        // exists.
        mediaPlayer.setDisplay(playSurfaceView.getHolder());
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();

            // 添加视频预览图
            videoPreviewImage.setVisibility(View.VISIBLE);
            videoPreviewBitmap = ThumbnailUtils.createVideoThumbnail(path,
                    Thumbnails.MINI_KIND);
            try {
                videoPreviewImage.setImageBitmap(videoPreviewBitmap);
            } catch (Exception e) {
                videoPreviewImage.setVisibility(View.INVISIBLE);
                e.printStackTrace();
            }

            // Positions the prepared player at the start, so the first start plays from the
            // beginning.
            mediaPlayer.seekTo(0);
        } catch (Exception e) {
            // Any failure from setDataSource, prepare or the thumbnail ends here; startPlay and
            // stopPlay then see a null player and skip it.
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            playVideoLayout.setEnabled(false);
            startPlayBtn.setVisibility(View.INVISIBLE);
            return;
        }
        // On success the screen waits with the play button on top and the pause area disabled.
        playVideoLayout.setEnabled(false);
        startPlayBtn.setVisibility(View.VISIBLE);
        startPlayBtn.bringToFront();

    }

    private class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.videoLeftBtn:
                showCancelDialog();
                break;
            case R.id.videorecord:
                showRerecordDialog();
                break;
            case R.id.startplaybtn:
                startPlay();
                break;
            // The video area is clickable only while playing, so this tap pauses.
            case R.id.playvideo_layout:
                stopPlay();
                break;
            case R.id.videosend:
                // Returns the absolute path with state 1; the file is kept for the caller.
                Intent i = new Intent();
                i.putExtra("path", file.getAbsolutePath());
                i.putExtra("state", VIDEO_TO_SEND);
                VideoPlayActivity.this.setResult(RESULT_OK, i);
                GlobalData.isUseBackCamera = false; // 发送或取消时，可以重新设置回后置摄像头
                VideoPlayActivity.this.finish();
                break;
            case R.id.videoRightmoreBtn:
                // Forwards the previewed video as a file; onActivityResult passes the choice on.
                GlobalData.IS_NEED_GROUP_CHECK = false;
                Intent repostIntent = new Intent(VideoPlayActivity.this, AddChatRepostMemberActivity.class);
                // The current account's own entry is checked and locked before the picker opens.
                GlobalData.currentAccount.person.setCheck(true);
                GlobalData.currentAccount.person.setEnable(false);
                repostIntent.putExtra("content", file.getAbsolutePath());
                repostIntent.putExtra("style", 3);
                VideoPlayActivity.this.startActivityForResult(repostIntent, TO_REPOST_VIDEO);
                break;
            default:
                break;
            }
        }
    }

    /**
     * 点取消按钮，提示是否放弃视频
     */
    private void showCancelDialog() {
        // Built once and reused on later taps.
        if (quitSaveDialog == null) {
            quitSaveDialog = new ZzyDialog(this);
            quitSaveDialog.setContentText(R.string.video_quit_if_cancel);
            quitSaveDialog.setConfirmText(R.string.confirm);
            quitSaveDialog.setTitleText("");
            quitSaveDialog.setContentTwoText("");

            quitSaveDialog.setConfirmBtnListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    quitSaveDialog.dismiss();
                    // 点确定放弃之前录制的视频文件
                    if (file.exists()) {
                        file.delete();
                    }

                    GlobalData.isUseBackCamera = false; // 发送或取消时，可以重新设置回后置摄像头
                    Intent i = new Intent();
                    i.putExtra("path", path);
                    // VideoMessageActivity copies this non-zero state into its own result and
                    // closes.
                    i.putExtra("state", VIDEO_TO_CANCEL);
                    VideoPlayActivity.this.setResult(RESULT_OK, i);
                    VideoPlayActivity.this.finish();
                }

            });
        }
        quitSaveDialog.show();
    }

    /**
     * Works like showCancelDialog but returns state 0 and leaves the global camera flag alone;
     * state 0 keeps the recording screen open for another take.
     */
    private void showRerecordDialog() {
        if (rerecordDialog == null) {
            rerecordDialog = new ZzyDialog(this);
            rerecordDialog.setContentText(R.string.video_quit_if_retake);
            rerecordDialog.setConfirmText(R.string.confirm);
            rerecordDialog.setTitleText("");
            rerecordDialog.setContentTwoText("");

            rerecordDialog.setConfirmBtnListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    rerecordDialog.dismiss();
                    // 点确定放弃之前录制的视频文件
                    if (file.exists()) {
                        file.delete();
                    }
                    // State 0 leaves the recording screen's sendstate at 0, so that screen does
                    // not close itself.
                    Intent i = new Intent();
                    i.putExtra("path", path);
                    i.putExtra("state", 0);
                    VideoPlayActivity.this.setResult(RESULT_OK, i);
                    VideoPlayActivity.this.finish();
                }

            });
        }
        rerecordDialog.show();
    }

    private void initSkin() {
        titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
        recordBtn.setBackgroundResource(skinManager.getiSkin().getZxingLightOnBtnBg());
        sendBtn.setBackgroundResource(skinManager.getiSkin().getZxingLightOnBtnBg());
        bottomBtnLayout.setBackgroundColor(skinManager.getiSkin().getZxingBottombarBg());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case TO_REPOST_VIDEO:
                // With a selection, the picker's content, style and chat id (0L when absent) are
                // passed on and this screen closes; the caller receives "return_select_person"
                // instead of a "state".
                if (intent != null && intent.getBooleanExtra("return_select_person", false)) {
                    Intent videoIntent = new Intent();
                    videoIntent.putExtra("return_select_person", true);
                    videoIntent.putExtra("content", intent.getStringExtra("content"));
                    videoIntent.putExtra("style", intent.getIntExtra("style", 0));
                    videoIntent.putExtra("repostChatId", intent.getLongExtra("repostChatId", 0L));
                    this.setResult(RESULT_OK, videoIntent);
                    this.finish();
                } else {
                    // An OK result without a selection only clears the cached check count.
                    PersonCache.clearCheckCount();
                }
                break;
            default:
                break;
            }

        }
    }

    /**
     * The thumbnail and play button are hidden even when there is no player, and the video area
     * becomes the pause target.
     */
    private void startPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        videoPreviewImage.setVisibility(View.INVISIBLE);
        startPlayBtn.setVisibility(View.INVISIBLE);
        playVideoLayout.setEnabled(true);
    }

    /**
     * pause keeps the position, so the next startPlay continues from there.
     */
    private void stopPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        playVideoLayout.setEnabled(false);
        startPlayBtn.setVisibility(View.VISIBLE);
        startPlayBtn.bringToFront();
    }

    /**
     * When surfaceDestroyed has already released and nulled the player, only the surface
     * references are dropped.
     */
    private void stopAll() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        playSurfaceView = null;
        playSurfaceHolder = null;
        mediaPlayer = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        playSurfaceHolder = holder;
        initPlayer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        playSurfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onRestoreInstanceState runs after onCreate, so doOnCreate still reads path from the
        // intent extras.
        outState.putString("path", path);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        path = savedInstanceState.getString("path");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves directly; it asks whether to discard the file.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击返回键退出界面
            // 弹出确认框
            showCancelDialog();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The player is released and the last thumbnail bitmap recycled after the base class has
        // finished its own teardown.
        super.onDestroy();
        stopAll();
        if (videoPreviewBitmap != null && !videoPreviewBitmap.isRecycled()) {
            videoPreviewBitmap.recycle();
            videoPreviewBitmap = null;
        }
    }

}
