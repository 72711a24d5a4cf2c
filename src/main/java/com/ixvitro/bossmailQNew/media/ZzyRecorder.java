/*
 * Records microphone audio to an AMR file named from the account's person id and a timestamp in
 * seconds. resetPath chooses a new file and builds the recorder. start prepares and starts the
 * recorder, arms a one-shot 65-second timer for the moto listener and, if the screen-off timeout
 * is one minute or less, raises it to two minutes. stop undoes all of this, while release only
 * stops and frees the recorder. The amplitude methods return a scaled level and a smoothed version
 * of it.
 */
package com.ixvitro.bossmailQNew.media;

import android.media.MediaRecorder;
import android.util.Log;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音
 */
public class ZzyRecorder {
	
	private String path;
	/**
	 * Seconds since the epoch, shared between the file name and the getter.
	 */
	private long fileNameTime;
	//设置系统录制锁屏时间为2分钟
	public static final int SET_SCREEN_LOCK_TIME = 2 * 60 * 1000; 
	//设置最小的系统的录制锁屏时间为1分钟
	public final static int MIN_SCREEN_LOCK_TIME = 1 * 60 * 1000;
	//系统的录制锁屏时间默认
	private int systemScreenLockTime = 0;
	//发送录音文件的最小录音时间
	public static final int MIN_RECORD_TIME = 1500;
	/**
	 * Passed to setMaxDuration. On reaching 60500 ms, MediaRecorder reports through the
	 * OnInfoListener set in init.
	 */
	public static final int MAX_DURATION = 60 * 1000 + 500;// 设置系统最大录音时长
	/**
	 * The timer fires at 65000 ms, after the recorder's own limit, as a second signal.
	 */
	public static final int MAX_DURATION_FOR_MOTO = 65 * 1000;//1分钟05秒钟
	private Timer timer;
	//录音机
	private MediaRecorder recorder;
	//录音文件的后缀
	public static String FORMAT_END=".amr";
	//判断是否在录制
	private boolean isRecording=false;
	private MediaRecorder.OnInfoListener listener;
	private IZzyRecordInfoListener motoListener;
	// Moniter audio amplitude
	private double mEMA = 0.0;
	/**
	 * Weight given to the newest sample in the moving average.
	 */
	static final private double EMA_FILTER = 0.6;
	
	public void resetPath(MediaRecorder.OnInfoListener listener){
		fileNameTime = System.currentTimeMillis() / 1000;
		// For person id 42 at time 1000 the name ends in 42_1000.amr.
		path=DataUtil.mkDirs("audio")+"/"+GlobalData.currentAccount.person.personId+"_"+fileNameTime+FORMAT_END;
		this.listener=listener;
		try {
			// If configuration throws, the error is printed and the method returns without
			// logging. The new path is kept.
			init();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return;
		}	
		ZzyUtil.printMessage("record path:"+path);
	}
	
	public void start() throws IOException{
		// A recorder is built if none exists, for example after stop or release.
		if(recorder==null){
			try {
				init();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return;
			}
		}
		
		//判断是否在录音如果正在在录音不会在进行操作
		if (isRecording) {
			return;
		}
		
		Log.i("recorder", "start recorder...");
		
		// Each start creates a new Timer, and stop cancels it.
		timer = new Timer();
        TimerTask timerTask = new TimerTask(){ 
            public void run() { 
            	//到时仍在录制则通知监听
            	if (recorder != null && isRecording() && motoListener != null) {
            		motoListener.onInfo();
            	}
            } 	
        }; 
        timer.schedule(timerTask ,MAX_DURATION_FOR_MOTO);
		
		int screenOffTime = ZzyUtil.getSCREEN_OFF_TIMEOUT(GlobalData.globalContext);
		//设置系统的录制锁屏时间
		if (screenOffTime <= MIN_SCREEN_LOCK_TIME) {
			ZzyUtil.setSCREEN_OFF_TIMEOUT(GlobalData.globalContext, SET_SCREEN_LOCK_TIME);
			systemScreenLockTime = screenOffTime;
		}

		recorder.prepare();
		//设置正在录音为true状态
		isRecording = true;
		recorder.start();
	}
	
	public void stop(){
		if(recorder!=null){
			ZzyUtil.printMessage("record:stop recorder...");
			//只有录制开始后才进行停止
			if (isRecording) {
				try{
					recorder.stop();
				}catch(Exception e){
					e.printStackTrace();
				}
				ZzyUtil.printMessage("record:is stopped");
			}
			recorder.release();
			recorder = null;
			ZzyUtil.printMessage("record:is release");
		}
		//将录制状态设置为false
		isRecording = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// The saved timeout is restored and cleared so a later stop does not restore it again.
		if (systemScreenLockTime > 0) {
			ZzyUtil.printMessage("record:set system lock time..."+systemScreenLockTime);
			ZzyUtil.setSCREEN_OFF_TIMEOUT(GlobalData.globalContext, systemScreenLockTime);
			systemScreenLockTime = 0;
		}
	}
	
	/**
	 * Unlike stop, this leaves the timer and the screen-off timeout as they are.
	 */
	public void release() {
		if (null == recorder) {
			return;
		}
		try {
			if (isRecording) {
				recorder.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			isRecording = false;
			recorder.release();
			recorder = null;
		}
	}
	
	public boolean isRecording(){
		return isRecording;
	}
	
	public String getPath(){
		return path;
	}
	
	public long getFileNameTime() {
		return fileNameTime;
	}

	public void setListener(MediaRecorder.OnInfoListener listener) {
		this.listener = listener;
	}

	//对监听进行设置
	public void setMotoListener(IZzyRecordInfoListener motoListener) {
		this.motoListener = motoListener;
	}

	/**
	 * Setters follow the order MediaRecorder requires: source, then format, then encoder, then
	 * output file.
	 */
	private void init()throws IllegalArgumentException {
		recorder=new MediaRecorder();
		recorder.setOnInfoListener(listener);
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioChannels(1);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.setMaxDuration(MAX_DURATION);
	}
	
	public double getAmplitude() {
		try {
			if (recorder != null)
				return (recorder.getMaxAmplitude() / 2700.0);
			else
				return 0;

		} catch (Exception e) {
			return 0;
		}
	}

	//对声音的高低进行一个过滤
	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		// From mEMA 0 with amp 1.0 the value becomes 0.6, and a second 1.0 gives 0.6 + 0.4 × 0.6 =
		// 0.84.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}
	
}
