/*
 * Drives camera preview and MP4 recording for VideoMessageActivity on a given SurfaceView, and
 * watches for the screen turning off. The constructor registers the surface callback and a screen
 * broadcast receiver and sets the state to previewing. surfaceCreated then opens the camera
 * through startPreview and initCamera, which retries a failed open every 100 ms. startRecorder
 * hands the unlocked camera to a MediaRecorder and moves the state to recording, while stopRecord
 * and stopAll release the recorder and the camera. The flags set by screen-off and surface
 * destruction are exposed through getters and setters, and screen-off during recording also sends
 * message 2 to the handler.
 */
package com.ixvitro.bossmailQNew.media;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixvitro.bossmailQNew.activity.VideoMessageActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.DataUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Serves as the SurfaceHolder callback for its own surface and as the receiver for screen on and
 * off broadcasts.
 */
@SuppressWarnings("deprecation")
public class ZzyVideo  extends BroadcastReceiver implements  SurfaceHolder.Callback{

	// 打印日志
	private static final Logger logger = Logger.getLogger("");

	// 文件路径
	private String path = "";
	// 初始状态
	public final static int CAMERA_INIT = -1;
	// 正在预览
	public final static int CAMERA_PREVIEWDISPLAY = 0;
	// 录像中
	public final static int CAMERA_RECORDING = 1;
	// 录像结束
	public final static int CAMERA_RECORDINGFINISH = 2;
	// 录像标志
	private int cameraState = CAMERA_INIT;
	// 界面是否销毁
	private boolean isDestoryed = false;
	// 摄像头
	private Camera camera;
	//录像机
	private MediaRecorder recorder;
	//SurfaceView
	private SurfaceView recordSurfaceView;
	private SurfaceHolder recordSurfaceHolder;
	/**
	 * Preview and video size. It starts at 320x240, may be replaced by the camera's reported
	 * preview size, and is swapped when a recorder start fails.
	 */
	private int height;
	private int width;
	//前后摄像头的判断
	private boolean isFrontCamera;
	//录像机是否需要停止
	private boolean isNeedStopRecord = false;
	//设置是否跳转Activity
	private boolean isJumpActivity = false;
	//是否需要跳转Activity
	private boolean isNeedToJump = false; 
	//屏幕是否已经被锁住
	private boolean isScreenLocked = false; 
	//是否已经注册广播
	private boolean isRegisterReceiver = false;
	//预览是否失败
	private boolean isStartPreviewFailed = false;
	/**
	 * When false, a failed startPreview is not retried.
	 */
	private boolean isNeedPreview = true;
	
	private VideoMessageActivity context;
	private Handler handler;
	/**
	 * One retry counter shared by camera opening and recorder starting. Each success resets it to
	 * 0.
	 */
	private int count = 0;
	
	public ZzyVideo(VideoMessageActivity context, SurfaceView recordSurfaceView, boolean isFrontCamera, Handler handler, int isNeedPreview) {
		this.recordSurfaceView = recordSurfaceView;
		this.isFrontCamera = isFrontCamera;
		this.context = context;
		this.handler = handler;
		// Any nonzero argument turns preview retries off, while 0 keeps them on.
		if(isNeedPreview != 0) {
			this.isNeedPreview = false;
		}
		recordSurfaceHolder = recordSurfaceView.getHolder();
		recordSurfaceHolder.addCallback(this);
		// Push buffers is the surface type older Android versions need for camera preview.
		recordSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Set to previewing so that surfaceCreated will start the preview.
		cameraState = CAMERA_PREVIEWDISPLAY;
		
		//注册广播
		registerScreenActionReceiver();
	}
	
	public int getCameraState() {
		return cameraState;
	}

	public void setCameraState(int cameraState) {
		this.cameraState = cameraState;
	}

	public boolean getIsDestoryed() {
		return isDestoryed;
	}
	
	public void setIsDestoryed(boolean isDestoryed) {
		this.isDestoryed = isDestoryed;
	}
	
	public boolean getIsNeedStopRecord() {
		return isNeedStopRecord;
	}

	public void setIsNeedStopRecord(boolean isNeedStopRecord) {
		this.isNeedStopRecord = isNeedStopRecord;
	}
	
	public boolean getIsJump() {
		return isJumpActivity;
	}
	
	public void setIsJump(boolean isJumpActivity) {
		this.isJumpActivity = isJumpActivity;
	}
	
	public boolean getIsStartPreviewFailed() {
		return isStartPreviewFailed;
	}
	
	public void setIsStartPreviewFailed(boolean isStartPreviewFailed) {
		this.isStartPreviewFailed = isStartPreviewFailed;
	}
	
	public boolean getIsNeedToJump() {
		return isNeedToJump;
	}
	
