/*
 * Shows the recording volume: while the recorder reports it is recording, a background thread
 * samples the amplitude every 250 ms. It maps each sample to one of six levels and posts that
 * level to a Handler, which sets the matching animation frame on the image view. Thread.start may
 * run only once per thread, and start reuses the same thread object, so each listener supports one
 * start.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.media.ZzyRecorder;

/**
 * 对录音时音量进行监听
 */
public class RecorderStateListener {
    private ImageView imageAnim;
    private myThread mthread;
    private ZzyRecorder recorder;
    private int decibel;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the listener, so it
     * must be built on the UI thread for setImageResource to be allowed.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    imageAnim.setImageResource(R.drawable.chat_recording_anim_1);
                    break;
                case 1:
                    imageAnim.setImageResource(R.drawable.chat_recording_anim_2);
                    break;
                case 2:
                    imageAnim.setImageResource(R.drawable.chat_recording_anim_3);
                    break;
                case 3:
                    imageAnim.setImageResource(R.drawable.chat_recording_anim_4);
                    break;
                case 4:
                    imageAnim.setImageResource(R.drawable.chat_recording_anim_5);
                    break;
                case 5:
                    imageAnim.setImageResource(R.drawable.chat_recording_anim_6);
                    break;
            }
        }
    };

    public RecorderStateListener(ImageView imageView, ZzyRecorder r) {
        super();
        imageAnim = imageView;
        recorder = r;
    }

    public void start() {
        if (mthread == null) {
            mthread = new myThread();
        }
        mthread.start();
    }

    private class myThread extends Thread {
        public void run() {
            // Recording is checked before each sample, so the loop ends within one sleep after
            // recording stops and the last frame stays on screen.
            while (recorder.isRecording()) {
                // The amplitude is cut to an int and mapped: 0 to level 0, 1–2 to 1, 3–4 to 2, 5–6
                // to 3, 7–9 to 4, and anything else, including negatives, to 5. For example, 6.8
                // becomes 6, which is level 3 and shows anim_4.
                decibel = (int) recorder.getAmplitudeEMA();
                Message msg;
                if (decibel == 0) {
                    msg = new Message();
                    msg.what = 0;
                    myHandler.sendMessage(msg);
                } else if (decibel > 0 && decibel < 3) {
                    msg = new Message();
                    msg.what = 1;
                    myHandler.sendMessage(msg);
                } else if (decibel >= 3 && decibel < 5) {
                    msg = new Message();
                    msg.what = 2;
                    myHandler.sendMessage(msg);
                } else if (decibel >= 5 && decibel < 7) {
                    msg = new Message();
                    msg.what = 3;
                    myHandler.sendMessage(msg);
                } else if (decibel >= 7 && decibel < 10) {
                    msg = new Message();
                    msg.what = 4;
                    myHandler.sendMessage(msg);
                } else {
                    msg = new Message();
                    msg.what = 5;
                    myHandler.sendMessage(msg);
                }

                try {
                    // About four frame updates a second. An interrupt is only printed, and the
                    // loop goes on while recording continues.
                    sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
