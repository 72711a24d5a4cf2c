/*
 * Lets the user choose a new feed header background from the gallery or the camera, then passes
 * the image path to ChooseFeedBgActivity for confirmation. A click checks external storage, then
 * starts a gallery pick or camera capture with its request code. onActivityResult turns the result
 * into a file path and starts the confirm screen. When that screen returns RESULT_OK, this one
 * finishes too. The camera's output path is shared through GlobalData.photoImgPath, which is
 * written before the camera starts and read when its result comes back.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.FileTypeUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChangeFeedBgActivity extends CoreActivity {
	
	public static final int COMPRESS_IMAGE_WIDTH_PX = 320; //功能：压缩后的高度宽度
	public static final int COMPRESS_IMAGE_HEIGHT_PX = 320;
	
	/**
	 * Request codes that onActivityResult uses to tell the gallery, camera and confirm results
	 * apart.
	 */
	private final static int TO_CHOOSE_PIC = 1; //选择 背景
	private final static int TO_TAKE_PHOTO = 2; //拍照获得 背景
	private final static int TO_CONFIRM_BG = 3; //确定背景
	
	private LinearLayout choosePicBtn; //选择图片
	private LinearLayout takePhotoBtn; //拍照
	private Button backBtn; //后退
	private Button rightBtn; //暂无用处
	private TextView titleTv; //标题
	private RelativeLayout titleLayout;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		setContentView(R.layout.change_feedbg_layout);
      
		initView();
		initListener();
	}
	
	private void initView(){ //功能：初始化当前对象中的视图组件
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		choosePicBtn = (LinearLayout) findViewById(R.id.feedHeadBgChoosePic);
		takePhotoBtn = (LinearLayout) findViewById(R.id.feedHeadBgTakePhoto);
		
		rightBtn.setVisibility(View.INVISIBLE);
		backBtn.setText(R.string.goback);
		titleTv.setText(R.string.feed_head_bg_change_title);
		initSkin();
	}
	
	private void initSkin(){
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}
	
	private void initListener(){
		BtnOnClickListener listener = new BtnOnClickListener();
		backBtn.setOnClickListener(listener);
		choosePicBtn.setOnClickListener(listener);
		takePhotoBtn.setOnClickListener(listener);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { //功能：处理照相机和图库活动结果
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery results come back as a content Uri, which is resolved to a file path through the
		// MediaStore DATA column.
		if (resultCode == RESULT_OK && requestCode ==TO_CHOOSE_PIC) { //功能：处理来自图库的结果
			String path = null;
			try {
				Uri originalUri = data.getData(); //获取图片的uri  
				String[] proj = { MediaStore.Images.Media.DATA };
				// managedQuery ties the cursor to the activity, so it is only closed by hand on
				// API levels below 14.
				Cursor cursor = managedQuery(originalUri, proj, null, null, null);
		    
				if (cursor != null) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); //获得用户选择图片的路径
					cursor.moveToFirst();
					path = cursor.getString(column_index); //获取结果  path = /mnt/sdcard/1234/test.jpg
					if (Build.VERSION.SDK_INT < 14) { //关闭游标
						cursor.close();
					}
				} else {
					// If the query returns no cursor, the pick is dropped silently without a
					// toast.
					return;
				}
				
				Boolean isStatic = false; //后缀验证布尔值
				// The path is lower-cased before matching, so suffixes in STATIC_PIC_SUFFIX only
				// match if they are lower case.
				for (String picSuffix : FileTypeUtil.STATIC_PIC_SUFFIX) {
					if (path.toLowerCase().endsWith(picSuffix)) {
						isStatic = true;
						break;
					}
				}
				if (!isStatic) { //若不是静态图片则提示
					AndroidUtil.showShortToast_All(this,R.string.please_choose_static_pic);
					return;
				}
		    
				Intent intent = new Intent();
				intent.setClass(this, ChooseFeedBgActivity.class);
				intent.putExtra("path", path);
				// type tells the confirm screen the source: 1 here for the gallery, 0 for the
				// camera below.
				intent.putExtra("type", 1);
				this.startActivityForResult(intent, TO_CONFIRM_BG);
		    
			} catch (Exception e) { //图片加载失败时提示
				AndroidUtil.showShortToast_All(ChangeFeedBgActivity.this,R.string.image_load_failure);
				e.printStackTrace();
			}
		} else if (resultCode == RESULT_OK && requestCode ==TO_TAKE_PHOTO) { //功能：处理来自拍照的结果

			// The camera writes to the EXTRA_OUTPUT file, so the path comes from GlobalData and
			// not from the result Intent.
			String path = GlobalData.photoImgPath;
			
			Intent i = new Intent();
			i.setClass(this, ChooseFeedBgActivity.class); //转到 确定背景 界面
			i.putExtra("type", 0);
			i.putExtra("path", path);
			this.startActivityForResult(i, TO_CONFIRM_BG);
		}else if (resultCode == RESULT_OK && requestCode ==TO_CONFIRM_BG) { //功能：处理"设置背景"的结果
			// Finishing here means that after confirming, the user returns past this screen as
			// well.
			ChangeFeedBgActivity.this.finish();
		}
	}
	
	private class BtnOnClickListener implements View.OnClickListener{ //功能：按钮组件的 "点击事件" 监听器

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.common_titlebar_leftBtn: //返回
					ChangeFeedBgActivity.this.finish();
					break;
				case R.id.feedHeadBgChoosePic: //选择一张图片
					// Both sources need mounted external storage; otherwise only a toast is shown.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						try {
							Intent getImageByalbum = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI); //转到 相册界面
							startActivityForResult(getImageByalbum, TO_CHOOSE_PIC); //结果：返回所获取图片的uri信息
						} catch (Exception e) {
				            e.printStackTrace();
				            AndroidUtil.showShortToast_All(ChangeFeedBgActivity.this,R.string.chat_cannot_select_pic);
						}
					} else {
						AndroidUtil.showShortToast_All(ChangeFeedBgActivity.this,R.string.sdcard_is_unmount);
					}
					break;
			  case R.id.feedHeadBgTakePhoto: //拍张照片
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //如果检测到sdcard存在则
						doTakePhoto(); //应用照相机
					} else { //如果检测到sdcard不存在则
						AndroidUtil.showShortToast_All(ChangeFeedBgActivity.this,R.string.sdcard_is_unmount);
					}
					break;
			}
		}
	}
	
	/**
	 * The file name is "feed_photo_bg_" plus a 14-digit yyyyMMddHHmmss timestamp, with no
	 * extension; two shots within the same second share a name.
	 */
	private void doTakePhoto(){ //功能：应用照相机，把照片存入sd的指定目录下

		Date date = new Date();
		// 用时间拼接一个文件名  
		String Fname = "feed_photo_bg_" + new SimpleDateFormat("yyyyMMddHHmmss").format(date);   
		// 保存图片的目录  
		File ImgPath = new File(DataUtil.mkDirs("feedbg"), Fname);
		// It must name the same file as ImgPath, because onActivityResult hands this string to the
		// confirm screen.
		GlobalData.photoImgPath = DataUtil.mkDirs("feedbg") + "/" + Fname;
		
		try {
			Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImgPath));
			startActivityForResult(getImageByCamera, TO_TAKE_PHOTO); //结果：把图片存入指定目录中，并处理图片
		} catch (Exception e) { //当不存在照相机应用或不能正常加载时出现的异常
			e.printStackTrace();
			AndroidUtil.showShortToast_All(ChangeFeedBgActivity.this,R.string.chat_cannot_select_pic);
		}	
	}
}