	public void setIsNeedToJump(boolean isNeedToJump) {
		this.isNeedToJump = isNeedToJump;
	}
	
	public boolean getIsScreenLocked() {
		return isScreenLocked;
	}
	
	public void setIsScreenLocked(boolean isScreenLocked) {
		this.isScreenLocked = isScreenLocked;
	}
	
	public boolean getIsFrontCamera() {
		return isFrontCamera;
	}

	//设置是不是前置摄像头
	public void setIsFrontCamera(boolean isFrontCamera) {
		// Releases the current camera and opens the other one. initCamera may override the flag.
		this.isFrontCamera = isFrontCamera;
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		startPreview();
	}

	public String getVideoPath() {
		return path;
	}
	
	//开始预览
	public void startPreview() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		initCamera();
	}
	
	//遍历前置摄像头
	private int FindFrontCamera() {
		// Returns the index of the first front-facing camera, or -1 if there is none.
		// Camera.open(-1) then throws inside initCamera, which leaves camera null and triggers the
		// retry.
		int cameraCount = 0;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras(); 
		for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
			Camera.getCameraInfo( camIdx, cameraInfo );
			if ( cameraInfo.facing ==  Camera.CameraInfo.CAMERA_FACING_FRONT  ) {
				return camIdx;
			}
		}
		logger.info("ZzyVideo.class...FindFrontCamera()...front camera is not find");
		return -1;
	}
	
	//遍历后置摄像头
	private int FindBackCamera() {
		int cameraCount = 0;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras(); // get cameras number

		for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
			Camera.getCameraInfo( camIdx, cameraInfo ); // get camerainfo
			if ( cameraInfo.facing ==  Camera.CameraInfo.CAMERA_FACING_BACK  ) {
				// 代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
				return camIdx;
			}
		}
		logger.info("ZzyVideo.class...FindBackCamera()...back camera is not find");
		return -1;
	}
	
	//打开摄像头并开始预览
	public void initCamera() {
		// 打开摄像头,添加异常处理，某些时候可能无法打开摄像头
		if (camera == null) {
			try {
				// The front camera is used only if the global back-camera flag is off and front
				// was requested. Otherwise the back camera is used and the flag is rewritten to
				// match.
				if(!GlobalData.isUseBackCamera && isFrontCamera){
					isFrontCamera = true;
					camera = Camera.open(FindFrontCamera());
				}else{
					isFrontCamera = false;
					camera = Camera.open(FindBackCamera());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/*
		 * 判断摄像头是否被占用
		 */
		if(camera == null){
			// Each retry raises count before trying again, so with count at 5 a further failure
			// finishes the activity. That gives six attempts over about 500 ms.
			if(count < 5){//最多尝试5次
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						count++;
						initCamera();
					}
				}, 100);
			}else{
				isNeedPreview = false;
				context.finish();
			}
			return;
		}else{
			// Resetting here lets later recorder retries start from zero.
			count = 0;
		}
		
		try {
			android.hardware.Camera.Parameters parameters = camera.getParameters();
			// Requests 320x240 at 20 fps. If setParameters rejects this, width and height take the
			// size the camera still reports, so the recorder later uses a size the camera accepts.
			height = 240;
			width = 320;
			parameters.setPreviewSize(width, height);
			parameters.setPreviewFrameRate(20);
			try {
				camera.setParameters(parameters);
			} catch (Exception e) {
				e.printStackTrace();
				Camera.Size size = camera.getParameters().getPreviewSize();
				width = size.width;
				height = size.height;
			}
			// Rotates the preview 90 degrees for portrait display.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(recordSurfaceHolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			camera.startPreview();
		} catch (Exception e) {
			// Preview start is tried twice more at 200 ms intervals. If both fail,
			// isStartPreviewFailed is set.
			if(isNeedPreview){
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try {
							camera.startPreview();
						} catch (Exception e) {
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									try {
										camera.startPreview();
									} catch (Exception e2) {
										isStartPreviewFailed = true;
									}
								}
							}, 200);
						}
					}
				}, 200);
			}
		}
	}
	
	//初始化录像机并开始录像
	public void startRecorder() {
		// Calling this while already recording does nothing.
		if (cameraState == CAMERA_RECORDING) {
			return;
		}else{
			try {
				if (recorder == null) {
					recorder = new MediaRecorder();
				} else {
					recorder.reset();
				}
				Date date = new Date();
				// The name has one-second resolution, so two recordings started in the same second
				// share a path.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				String nowTime = simpleDateFormat.format(date);
				
				path = DataUtil.mkDirs("other/video") + "/手机视频_" + nowTime +".mp4";
				// The preview must stop and the camera must be unlocked before setCamera, because
				// the recorder takes over the device.
				camera.stopPreview();  
				camera.unlock();//解锁，让录像机使用摄像头
				recorder.setCamera(camera);
				recorder.setPreviewDisplay(recordSurfaceHolder.getSurface());
				recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				// The C8800 model uses the low-quality CamcorderProfile instead of explicit
				// format, encoder, size and frame rate settings.
				if (!Build.MODEL.toString().equalsIgnoreCase("C8800")) {
					recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					recorder.setVideoSize(width, height);
					recorder.setVideoFrameRate(15);
				} else {
					recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
				}
				// Hint 90 for the back camera and 270 for the front, matching the portrait
				// preview.
				if (!isFrontCamera) {
					recorder.setOrientationHint(90);
				} else {
					recorder.setOrientationHint(270);
				}
				recorder.setOutputFile(path);
				recorder.prepare();
				try{
					recorder.start();
				}catch(Exception e){
					// 交换宽高后重试，最多3次
					int temp = width;
					width = height;
					height = temp;
					if (++count >= 3) {
						count = 0;
						context.finish();
						return;
					}
					startRecorder();
					return;
				}
			}catch(Exception e){
				// A setup failure resets the recorder, relocks the camera and restarts the
				// preview, so the user returns to preview and the state stays unchanged.
				e.printStackTrace();
				if (recorder != null) {
					recorder.reset();
				}
				if (camera != null) {
					try {
						camera.lock();
						camera.startPreview();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				return;
			}
			// Only a successful start clears the counter and enters the recording state.
			count = 0;
			cameraState = CAMERA_RECORDING;
		}
	}
	
	//停止录像
	public void stopRecord() {
		if (recorder != null) {
			try{
				// stop throws if no data has been recorded yet. That case is logged, and reset and
				// release still run.
				recorder.stop();  
			}catch(Exception e){
				logger.info("ZzyVideo...stopRecord IllegalStateException");
			}
			//每次调用MediaRecorder对象就必须调用一次reset（）方法，意味着要使用MediaRecorder对象必须要从初始状态进行配置
			recorder.reset();
			recorder.release();
			recorder = null;
			// The state becomes finished only if a recorder existed.
			cameraState = CAMERA_RECORDINGFINISH;
		}
		if(camera != null){
			// The camera is relocked to take it back from the recorder before releasing it.
			camera.lock();   // lock camera for later use 
			camera.release(); 
			camera = null;
		}
	}
	
	//释放摄像头
	public void stopAll() {
		// Drops the surface references and returns to the initial state, so a later surfaceCreated
		// does not start a preview.
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		if(camera != null){
			camera.lock();   // lock camera for later use 
			camera.release(); 
			camera = null;
		}
		recordSurfaceView = null;
		recordSurfaceHolder = null;
		cameraState = CAMERA_INIT;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {//打开摄像
		this.recordSurfaceHolder = holder;
		// Any camera still held is released before a new preview reopens it.
		if (camera != null) {
			camera.release();
			camera = null;
		}
		if (cameraState == CAMERA_PREVIEWDISPLAY) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.recordSurfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {//摧毁摄像
		isDestoryed = true;
		// If the surface goes away while recording or finished and a jump was requested, the
		// recording is marked to stop.
		if (cameraState != ZzyVideo.CAMERA_INIT && cameraState != ZzyVideo.CAMERA_PREVIEWDISPLAY && isNeedToJump) {
			isNeedStopRecord = true;
		}
		// Resources are kept when an activity jump is in progress. The receiver is always
		// unregistered.
		if(!isJumpActivity){
			stopAll();
		}
		unRegisterScreenActionReceiver();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at only the top task and ignores the broadcast while SmallDialogActivity is in
		// front.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		//顶层为SmallDialogActivity时不处理
		if(runningTaskInfos != null && runningTaskInfos.get(0).topActivity.toString().contains("SmallDialogActivity")){
			return;
		}
		// Only screen-off is handled, and only in the recording or finished state. Screen-on is
		// registered but ignored here.
		if (action.equals(Intent.ACTION_SCREEN_OFF)) {
			if (cameraState != ZzyVideo.CAMERA_INIT && cameraState != ZzyVideo.CAMERA_PREVIEWDISPLAY) {
				isNeedToJump = true;
				isNeedStopRecord = true;
				isScreenLocked = true;
				handler.sendEmptyMessage(2);
			}
		}
	}

	public void registerScreenActionReceiver() {
		// The flag prevents double registration and unregistering a receiver that is not
		// registered, which would throw.
		if(!isRegisterReceiver){
			isRegisterReceiver = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			context.registerReceiver(this, filter);
		}
	}

	public void unRegisterScreenActionReceiver() {
		if(isRegisterReceiver){
			isRegisterReceiver = false;
			context.unregisterReceiver(this);
		}
	}
	
}
