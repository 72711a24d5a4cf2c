/*
 * Scans barcodes from the live camera preview or from a gallery image, then routes the decoded
 * text to a PC-login step, a contact lookup, or a generic result screen. Camera scanning starts in
 * onResume or surfaceCreated through initCamera, which builds the CaptureActivityHandler; its
 * decodes arrive at handleDecode and then goResultParse. A picked image is recorded in
 * onActivityResult, and the next onResume decodes it on a background thread through
 * decode2DCodePic. Contact lookups come back through loadfindfriend, and both paths post to
 * ViewHandler so UI work runs on the main thread. The flags isHadResult, isChoosePic and
 * isGetPersonMsg coordinate these paths across lifecycle callbacks.
 */
package com.ixvitro.bossmailQNew.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.Zxing.ZxingModel;
import com.ixvitro.bossmailQNew.activity.Zxing.camera.CameraManager;
import com.ixvitro.bossmailQNew.activity.Zxing.decoding.BitmapLuminanceSource;
import com.ixvitro.bossmailQNew.activity.Zxing.decoding.CaptureActivityHandler;
import com.ixvitro.bossmailQNew.activity.Zxing.decoding.DecodeFormatManager;
import com.ixvitro.bossmailQNew.activity.Zxing.decoding.InactivityTimer;
import com.ixvitro.bossmailQNew.activity.Zxing.view.ViewfinderView;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendItem;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendMessageCallback;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendNotice;
import com.ixvitro.bossmailQNew.custom.ZzySingleDialog;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.socket.data.SMessageContactSelectMultipleTwo;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.FileTypeUtil;
import com.ixvitro.bossmailQNew.util.StringUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class ZxingCaptureActivity extends CoreActivity implements SurfaceHolder.Callback, FindFriendNotice.IFindFriend {
	
	/**
	 * Starting edge, in pixels, of the first size tried when shrinking a picked image for
	 * decoding.
	 */
	private static final int CHOOSE_PIC_COMPRESS_QRPIC_WIDTH = 200;
	/**
	 * Step added to the edge on each retry, so the tries run 200, 210, … 400.
	 */
	private static final int CHOOSE_PIC_COMPRESS_PER_ADD = 10;
	
	private static final int TO_CHOOSE_LOCAL_IMAGE = 1;
	
	/**
	 * The message codes below are handled by ViewHandler and share its switch with the
	 * GlobalConstant codes, so their values must not collide with those.
	 */
	private static final int DECODE_QRCODE_SUCCESS 			= 2;
	private static final int DECODE_QRCODE_NO_FOUND 		= 3;
	
	private static final int FIND_NO_PERSON 				= 4;
	private static final int FIND_ONE_PERSON 				= 5;
	private static final int FIND_MORE_PERSON 				= 6;
	/**
	 * Public so that code outside this class can post it to ViewHandler; on receipt a toast is
	 * shown and the activity finishes.
	 */
	public static final int SCAN_QRCODE_OVER_TIME 			= 7;
	
	private static final Set<ResultMetadataType> DISPLAYABLE_METADATA_TYPES = new HashSet<ResultMetadataType>(7);
	
	static {
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.ISSUE_NUMBER);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.SUGGESTED_PRICE);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.ERROR_CORRECTION_LEVEL);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.OTHER);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.BYTE_SEGMENTS);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.ORIENTATION);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.POSSIBLE_COUNTRY);
	}
	
	private enum Source {
		NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
	}

	/**
	 * Capture handler for the live preview; null while paused, and initCamera creates one only
	 * when this is null.
	 */
	private CaptureActivityHandler handler;
	private Result lastResult;
	/**
	 * Tracks whether the preview surface exists, so onResume can open the camera at once or wait
	 * for surfaceCreated.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private Source source;
	private InactivityTimer inactivityTimer;
	private String returnUrlTemplate;
	
	private TextView titleTv;
	private Button backBtn, rightBtn;
	
	private RelativeLayout titleLayout;
	private LinearLayout zxingBottomLayout;

	/**
	 * 扫描正中的视图框
	 */
	private ViewfinderView viewfinderView; 
	private Button chooseImageBtn, lightOnBtn;
	private Camera camera;
	private boolean isLightOn = false;
	
	/**
	 * Path of the image picked in the gallery, read by the background decode started in onResume.
	 */
	private String image_path 	= "";
	/**
	 * Set by onActivityResult and consumed by the following onResume, which starts the image
	 * decode instead of resetting the scan view.
	 */
	private boolean isChoosePic = false;
	/**
	 * Set when the picked file has no static-image suffix; surfaceCreated shows a notice and
	 * clears it.
	 */
	private boolean isNotPic	= false;
	/**
	 * True only while a server contact lookup is pending, so loadfindfriend ignores notices it did
	 * not ask for.
	 */
	private boolean isGetPersonMsg = false;
	
	/**
	 * True while a decoded result is being handled; blocks the scan-view reset in onResume and
	 * selects the flag passed to a new CaptureActivityHandler.
	 */
	private boolean isHadResult = false;
	
	private Dialog dialog;
	private ZzySingleDialog confirmDialog;
	private ZzySingleDialog getPersonFailedDialog;
	
	/**
	 * Replaced by the latest lookup list in loadfindfriend; FIND_ONE_PERSON reads its first entry.
	 */
	private List<FindFriendItem> results = new ArrayList<FindFriendItem>();;
	
	/**
	 * 是否查找好友
	**/
	private boolean isFindFriend 	= false;
	public static final String IS_TO_FINDFRIEND = "istofindfriend";
	
	private ViewHandler mHandler;
	private ZxingModel model;
	
	/**
	 * Views are bound before listeners and data are set up, because both use the bound views;
	 * registering with FindFriendNotice lets lookup replies reach loadfindfriend until onDestroy
	 * removes it.
	 */
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.zxing_scan);
		initView();
		initListener();
		initData();
		
		FindFriendNotice.getInstance().addIFindFriend(this);
	}
	
	private void initView() {
		viewfinderView 		= (ViewfinderView) findViewById(R.id.viewfinder_view);
		chooseImageBtn 		= (Button) findViewById(R.id.chooseImage);
		zxingBottomLayout 	= (LinearLayout) findViewById(R.id.zxingBottomLayout);
		lightOnBtn 			= (Button) findViewById(R.id.light_on);
		
		backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		
		titleTv.setText(R.string.zxing_scan);
		backBtn.setText(R.string.goback);
		chooseImageBtn.setText(R.string.zxing_choose_pic);
		lightOnBtn.setText(R.string.zxing_light_on);
		
		rightBtn.setVisibility(View.INVISIBLE);
		
		initSkin();
		// Keeps the screen on while scanning.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private void initListener() {
		btnOnClickListener onClickListener = new btnOnClickListener();
		backBtn.setOnClickListener(onClickListener);
		chooseImageBtn.setOnClickListener(onClickListener);
		lightOnBtn.setOnClickListener(onClickListener);
		zxingBottomLayout.setOnClickListener(onClickListener);
	}
	
	private void initData() {
		// CameraManager must be initialised before CameraManager.get() is used in initCamera, the
		// flash toggle or onPause.
		CameraManager.init(getApplication());
		mHandler = new ViewHandler();
		model = new ZxingModel(this);
		isFindFriend = getIntent().getBooleanExtra(IS_TO_FINDFRIEND, false);
		
		handler = null;
		lastResult = null;
		hasSurface = false;
		// The timer receives mHandler, so any message it posts is handled in ViewHandler.
		inactivityTimer = new InactivityTimer(mHandler);
	}
	
	private void initSkin() {
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		chooseImageBtn.setBackgroundResource(skinManager.getiSkin().getZxingLightOnBtnBg());
		lightOnBtn.setBackgroundResource(skinManager.getiSkin().getZxingLightOnBtnBg());
		zxingBottomLayout.setBackgroundColor(skinManager.getiSkin().getZxingBottombarBg());
	}
	
	private class btnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.common_titlebar_leftBtn:
					finish();
					break;
					
				case R.id.chooseImage://到照片提取二维码
					// The gallery picker is opened only when external storage is mounted;
					// otherwise a toast is shown.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						try {
							Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, TO_CHOOSE_LOCAL_IMAGE);
						} catch (Exception e) {
							e.printStackTrace();
							AndroidUtil.showShortToast(ZxingCaptureActivity.this, R.string.chat_cannot_select_pic);
						}
						
					} else {
						AndroidUtil.showShortToast(ZxingCaptureActivity.this, R.string.sdcard_is_unmount);
					}
					break;
				
				case R.id.light_on://开关闪光灯
					// The camera is fetched fresh on each click because onPause closes the driver,
					// so an older reference may be stale.
					camera = CameraManager.get().getCamera();
					if (camera != null) {
						Camera.Parameters parameters = camera.getParameters();
						 // Toggles between torch and off, and keeps the button label and isLightOn
						 // in step with the mode just set.
						 if(!isLightOn){			
							lightOnBtn.setText(R.string.zxing_light_off);
							parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
							camera.setParameters(parameters);
							isLightOn = true;
						}else{
							lightOnBtn.setText(R.string.zxing_light_on);
							parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
							camera.setParameters(parameters);
							isLightOn = false;
						}
					}else{
						AndroidUtil.showShortToast_All(ZxingCaptureActivity.this, R.string.qrcode_scan_get_camera_fail);
					}
					break;
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks change nothing, so the next onResume resumes live scanning.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case TO_CHOOSE_LOCAL_IMAGE://从相册返回的数据
					try {
						// Resolves the picked content URI to a file path through the media DATA
						// column; a null cursor ends the handling with no notice.
						Cursor cursor = managedQuery(data.getData(), new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
						if (cursor == null) {
							return;
						}
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
						cursor.moveToFirst();
						String picSelectedPath = cursor.getString(column_index);
						// On API level 14 and above the cursor is left open here.
						if (Build.VERSION.SDK_INT < 14) {
							cursor.close();
						}
						// The path counts as a picture only if its lower-cased form ends with one
						// of the static picture suffixes; for example ".JPG" is matched as ".jpg".
						isNotPic = true;
						for (String picSuffix : FileTypeUtil.STATIC_PIC_SUFFIX) {
							if (picSelectedPath.toLowerCase().endsWith(picSuffix)) {
								isNotPic = false;
								break;
							}
						}
						if (isNotPic) {
							AndroidUtil.showShortToast_All(ZxingCaptureActivity.this, R.string.please_choose_static_pic);
							return;
						}
						// Only the path and a flag are stored; the decode runs in onResume, which
						// follows this callback when the activity returns.
						isChoosePic = true;
						image_path = picSelectedPath;
					} catch (Exception e) {
						AndroidUtil.showShortToast_All(ZxingCaptureActivity.this, R.string.image_load_failure);
						e.printStackTrace();
					}
					break;

			}
		}
	}
	
	/**
	 * 耗时操作：压缩图片与探测二维码
	**/
	private void decode2DCodePic(String picSelectedPath) {
		// Runs on a worker thread and reports only by posting DECODE_QRCODE_SUCCESS with the text
		// or DECODE_QRCODE_NO_FOUND to mHandler.
		MultiFormatReader reader = new MultiFormatReader();
		// The formats vector is always freshly created and empty here, so the one-dimensional, QR,
		// Data Matrix and product formats are always added.
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(2);
		Vector<BarcodeFormat> decodeFormats = new Vector<BarcodeFormat>();
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.PRODUCT_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		// Asks the reader to read the code's contents as UTF-8.
		hints.put(DecodeHintType.CHARACTER_SET, "UTF8");// 设置二维码图片内容的编码
		reader.setHints(hints);
		File imgFile = new File(picSelectedPath);
		Result result = null;
		int compressCount = 200;
		// Tries up to 21 sizes, from 200 (i = 0) to 400 (i = 20) in steps of 10, and stops at the
		// first size that decodes.
		for (int i = 0; i <= 20; i++) {//最多按21种尺寸压缩尝试
			compressCount = CHOOSE_PIC_COMPRESS_QRPIC_WIDTH + i * CHOOSE_PIC_COMPRESS_PER_ADD;
			// A null bitmap skips that size; result still holds null from the size before, so the
			// loop moves on.
			Bitmap srcBitmap = BitmapUtil.converBitmap(imgFile, compressCount, compressCount);
			if (srcBitmap != null) {
				result = null;
				try {
					result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(srcBitmap))));
				} catch (NotFoundException nfe) {
				}
			}
			if (result != null) {
				break;
			}
		}
		// Any size that throws NotFoundException leaves result null, so if all 21 fail the
		// not-found message is sent.
		if (result == null) {
			mHandler.sendEmptyMessage(DECODE_QRCODE_NO_FOUND);
		} else{
			Message msg = new Message();
			msg.what = DECODE_QRCODE_SUCCESS;
			msg.obj = result.getText();
			mHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * 处理解析二维码结果
	**/
	private void goResultParse(String msg){
		// Set first so that onResume leaves the scan view alone while this result is handled.
		isHadResult = true;
		// In find-friend mode only contact-card codes are accepted; anything else shows an error
		// and stops.
		if (isFindFriend && !StringUtil.isQRCodeCard(msg)) {
			showConfirmDialog(R.string.qrcode_scan_style_error);
			return;
		}
		
		// Login codes are split on underscores and acted on only when there are exactly five
		// parts, as in "BossmailQLogin_a_b_c_d".
		if (msg.startsWith("BossmailQLogin_")) {
			String[] mesageSpt = msg.split("_");
			//普通的 demenCode，用于pc登录
			if (mesageSpt.length == 5) {
				// The login request needs a network; without one a confirm dialog is shown
				// instead.
				if (ZzyUtil.ToastForNetState(this, false)) {
					showDialog();
					model.handleDemenLogin(msg);
				}else {
					showConfirmDialog(R.string.pclogin_net_not_connect);
				}
			}
		} else {
			if (StringUtil.isQRCodeCard(msg)) {
				showDialog();
				// Falls back to account "0" if the account cannot be read from the card.
				String account = "0";
				try {
					account = StringUtil.getQRCodeAccount(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Person person = PersonCache.getPersonByAccount(account);
				// A cached person whose type is false opens the profile at once with no server
				// call.
				if (person != null && !person.type) {//已经是好友了，直接跳到好友资料
					hideDialog();
					isHadResult = false;
					ZzyUtil.toPersonInfo(ZxingCaptureActivity.this, person.personId, 0);
					return;
				}
				
				// With a network, a lookup is queued to the "QServer" send list and isGetPersonMsg
				// is set so the reply is accepted by loadfindfriend.
				if (ZzyUtil.ToastForNetState(this, false)) {//有网络去服务器获取
					isGetPersonMsg = true;
					try {
						SMessageContactSelectMultipleTwo message = new SMessageContactSelectMultipleTwo(
								account, null, null, 0, 1, 0, 2, 1);
						message.setmCallback(new FindFriendMessageCallback(handler));
						BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(message);
					} catch (IOException e) {
						isGetPersonMsg = false;
						hideDialog();
						showGetPersonFailDialog(2);
					}
				} else {//没有网络从本地取，然后复原
					// Without a network, only a cached person whose type is true can be shown;
					// otherwise failure type 3 reports no network.
					if (person != null && person.type) {
						hideDialog();
						isHadResult = false;
						ZzyUtil.toPersonInfo(ZxingCaptureActivity.this, person.personId, 0);
					} else {
						hideDialog();
						showGetPersonFailDialog(3);
					}
				}
			} else {
				// Any other text is shown on the generic result screen, and the flag is cleared so
				// the scan view resets on return.
				isHadResult = false;
				Intent intent = new Intent();
				intent.setClass(ZxingCaptureActivity.this, QRCodeResultActivity.class);
				intent.putExtra("resultStr", msg);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The scan view is reset only when no result is pending and no picked image waits to be
		// decoded.
		if (!isHadResult && !isChoosePic) {
			resetStatusView();
		}
		
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// The camera can open only once the surface exists; otherwise this activity waits for
		// surfaceCreated.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// This is the only place source is assigned, so the NONE branches in onKeyDown and
		// handleDecode are the ones taken.
		source = Source.NONE;
		decodeFormats = null;
		characterSet = null;
		
		// The flash button label and state are reset to off on resume.
		if (camera != null) {
			lightOnBtn.setText(R.string.zxing_light_on);
			isLightOn = false;
		}
		
		// The 1.5-second pause runs on the worker thread before decoding, so the decoding dialog
		// is already shown while it waits.
		if(isChoosePic) {
			isChoosePic = false;
			showDecodeDialog();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(1500);
						decode2DCodePic(image_path);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
	    }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregisters the listener added in doOnCreate so lookup notices stop reaching this
		// activity.
		FindFriendNotice.getInstance().removeIFindFriend(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The capture handler is quit and nulled before the driver closes, so the next initCamera
		// creates a fresh handler.
		inactivityTimer.shutdown();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a scanned result on screen, Back clears it and restarts the preview instead of
		// leaving; with no result it falls through to the default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (source == Source.NATIVE_APP_INTENT) {
				setResult(RESULT_CANCELED);
				finish();
				return true;
			} else if ((source == Source.NONE || source == Source.ZXING_LINK) && lastResult != null) {
				resetStatusView();
				if (handler != null) {
					handler.sendEmptyMessage(R.id.restart_preview);
				}
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// If the driver cannot open, camera and storage permissions are requested with request
			// code 1, a toast is shown, and no capture handler is created.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (Exception e) {
			ActivityCompat.requestPermissions(ZxingCaptureActivity.this, new String[]{Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
			AndroidUtil.showShortToast(ZxingCaptureActivity.this, R.string.camera_is_in_using);
			return;
		}
		// An existing handler is kept; a new one gets true only when no result is pending.
		if (handler == null) {
			if (!isHadResult) {
				handler = new CaptureActivityHandler(this, decodeFormats, characterSet, true);
			} else {
				handler = new CaptureActivityHandler(this, decodeFormats, characterSet, false);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The camera opens only on the first creation after the surface was destroyed, which
		// avoids a second open.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
		if (isNotPic) {
			isNotPic = false;
			AndroidUtil.showShortToast_All(ZxingCaptureActivity.this, R.string.please_choose_pic);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Makes the next onResume wait for surfaceCreated instead of opening the camera.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}
	
	/**
     * A valid barcode has been found, so hand the result on for parsing.
     * 
     * @param rawResult The contents of the barcode.
     */
    public void handleDecode(Result rawResult, boolean isPlaybeep) {
        // Records activity with the inactivity timer and keeps the result so that Back can reset
        // the scan.
        inactivityTimer.onActivity();
        lastResult = rawResult;
        
		// For the ZXING_LINK source the result is handled here only when no return URL template is
		// set; NATIVE_APP_INTENT and PRODUCT_SEARCH_LINK do nothing here.
		switch (source) {
			case NATIVE_APP_INTENT:
			case PRODUCT_SEARCH_LINK:
				break;
			case ZXING_LINK:
				if (returnUrlTemplate == null) {
					handleDecodeInternally(rawResult, isPlaybeep);
				}
				break;
			case NONE:
				handleDecodeInternally(rawResult, isPlaybeep);
				break;
		}

    }
    
    private void handleDecodeInternally(Result rawResult, boolean isPlaybeep) {
        // The viewfinder is hidden while the result is handled, and resetStatusView shows it
        // again.
        viewfinderView.setVisibility(View.GONE);
        goResultParse(rawResult.getText());
    }
    
	private void resetStatusView() {
		// Clears the pending result and shows the viewfinder again, but does not restart the
		// preview; callers send restart_preview themselves when they need it.
		isHadResult = false;
		inactivityTimer.onActivity();
		viewfinderView.setVisibility(View.VISIBLE);
		lastResult = null;
	}
    
	private void showConfirmDialog(int id) {
		// The timer is shut down while a dialog waits for the user; the dialog is created once and
		// reused with new text.
		inactivityTimer.shutdown();
		if (confirmDialog == null) {
			confirmDialog = new ZzySingleDialog(ZxingCaptureActivity.this);
			confirmDialog.setConfirmListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					resetStatusView();
					if (handler != null) {
						handler.sendEmptyMessage(R.id.restart_preview);
					}
				}
			});
		}
		confirmDialog.setContent(id);
		confirmDialog.show();
	}
	
	/**
	 * 根据type的值，显示不同的结果框,1表示查无此人，2表示好友资料请求失败，其余表示无网络
	**/
	private void showGetPersonFailDialog(int getPersonType) {
		// Type 1 means no such person, type 2 means the lookup failed, and any other value means
		// no network; confirming resets the scan and restarts the preview.
		inactivityTimer.shutdown();
		if (getPersonFailedDialog == null) {
			getPersonFailedDialog = new ZzySingleDialog(ZxingCaptureActivity.this);
			getPersonFailedDialog.setConfirmListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getPersonFailedDialog.dismiss();
					resetStatusView();
					if (handler != null) {
						handler.sendEmptyMessage(R.id.restart_preview);
					}
				}
			});
		}
		if (getPersonType == 1) {//查无此人
			getPersonFailedDialog.setContent(R.string.chat_person_is_not_exist);
		} else if(getPersonType == 2){
			getPersonFailedDialog.setContent(R.string.person_msg_get_failure);
		} else{
			getPersonFailedDialog.setContent(R.string.net_close_notice_bar);
		}
		getPersonFailedDialog.show();
	}
	
	/**
	 * Returns a Message whose target is ViewHandler, so sending it runs its case in handleMessage
	 * on the main thread.
	 */
	public Message getHandlerMessage() {
		return mHandler.obtainMessage();
	}
	
	private class ViewHandler extends Handler {
		
		public ViewHandler() {
			// Bound to the main looper so the worker decode thread and the lookup notices can post
			// UI work safely.
			super(ZxingCaptureActivity.this.getMainLooper());
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case GlobalConstant.FIND_FRIEND_FAILURE://获取好友资料失败
					hideDialog();
					showGetPersonFailDialog(2);
					break;
				case GlobalConstant.ZXING_LOGIN_SUCCESS://pc登录：取消弹框
					hideDialog();
					isHadResult = false;
					break;
				// The confirm dialog is shown before the wait dialog is hidden; the two are
				// separate dialogs.
				case GlobalConstant.ZXING_LOGIN_FAILURE://pc登录失败
					showConfirmDialog(R.string.login_failure);
					hideDialog();
					break;
				case GlobalConstant.ZXING_LOGIN_NETUNAVAILABLE://pc登录：网络不可用
					ZzyUtil.printMessage("handle ZXING_LOGIN_NETUNAVAILABLE");
					AndroidUtil.showShortToast(ZxingCaptureActivity.this, R.string.offline_login_cue);
					hideDialog();
					break;
				case FIND_NO_PERSON: //查无此人
					hideDialog();
					showGetPersonFailDialog(1);
					break;
				case FIND_ONE_PERSON://查询成功，跳转到详细资料
					hideDialog();
					isHadResult = false;
					// Reads the list stored by loadfindfriend, which posts this code only when
					// that list has exactly one entry.
					ZzyUtil.toPersonInfo(ZxingCaptureActivity.this, results.get(0).getId(), 0);
					break;
				case FIND_MORE_PERSON:
					hideDialog();
					showGetPersonFailDialog(2);
					break;
				case GlobalConstant.ZXING_LOGIN_TIMEOUT://pc登录：校验超时
					hideDialog();
					showConfirmDialog(R.string.pclogin_demencode_timeout);
					break;
				case DECODE_QRCODE_NO_FOUND:
					resetStatusView();
					hideDecodeDialog();
					AndroidUtil.showShortToast_All(ZxingCaptureActivity.this, R.string.zxing_no_found);
					break;
				case DECODE_QRCODE_SUCCESS:
					hideDecodeDialog();
					//解析图片二维码成功
					goResultParse(msg.obj.toString());
					break;
				// Shows a timeout toast and closes the scanner.
				case SCAN_QRCODE_OVER_TIME:
					AndroidUtil.showShortToast_All(ZxingCaptureActivity.this, R.string.qrcode_scan_over_time);
					ZxingCaptureActivity.this.finish();
					break;
			}
		}
		
	}
	
	/**
	 * Decoding progress dialog for picked images, created once and reused.
	 */
	private Dialog decodedialog;
	private void showDecodeDialog() {
		// Stops the inactivity timer while an image decodes; DECODE_QRCODE_NO_FOUND restarts it
		// through resetStatusView.
		inactivityTimer.shutdown();
		if (decodedialog == null) {
			decodedialog = AndroidUtil.createCustomeDialog(ZxingCaptureActivity.this, getResources().getString(R.string.qrcode_in_decoding));
		}
		decodedialog.show();
	}
	
	private void hideDecodeDialog() {
		if (decodedialog != null) {
			decodedialog.dismiss();
		}
	}
	
	private void showDialog() {
		inactivityTimer.shutdown();
		if (dialog == null) {
			dialog = AndroidUtil.createCustomeDialog(this, getResources().getString(R.string.please_wait));
			// Cancelling the wait dialog resets the scan and restarts the preview, and hides the
			// dialog, which makes loadfindfriend drop a later reply.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					resetStatusView();
					if (handler != null) {
						handler.sendEmptyMessage(R.id.restart_preview);
					}
				}
			});
		}
		dialog.show();
	}

	private void hideDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void loadfindfriend(int notifyId, int result, int oper_type, List<FindFriendItem> find_list) {
		// A reply counts only when a lookup is pending and the wait dialog is showing or was never
		// created; every branch clears the pending flag so later notices are ignored.
		if (isGetPersonMsg) {
			if (dialog == null || dialog.isShowing()) {
				isGetPersonMsg = false;
				// The list is stored before a message is posted, so FIND_ONE_PERSON can read it on
				// the main thread; null or empty gives no person, and more than one entry is
				// treated as a failure.
				results = find_list;
				if (find_list == null || find_list.size() == 0) {
					mHandler.sendEmptyMessage(FIND_NO_PERSON);
				} else if (find_list.size() == 1) {
					mHandler.sendEmptyMessage(FIND_ONE_PERSON);
				} else {
					mHandler.sendEmptyMessage(FIND_MORE_PERSON);
				}
			} else {
				isGetPersonMsg = false;
			}
		} else {
			isGetPersonMsg = false;
		}
	}

}
