/*
 * Shows the current account's QR card (photo, name, account and QR code) and can save the QR image
 * to the gallery. initContent loads the person and contact for the current account's person id
 * from the local databases. It then builds the QR bitmap from a URL that carries the account name
 * and id. If the person is missing or the code cannot be built, it shows a toast and finishes.
 * Saving checks external storage, shows a progress dialog and inserts the bitmap on a worker
 * thread. The worker reports through SaveHandler on the main looper, which hides the dialog and
 * shows the result. onDestroy recycles the bitmap.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.Zxing.view.QRCodeCardView;
import com.ixvitro.bossmailQNew.activity.perInfo.PersonInfo;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.database.ContactInfoDB;
import com.ixvitro.bossmailQNew.database.PersonDB;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.FileUtil;

import java.net.URLEncoder;

/**
 * 二维码名片页面
 * 
 *
 */
public class QRCodeCardActivity extends CoreActivity {
	private Button gobackBtn;
	private Button rightBtn;
	private TextView titleTv;
	private RelativeLayout titleLayout;
	
	private QRCodeCardView qrCodeIv;
	private ImageView headIv;
	private TextView nameTv;
	private TextView accountTv;
	private Button saveBtn;
	private View menuView;
	
	//Data
	private PersonInfo personInfo;
	/**
	 * Created in initContent, read by the save thread, and recycled in onDestroy.
	 */
	private Bitmap qrcodeBm;
	
	private Dialog saveDialog;
	private SaveHandler handler;
	/**
	 * Written by the save thread, first as the content URI string and then as the file path from
	 * the DATA column. SaveHandler reads it for the success toast, so the toast shows the path.
	 */
	private String url;
	private static final int SAVE_IMAGE_SUCCEED = 1;
	private static final int SAVE_IMAGE_FAILED = 2;
	
	@Override
	protected void doOnCreate(Bundle saveInstanceState) {
		setContentView(R.layout.my_qrcode_card_layout);
		initView();
		initListener();
		initContent();
	}

	/**
	 * When the contact table has no row, contact falls back to a new ContactInfo for the same
	 * person id, so contact is never null afterwards. person can still be null, and initContent
	 * checks it.
	 */
	private void initPerson() {
		ContactInfoDB contactInfoDB = new ContactInfoDB();
		PersonDB personDB = new PersonDB();
		personInfo = new PersonInfo(this);
		personInfo.person = personDB.findPersonById(GlobalData.currentAccount.person.personId);
		personInfo.contact = contactInfoDB.findContackInfoByPersonId(GlobalData.currentAccount.person.personId);
		if(personInfo.contact == null) {
			personInfo.contact = new ContactInfo(GlobalData.currentAccount.person.personId);
		}
	}
	
	//UI Component
	private void initView() {
		gobackBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		
		qrCodeIv = (QRCodeCardView) findViewById(R.id.qr_code_card_iv);
		headIv = (ImageView) findViewById(R.id.qr_code_card_head);
		nameTv = (TextView) findViewById(R.id.qr_code_card_name);
		accountTv = (TextView) findViewById(R.id.qr_code_card_account);
		saveBtn = (Button) findViewById(R.id.qr_code_save_to_local);
		menuView = findViewById(R.id.qr_code_card_menu_view);
		
		rightBtn.setVisibility(View.INVISIBLE);
		gobackBtn.setText(R.string.goback);
		titleTv.setText(R.string.qrcode_card);
		
		initSkin();
	}
	
	//UI Listener
	private void initListener() {
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		gobackBtn.setOnClickListener(btnOnClickListener);
		saveBtn.setOnClickListener(btnOnClickListener);
	}
	
	//Data Content
	private void initContent() {
		// The handler is bound to the main looper so the worker thread's results reach UI code on
		// the UI thread. initPerson must run before the person check below.
		handler = new SaveHandler(getMainLooper());
		initPerson();
		if(personInfo.person != null) {
			headIv.setImageBitmap(personInfo.getPhoto());		
			accountTv.setText(personInfo.getAccount());
			nameTv.setText(personInfo.getName());
			// The menu is pushed below the card by 70 dip plus two-thirds of the screen width. If
			// dip2px returns 210 and the width is 1080, the padding is 210 + 720 = 930.
			menuView.setPadding(0, AndroidUtil.dip2px(this, 70) + GlobalData.getScreenWidth(false) * 2 / 3, 0, 0);
			try {
				// The URL is the download host plus "/qr.php" with type=0, the URL-encoded account
				// name, the person id and serverMode=1. Any exception while building or drawing
				// finishes the activity with a toast, so the card never stays open without a code.
				qrcodeBm = BitmapUtil.Create2DCode(GlobalData.QRCODE_DOWNLOAD_HOST + "/qr.php"
						+ "?type=0&account=" + URLEncoder.encode(GlobalData.currentAccount.singleName)
						+ "&id=" + GlobalData.currentAccount.person.personId + "&serverMode=" + 1);
				qrCodeIv.drawQRCodeBitmap(qrcodeBm);
			} catch (Exception e) {
				AndroidUtil.showShortToast_All(this, R.string.qrcode_card_create_failed);
				finish();
			}
		} else {
			AndroidUtil.showShortToast_All(this, R.string.person_msg_get_failure);
			finish();
		}
	}
	
