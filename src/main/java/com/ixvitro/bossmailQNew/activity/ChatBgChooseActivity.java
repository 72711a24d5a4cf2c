/*
 * Shows a preview of the image named by the "path" extra, decoded within 480x480 and rotated by
 * its EXIF orientation. On confirm it saves the preview as a quality-90 JPEG in the chatbg
 * directory and records it as a chat background through BaseChatCache, then returns RESULT_OK.
 * With mode 0 the confirm button opens ChatBgChoosePopwin. Any other mode calls
 * setBgRangeAll(true) directly. setBgRangeCurrent and setBgRangeAll are public, and both gate on
 * storage space, save with CompressAndSaveImg, then update the cache.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chatbg.ChatBgChoosePopwin;
import com.ixvitro.bossmailQNew.activity.gestureimageview.GestureImageView;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选择聊天背景
 *
 */
public class ChatBgChooseActivity extends CoreActivity {
	
	/**
	 * These bounds are passed to both converBitmap and rotate, so the saved image uses the same
	 * bounds as the preview.
	 */
	public static final int CHAT_BG_WIDTH_PX = 480; //图片的宽度
	public static final int CHAT_BG_HEIGHT_PX = 480; //图片的高度
	
	public static final int GIF_IMAGE_LOAD_SUCCESS = 10;
	public static final int GIF_IMAGE_LOAD_FAILED = 11;
	
	private String sourceImgPath = ""; //当前原图的绝对路径
	/**
	 * Example: type 1 with createId 42 gives ".../chatbg_1_42", and type 2 with createId 42 and
	 * chatId 7 gives ".../chatbg_2_42_7".
	 */
	private String chatBgPath = ""; //压缩后图片的保存路径 = chatbg_type_createId_chatId 或 chatbg_type_createId
	private Bitmap bitmapImg;
	private int mode= 0; //0: 弹出范围选择 其它: 直接设置全部
	private short type = 1; //聊天类型，默认为1
	private long createId = 0; //功能：单前用户的id
	private long chatId = 0; //功能：则为 当前用户聊天对象的id
	
	private Button backBtn;
	private Button completeBtn; //完成设置
	private TextView titleTv;
	private RelativeLayout titleLayout;
	private GestureImageView gestureImageView;
	
