/*
 * Lets the user frame a photo, either taken with the camera or picked from the gallery, and saves
 * the framed part as the account's feed header background. On create, and again after each retake,
 * initContent reads the EXIF rotation, writes a downscaled and rotated JPEG copy when storage
 * allows, and shows the result in the gesture image view. On confirm, getFeedBgBm converts the
 * on-screen crop frame into bitmap pixels. CompressAndSaveImg then writes the crop, updates
 * FeedCache, pushes it to any open feed screens and finishes. Reloads and failures are routed
 * through a main-looper handler.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.feed.ChooseFeedBgView;
import com.ixvitro.bossmailQNew.activity.gestureimageview.GestureImageView;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.FileTypeUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChooseFeedBgActivity extends CoreActivity {
	private RelativeLayout titleView;
	private Button retakeBtn,confiremBtn;
	private GestureImageView gestureImageView;
	private ChooseFeedBgView frameView;
	private Handler handler;
	/**
	 * Null until initContent decodes an image, and reset to null when a reload fails; confirm is
	 * refused while it is null.
	 */
	private Bitmap bitmapImg = null;
	private String sourceImgPath = "";
	/**
	 * Path of the compressed copy from CompressImg. It stays empty if initContent never
	 * compressed, and it is what the result intent returns.
	 */
	private String path="";
	/**
	 * TO_RE_TAKE_PIC (0, the default) or TO_RE_CHOOSE_PIC (1). It decides the button labels and
	 * whether rechoose opens the camera or the gallery.
	 */
	private int type;
	/**
	 * Handler message codes 10 and 11, which are distinct from the request codes 0 and 1.
	 */
	public static final int TO_RELOAD_PIC = 10;
	public static final int COMPRESS_IMAGE_WIDTH_PX = 960;
	public static final int COMPRESS_IMAGE_HEIGHT_PX = 960;
	private int frameWidth,frameHeight;
	private Rect frameRect;
	/**
	 * Used both as values of type and as startActivityForResult request codes.
	 */
	public static final int TO_RE_TAKE_PIC = 0;
	public static final int TO_RE_CHOOSE_PIC = 1;
	public static final int TO_SET_FEED_BG_FAILURE = 11;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.choose_feed_bg_layout);
		type = getIntent().getIntExtra("type", 0);
		sourceImgPath = getIntent().getStringExtra("path");
		initView();
		initListener();
		// A failure here is only printed; bitmapImg then stays null, so the confirm button shows a
		// load-failure toast.
		try {
			initContent();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera wrote to GlobalData.photoImgPath, which doTakePhoto set before launching;
		// reloading goes through the handler.
		if(requestCode == TO_RE_TAKE_PIC && resultCode == RESULT_OK){		//拍照成功
			sourceImgPath = GlobalData.photoImgPath;
			handler.sendEmptyMessage(TO_RELOAD_PIC);
		}else if(requestCode == TO_RE_CHOOSE_PIC && resultCode == RESULT_OK){	//相册选择
			try{
				Uri uri = data.getData();
				// Resolves the content Uri to a file path through the DATA column.
				Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
				if(cursor==null){
					//查询失败则直接返回
					return;
				}
				//取出所选图片的路径
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String visitPath = cursor.getString(column_index);
				// Below API 14 the cursor is closed here; otherwise it is left to the activity,
				// which manages cursors from managedQuery.
				if (Build.VERSION.SDK_INT < 14) {
					cursor.close();
				}
				Boolean isStaticPic = false;
				// Accepts only paths whose lowercased name ends with one of FileTypeUtil's static
				// suffixes; any other pick shows a toast and keeps the current image.
				for (int i = 0; i < FileTypeUtil.STATIC_PIC_SUFFIX.length; i++) {
					if(visitPath.toLowerCase().endsWith(FileTypeUtil.STATIC_PIC_SUFFIX[i])){
						isStaticPic = true;
						break;
					}
				}
				if(!isStaticPic){
					AndroidUtil.showShortToast_All(this, R.string.please_choose_static_pic);
					return;
				}
				sourceImgPath = visitPath;
				handler.sendEmptyMessage(TO_RELOAD_PIC);
			}catch(Exception e){
				AndroidUtil.showShortToast_All(this, R.string.image_load_failure);
				e.printStackTrace();
			}
		}
	}

	 private void initView(){
		 retakeBtn = (Button) findViewById(R.id.feed_bg_rechoose);
		 confiremBtn = (Button) findViewById(R.id.feed_bg_sure);
		 titleView = (RelativeLayout) findViewById(R.id.choose_feed_bg_title_layout);
		 gestureImageView = (GestureImageView)findViewById(R.id.gestureImage);
		 frameView = (ChooseFeedBgView)findViewById(R.id.viewfinder_view);
		 if(type == TO_RE_TAKE_PIC){
			 retakeBtn.setText(R.string.chat_video_retake);
			 confiremBtn.setText(R.string.loginout_dialog_confirm);
		 }else{
			 retakeBtn.setText(R.string.head_pic_re_choose);
			 confiremBtn.setText(R.string.loginout_dialog_confirm);
		 }
		 // The frame's rectangle and size are read from frameView and handed to gestureImageView;
		 // getFeedBgBm later reads the same frame size to set the crop size.
		 frameRect = frameView.getFrameRect();
		 frameWidth = frameView.getFrameWidth();
		 frameHeight = frameView.getFrameHeight();
		 gestureImageView.setChooseFrame(frameRect);
		 gestureImageView.setChooseFrameWidth(frameWidth, frameHeight);
		 initSkin();
	 }
	 
	 private void initSkin(){
			titleView.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	 }
	 
	 private void initListener(){
		 BtnOnClickListener listener = new BtnOnClickListener();
		 retakeBtn.setOnClickListener(listener);
		 confiremBtn.setOnClickListener(listener);
		 // Created here, after the views exist and before initContent or onActivityResult can send
		 // messages.
		 handler = new ChooseHeadPicHandler(getMainLooper());
	 }
	 
	 
	 private void initContent() throws IOException{
		 File source = new File(sourceImgPath);
			ExifInterface exifInt = new ExifInterface(sourceImgPath);
			// Maps the EXIF orientation to degrees; a missing tag (default -1) or any other value
			// means no rotation.
			int orientation = exifInt.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			int rotation = 0;
			if(orientation == ExifInterface.ORIENTATION_ROTATE_90){
				rotation = 90;
			}else if(orientation == ExifInterface.ORIENTATION_ROTATE_180){
				rotation = 180;
			}else if(orientation == ExifInterface.ORIENTATION_ROTATE_270){
				rotation = 270;
			}
			// Compression runs only when storage has room, checked without a toast; otherwise the
			// original file is decoded directly.
			if(ZzyUtil.ToastForSdcardSpaceEnough(false)){
				path = CompressImg(source, rotation);
				source = new File(path);
			}
		 // Always decoded within 960 px bounds, so crop coordinates are in this bitmap's pixels.
		 Bitmap bm = BitmapUtil.converBitmap(source, COMPRESS_IMAGE_WIDTH_PX, COMPRESS_IMAGE_HEIGHT_PX);
			bitmapImg = bm;
		 if(bitmapImg == null)	{
				AndroidUtil.showShortToast(this, R.string.chat_image_load_failed);
				return ;
			}
		 gestureImageView.setImageBitmap(bitmapImg, true);
	 }
	 
	/**
	 * 按裁剪框在图片上的位置截取背景图
	 */
	private void getFeedBgBm(){
		float scale = gestureImageView.getScale();
		float xOffset = gestureImageView.getImageX();
		float yOffset = gestureImageView.getImageY();
		float centerX = gestureImageView.getCenterX();
		float centerY = gestureImageView.getCenterY();
		// Frame size divided by the view scale gives the crop size in bitmap pixels.
		float cutWidth = frameView.getFrameWidth()/scale;
		float cutHeight = frameView.getFrameHeight()/scale;
		int bitmapWidth = this.bitmapImg.getWidth();
		int bitmapHeight = this.bitmapImg.getHeight();
		
		// Starts from the centred window and shifts it by the screen distance between the view
		// centre and the image position, divided by scale. For a 960×720 bitmap, scale 2 and a
		// 600×300 frame, the cut is 300×150. With centerX equal to xOffset and centerY equal to
		// yOffset, x1 = 480 − 150 = 330 and y1 = 360 − 75 = 285.
		int x1 = (int) (bitmapWidth /2 - cutWidth/2 + (centerX - xOffset)/scale);
		int y1 = (int) (bitmapHeight /2 - cutHeight/2 + (centerY - yOffset)/scale);
		
		// Negative starts are clamped to the bitmap edge without widening the window.
		if(x1 < 0){
			x1 = 0;
		}
		if(y1 < 0){
			y1 = 0;
		}
		float x2 = cutWidth;
		float y2 = cutHeight;
		// Width and height are trimmed so the window ends at most at the bitmap's right and bottom
		// edges.
		if(x1 + x2 > bitmapWidth){
			x2 = bitmapWidth - x1;
		}
		if(y1 + y2 > bitmapHeight){
			y2 = bitmapHeight - y1;
		}
		Bitmap bm = Bitmap.createBitmap(bitmapImg, x1, y1, (int)x2, (int)y2);
		if(bm == null)	 {
			handler.sendEmptyMessage(TO_SET_FEED_BG_FAILURE);
			return;
		}
		// Save errors are reported through the handler's failure toast.
		try {
			CompressAndSaveImg(bm);
		} catch (Exception e) {
			handler.sendEmptyMessage(TO_SET_FEED_BG_FAILURE);
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存背景图并更新缓存
	 * @param bm
	 * @throws IOException 
	 */
	private void CompressAndSaveImg(Bitmap bm) throws IOException{
		String dirs = DataUtil.mkDirs("feedbg");
		// One file per account, named by singleName, so each save overwrites the previous
		// background.
		String headPath = dirs+"/feed_header_bg_"+GlobalData.currentAccount.singleName;
		File file = new File(headPath);
		FileOutputStream foutpot = new FileOutputStream(file);
		bm.compress(Bitmap.CompressFormat.JPEG, 90, foutpot);
		foutpot.close();
		// The cache gets the new size and path, and open feed screens receive the bitmap directly.
		FeedCache.getInstance().updateFeedBgData(file.length(), headPath);
		if(FeedCircleActivity.instance != null)
			FeedCircleActivity.instance.changeFeedHeaderBg(bm);
		if(MyFeedListActivity.instance != null)
			MyFeedListActivity.instance.changeFeedHeaderBg(bm);
		Intent intent = new Intent();
		// Returns path, the compressed source copy, not the saved crop.
		intent.putExtra("path", path);
		setResult(RESULT_OK, intent);
		ChooseFeedBgActivity.this.finish();
	}
	
	private String CompressImg(File source,int rotation) throws IOException{
		long currentTime = System.currentTimeMillis();
		Bitmap bm;
		// Unrotated images are decoded within 960 px; rotated ones are decoded and rotated within
		// 480 px.
		if(rotation == 0){
			bm = BitmapUtil.converBitmap(source, COMPRESS_IMAGE_WIDTH_PX, COMPRESS_IMAGE_HEIGHT_PX);
		}else{
			bm = BitmapUtil.converBitmap(source, COMPRESS_IMAGE_WIDTH_PX/2, COMPRESS_IMAGE_HEIGHT_PX/2);
			bm = BitmapUtil.rotate(source.getAbsolutePath(), bm, rotation, COMPRESS_IMAGE_WIDTH_PX/2, COMPRESS_IMAGE_HEIGHT_PX/2);
		}
		String dirs = DataUtil.mkDirs("image");
		// The millisecond time keeps each compressed copy's name distinct.
		String headPath = dirs+"/head_compress"+currentTime;
		File file = new File(headPath);
		if(bm!= null)	{
			FileOutputStream foutpot = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, foutpot);
			foutpot.close();
			return headPath;
		}else{
			// If decoding fails, the original path is returned, so initContent falls back to the
			// source file.
			return this.sourceImgPath;
		}
	}

	private class BtnOnClickListener implements View.OnClickListener{ 
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.feed_bg_rechoose:
				// Both retake paths need mounted external storage. Type 1 opens the gallery; any
				// other type checks space, with a toast, and opens the camera.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					if(type == TO_RE_CHOOSE_PIC){
						try {
							Intent cameraIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							ChooseFeedBgActivity.this.startActivityForResult(cameraIntent, TO_RE_CHOOSE_PIC);
						} catch (Exception e) {
							e.printStackTrace();
							AndroidUtil.showShortToast(ChooseFeedBgActivity.this, R.string.chat_cannot_select_pic);
						}
					}else{
						if(!ZzyUtil.ToastForSdcardSpaceEnough(true)){
							return;
						}
						doTakePhoto();
					}
				}else{
					AndroidUtil.showShortToast(ChooseFeedBgActivity.this, R.string.sdcard_is_unmount);
				}
				break;
			case R.id.feed_bg_sure:
				// Confirm crops only when an image is loaded.
				if(bitmapImg!= null){
					getFeedBgBm();
				}else{
					AndroidUtil.showShortToast(ChooseFeedBgActivity.this, R.string.chat_image_load_failed);
				}
				break;
			}
		}
	}
	
	
	
	private class ChooseHeadPicHandler extends Handler{

		public ChooseHeadPicHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case TO_RELOAD_PIC:
					try {
						// Reload replaces the shown image; an IOException clears bitmapImg, so
						// confirm refuses until a good image loads.
						initContent();
					} catch (IOException e) {
						bitmapImg = null;
						AndroidUtil.showShortToast(ChooseFeedBgActivity.this, R.string.chat_image_load_failed);
						e.printStackTrace();
					}
					break;
				case TO_SET_FEED_BG_FAILURE:
					AndroidUtil.showShortToast_All(ChooseFeedBgActivity.this, R.string.result_failure);
					break;
			}
		}
	}
	
	
	private void doTakePhoto() {
		Date date = new Date();
		// The timestamp has one-second resolution, so two shots in the same second share a file
		// name.
		SimpleDateFormat simdate = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = simdate.format(date);
		String name = "feed_photo_bg_"+time;
			
		File source = new File(DataUtil.mkDirs("feedbg"),name);
		// Stored globally before launching so that onActivityResult can find the photo; the path
		// matches the File given to the camera.
		GlobalData.photoImgPath = DataUtil.mkDirs("feedbg")+"/"+name;
		try{
			Intent _intent = new Intent("android.media.action.IMAGE_CAPTURE",null);
			_intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(source));
			startActivityForResult(_intent, TO_RE_TAKE_PIC);
		}
		catch(Exception e){
			e.printStackTrace();
			AndroidUtil.showShortToast_All(this, R.string.chat_cannot_select_pic);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