	private void initSkin() {
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}
	
	
	//保存到本地的处理函数
	private void doSavePic() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// insertImage returns the new row's content URI string, or null when it fails.
				// Null or empty is treated as a failure.
				url = MediaStore.Images.Media.insertImage(getContentResolver(), qrcodeBm, "", "");
				if(url != null && url.length() > 0) {
					// 为了得到真实路径
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor actualimagecursor = managedQuery(Uri.parse(url), proj,
							null, null, null);
					// With no cursor, no path can be found, so the save is reported as failed.
					if (actualimagecursor != null) {
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						url = actualimagecursor
								.getString(actual_image_column_index);
						// 关闭cursor，这里直接获取，不需要手动关闭
						// android version 4.0 以下系统保存图片时需要手动关闭cursor
						if (Build.VERSION.SDK_INT < 14) {
							actualimagecursor.close();
						}
						try {
							Uri uri = Uri.parse("file://"
									+ url);
							Intent scannerIntent = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
							sendBroadcast(scannerIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					
						// Success is reported once the path is read, whether or not the scanner
						// broadcast went out.
						handler.sendEmptyMessage(SAVE_IMAGE_SUCCEED);
					} else {
						handler.sendEmptyMessage(SAVE_IMAGE_FAILED);
					}
				} else {
					handler.sendEmptyMessage(SAVE_IMAGE_FAILED);
				}
				
			}
		}).start();
	}
	
	public void showSaveDialog() {
		// The dialog is built on the first save and reused afterwards. Because it is cancelable,
		// the user can dismiss it while the thread keeps running, and hideSaveDialog then finds it
		// not showing and does nothing.
		if(saveDialog == null) {
			saveDialog = new Dialog(this, R.style.myDialogTheme);
			LayoutInflater inflater = getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.menu_refresh_popwin, null);
			TextView tv = (TextView)dialogView.findViewById(R.id.menuRefreshMesTv);
			tv.setText(R.string.image_in_saving);
			saveDialog.setContentView(dialogView);
			saveDialog.setCancelable(true);
		}
		saveDialog.show();
	}
	
	public void hideSaveDialog() {
		if(saveDialog != null && saveDialog.isShowing()){
    		saveDialog.cancel();
    	}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null and isRecycled checks cover the paths where no bitmap was created.
		if(qrcodeBm != null && !qrcodeBm.isRecycled()) {
			qrcodeBm.recycle();
			qrcodeBm = null;
		}
		qrCodeIv = null;
		headIv = null;
	}
	
	/**
	 * Runs on the looper given in initContent, the main one, so the dialog and toast calls happen
	 * on the UI thread.
	 */
	private class SaveHandler extends Handler {
		public SaveHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case SAVE_IMAGE_SUCCEED:
				hideSaveDialog();
				AndroidUtil.showShortToast_All(QRCodeCardActivity.this, getResources().getString(R.string.qrcode_card_had_save_to) + url);
				break;
			case SAVE_IMAGE_FAILED:
				hideSaveDialog();
				AndroidUtil.showShortToast_All(QRCodeCardActivity.this, R.string.qrcode_card_save_failed);
				break;
			}
		}
	}
	
	//点击监听
	private class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			case R.id.qr_code_save_to_local:
				// Saving needs mounted external storage and at least 1024 * 1024 = 1,048,576 from
				// FileUtil.getExternalStorageSize. Otherwise a toast explains why, and no thread
				// starts.
				String status = Environment.getExternalStorageState();
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					if(FileUtil.getExternalStorageSize() < 1024 * 1024) {
						AndroidUtil.showShortToast(QRCodeCardActivity.this, R.string.sdcard_is_full);
						return;
					}
					showSaveDialog();
					doSavePic();
				} else {
					AndroidUtil.showShortToast(QRCodeCardActivity.this, R.string.sdcard_is_unmount);
				}
				break;
			}
		}
	}
	

}