	private View mainView;
	private ChatBgChoosePopwin chatBgRangePopwin;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.chat_bg_choose_layout);
		// Extras are read before the views are set up; the defaults are mode 0, type 1 and ids 0.
		mode = getIntent().getIntExtra("mode", 0);
		type = getIntent().getShortExtra("type", (short) 1);
		createId = getIntent().getLongExtra("createId", 0);
		chatId =  getIntent().getLongExtra("chatId", 0);
		sourceImgPath =  getIntent().getStringExtra("path");
		initViews();
		initListener();
		// A failure here, such as ExifInterface failing on an unreadable path, leaves bitmapImg
		// null, so confirm later shows the load-failed toast.
		try {
			initContent();
		} catch (Exception e) {
			AndroidUtil.showShortToast_All(ChatBgChooseActivity.this, R.string.chat_image_load_failed);
		}
	}
	
	/**
	 * 功能：初始化组件
	 * 
	 */
	private void initViews() {
		mainView = findViewById(R.id.chatBgChooseMainView);
		backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		completeBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		gestureImageView = (GestureImageView) findViewById(R.id.gestureImage);

		titleTv.setText(R.string.chat_image_preview);
		backBtn.setText(R.string.goback);
		completeBtn.setText(R.string.loginout_dialog_confirm);

		initSkin();
	}
	
	private void initSkin(){
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}
	
	/**
	 * 功能：初始化点击事件监听器
	 * 
	 */
	private void initListener(){
		BtnOnClickListener l = new BtnOnClickListener();
		backBtn.setOnClickListener(l);
		completeBtn.setOnClickListener(l);
	}
	
	/**
	 * 功能：初始化界面内容
	 * @throws Exception 
	 * 
	 */
	private void initContent() throws Exception{
		File sourceImgFile = new File(sourceImgPath);
		ExifInterface exifInterface = new ExifInterface(sourceImgPath);
		// 读取图片中相机方向信息  
        int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1); 
        // Orientation -1 (missing) and any value not listed below leave digree at 0, so no
        // rotation is applied.
        int digree = 0;   
        switch (ori) {   
            case ExifInterface.ORIENTATION_NORMAL:  
                // 选定图片未旋转，无需操作  
                break;   
            case ExifInterface.ORIENTATION_ROTATE_90:   
                digree = 90;   
                break;   
            case ExifInterface.ORIENTATION_ROTATE_180:  
                digree = 180;  
                break;   
            case ExifInterface.ORIENTATION_ROTATE_270:   
                digree = 270;   
                break;   
        }
		// The image is decoded first and then rotated; rotate also receives the file path and the
		// same bounds.
		bitmapImg = BitmapUtil.converBitmap(sourceImgFile, CHAT_BG_WIDTH_PX, CHAT_BG_HEIGHT_PX);
		if (digree!=0) {
			bitmapImg = BitmapUtil.rotate(sourceImgFile.getAbsolutePath(), bitmapImg, digree, CHAT_BG_WIDTH_PX, CHAT_BG_HEIGHT_PX);
		}
		// This one check covers a failed decode and a failed rotate alike.
		if (bitmapImg==null) {
			AndroidUtil.showShortToast(ChatBgChooseActivity.this, R.string.chat_image_load_failed);
			return;
		}
		gestureImageView.setImageBitmap(bitmapImg);
	}
	
	/**
	 * 压缩并保存图片
	 * @throws IOException 
	 */
	@SuppressWarnings("resource")
	private boolean CompressAndSaveImg() throws IOException{
		// Types 1 and 5 are keyed only by createId, and other types also by chatId. A new image
		// for the same key overwrites the file.
		if (this.type==1||this.type==5) {
			chatBgPath = DataUtil.mkOtherDirs("chatbg")+"/chatbg_"+this.type+"_"+createId;
		}else {
			chatBgPath = DataUtil.mkOtherDirs("chatbg")+"/chatbg_"+this.type+"_"+createId+"_"+chatId;
		}
		File chatBgFile = new File(chatBgPath);
		int quality = 90; //压缩质量

		if (bitmapImg!=null) {
			// FileOutputStream replaces any existing file at chatBgPath.
			FileOutputStream baos = new FileOutputStream(chatBgFile);
			bitmapImg.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			baos.close();
			return true;
		}
		return false;
	}
	
	/**
	 * 功能：设置用户自己与其他聊天室的聊天背景
	 */
	public void setBgRangeCurrent(){
		// Nothing is saved unless ToastForSdcardSpaceEnough(true) returns true.
		if (ZzyUtil.ToastForSdcardSpaceEnough(true)) {
			try {
				if (CompressAndSaveImg()) {
					// Only after the file is written is its path stored against this createId,
					// chatId and type.
					BaseChatCache.setBaceChatBgById(chatBgPath, createId,chatId,type);
					setResult(RESULT_OK, new Intent()); //返回成功码
					finish();
				}else {
					//提示 设置失败
					AndroidUtil.showShortToast_All(ChatBgChooseActivity.this, R.string.result_failure);
				}
			} catch (IOException e) {
				//提示 设置失败
				AndroidUtil.showShortToast_All(ChatBgChooseActivity.this, R.string.result_failure);
			}
		}
	}
	/**
	 * 功能：设置用户所有聊天的聊天背景
	 * @param isSetSelf 是否设置自己（）
	 */
	public void setBgRangeAll(boolean isSetSelf){
		if (ZzyUtil.ToastForSdcardSpaceEnough(true)) {
			try {
				if (CompressAndSaveImg()) {
					// isSetSelf is passed through unchanged; the mode path calls this with true.
					BaseChatCache.setAllBaceChatBg(chatBgPath,isSetSelf);
					setResult(RESULT_OK, new Intent());
					finish();
				}else {
					AndroidUtil.showShortToast_All(ChatBgChooseActivity.this, R.string.result_failure);
				}
			} catch (IOException e) {
				AndroidUtil.showShortToast_All(ChatBgChooseActivity.this, R.string.result_failure);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the view and bitmap references once the activity is gone.
		gestureImageView = null;
		bitmapImg = null;
	}
	
	private class BtnOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn: //后退
				finish();
				break;
			case R.id.common_titlebar_rightBtn: //完成设置
				// bitmapImg is null when loading failed in initContent, so nothing can be saved.
				if (bitmapImg!=null) {
					if (mode==0) {
						chatBgRangePopwin = new ChatBgChoosePopwin(ChatBgChooseActivity.this);
						chatBgRangePopwin.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}else {
						setBgRangeAll(true);
					}
				}else {
					AndroidUtil.showShortToast(ChatBgChooseActivity.this, R.string.chat_image_load_failed);
				}
				break;
			default:
				break;
			}
		}
	}
}
