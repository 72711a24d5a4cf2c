/*
 * Lets the user frame a camera or gallery picture inside a square overlay and uploads the framed
 * part as the account's head picture. doOnCreate reads the intent's type and path, loads the image
 * with its EXIF rotation applied, and shows it in a pan-and-zoom view. On confirm, getPicDatas
 * maps the overlay square to bitmap pixels and crops it. CompressAndSaveImg then builds 60 px and
 * 120 px PNG byte arrays, and the small one is queued for sending. The upload then continues
 * through ChooseHeadPicHandler message codes until code 150 finishes the activity. Person data is
 * kept current through the IPersonChange callbacks.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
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
import com.ixvitro.bossmailQNew.activity.gestureimageview.GestureImageView;
import com.ixvitro.bossmailQNew.activity.headpic.ChooseHeadPicView;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.activity.perInfo.HeadBigPicMessageCallback;
import com.ixvitro.bossmailQNew.activity.perInfo.HeadPicMessageCallback;
import com.ixvitro.bossmailQNew.activity.perInfo.PersonInfo;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.sendHeadBigPicChooseMessage;
import com.ixvitro.bossmailQNew.data.sendHeadPicChooseMessage;
import com.ixvitro.bossmailQNew.database.ContactInfoDB;
import com.ixvitro.bossmailQNew.database.PersonDB;
import com.ixvitro.bossmailQNew.manage.ContactSingleManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.FileTypeUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ChooseHeadPicActivity extends CoreActivity implements IPersonChange {

	/**
	 * Request codes matched in onActivityResult; TO_RELOAD_PIC is a handler message code and must
	 * not clash with the numeric codes 150–155 handled in ChooseHeadPicHandler.
	 */
	public static final int TO_RE_TAKE_PIC = 0;
	public static final int TO_RE_CHOOSE_PIC = 1;
	public static final int TO_RELOAD_PIC = 10;
	/**
	 * Bounds passed to BitmapUtil.converBitmap: 960 for the cropping preview, 60 for the small
	 * head sent first, 120 for the big head sent after code 152.
	 */
	public static final int COMPRESS_IMAGE_WIDTH_PX = 960;
	public static final int COMPRESS_IMAGE_HEIGHT_PX = 960;
	public static final int COMPRESS_HEAD_WIDTH_PX = 60;
	public static final int COMPRESS_HEAD_HEIGHT_PX = 60;
	public static final int COMPRESS_BIG_HEAD_WIDTH_PX = 120;
	public static final int COMPRESS_BIG_HEAD_HEIGHT_PX = 120;

	private Button retakeBtn;
	private Button confiremBtn;

	private GestureImageView gestureImageView;
	private ChooseHeadPicView frameView;
	/**
	 * sourceImgPath is the picture being cropped; path is the compressed copy made by initContent,
	 * deleted on reload and in onDestroy; sourceHeadPath is the cropped JPEG written on confirm.
	 */
	private String sourceImgPath = "";
	private String sourceHeadPath = "";
	private String path = "";
	/**
	 * Intent extra "type": 0 shows camera labels and the rechoose button opens the camera; 1 opens
	 * the gallery.
	 */
	private int type;
	private Bitmap bitmapImg = null;
	private Rect frameRect;
	private int frameWidth;
	private Handler handler;
	private Dialog pd;
	/**
	 * PNG bytes filled by CompressAndSaveImg; bigheadDatas is read only when the handler receives
	 * 152.
	 */
	private byte[] headDatas = null;
	private byte[] bigheadDatas = null;
	private RelativeLayout titleView;
	private PersonInfo personInfo;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.choose_head_pic_layout);
		type = getIntent().getIntExtra("type", 0);
		sourceImgPath = getIntent().getStringExtra("path");
		// Order matters: initView reads type, initListener creates the handler that
		// onActivityResult and the send callbacks post to, and initContent needs gestureImageView.
		initView();
		initListener();
		initPerson();
		// Paired with removeIPersonChange in onDestroy.
		PersonCache.registerIPersonChange(this);
		try {
			initContent();
		} catch (IOException e) {
			AndroidUtil.showShortToast(this, R.string.chat_image_load_failed);
			e.printStackTrace();
		}
	}

	private void initPerson() {
		ContactInfoDB info = new ContactInfoDB();
		PersonDB db = new PersonDB();
		personInfo = new PersonInfo(this);
		// A missing contact row is replaced by an empty ContactInfo so later reads such as
		// contact.sex in case 154 have an object.
		personInfo.person = db.findPersonById(GlobalData.currentAccount.person.personId);
		personInfo.contact = info.findContackInfoByPersonId(GlobalData.currentAccount.person.personId);
		if (personInfo.contact == null)
			personInfo.contact = new ContactInfo(GlobalData.currentAccount.person.personId);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TO_RE_TAKE_PIC && resultCode == RESULT_OK) {
			// The camera wrote to the file whose path doTakePhoto stored in
			// GlobalData.photoImgPath.
			sourceImgPath = GlobalData.photoImgPath;
			handler.sendEmptyMessage(TO_RELOAD_PIC);
		} else if (requestCode == TO_RE_CHOOSE_PIC && resultCode == RESULT_OK) {
			try {
				// Resolves the picked URI to a file path through the DATA column; a null cursor
				// leaves the current picture unchanged.
				Cursor cursor = this.managedQuery(data.getData(), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				String imageSource = "";
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					imageSource = cursor.getString(columnIndex);

					// 4.0 以下手动关闭游标
					if (Build.VERSION.SDK_INT < 14) {
						cursor.close();
					}
					Boolean isType = false;
					// Compares the lower-cased path against each suffix; a path ending in none of
					// them is rejected with a toast and the current picture stays.
					for (String type : FileTypeUtil.STATIC_PIC_SUFFIX) {
						if (imageSource.toLowerCase().endsWith(type)) {
							isType = true;
							break;
						}
					}
					if (!isType) {
						AndroidUtil.showShortToast_All(ChooseHeadPicActivity.this, R.string.please_choose_static_pic);
						return;
					}
					sourceImgPath = imageSource;
					// Reloads through the handler like the camera branch, so initContent runs in
					// handleMessage where an IOException is only logged.
					handler.sendEmptyMessage(TO_RELOAD_PIC);
				}
			} catch (Exception e) {
				AndroidUtil.showShortToast_All(ChooseHeadPicActivity.this, R.string.image_load_failure);
				e.printStackTrace();
			}

		}
	}

	/**
	 * 初始化
	 * 
	 */
	private void initView() {
		retakeBtn = (Button) findViewById(R.id.head_rechoose);
		confiremBtn = (Button) findViewById(R.id.head_sure);
		titleView = (RelativeLayout) findViewById(R.id.choose_head_title_layout);
		gestureImageView = (GestureImageView) findViewById(R.id.gestureImage);

		frameView = (ChooseHeadPicView) findViewById(R.id.viewfinder_view);

		if (type == 0) {
			retakeBtn.setText(R.string.chat_video_retake);
			confiremBtn.setText(R.string.per_info_head_use);
		} else {
			retakeBtn.setText(R.string.head_pic_re_choose);
			confiremBtn.setText(R.string.head_pic_sure_choose);
		}
		// The overlay's frame rectangle and width go to gestureImageView so panning and zoom are
		// measured against the same square that getPicDatas crops.
		frameRect = frameView.getFrameRect();
		frameWidth = frameView.getFrameWidth();
		gestureImageView.setChooseFrame(frameRect);
		gestureImageView.setChooseFrameWidth(frameWidth, frameWidth);

		initSkin();
	}

	/**
	 * 初始化皮肤
	 */
	private void initSkin() {
		titleView.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}

	/**
	 * 初始化监听器
	 * 
	 */
	private void initListener() {
		BtnOnClickListener listener = new BtnOnClickListener();
		retakeBtn.setOnClickListener(listener);
		confiremBtn.setOnClickListener(listener);
		handler = new ChooseHeadPicHandler(getMainLooper());
	}

	/**
	 * 初始化内容
	 * 
	 */
	private void initContent() throws IOException {
		File file = new File(sourceImgPath);
		int degree = 0;
		// Maps EXIF orientation to degrees; a missing tag (-1) or any other value keeps 0, and
		// CompressImg then skips rotation.
		int orientation = new ExifInterface(sourceImgPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degree = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degree = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degree = 270;
			break;
		}

		// A compressed copy is written only when the space check passes; otherwise the original
		// file is decoded directly.
		if (ZzyUtil.ToastForSdcardSpaceEnough(false)) {
			if (path.length() > 0) {
				new File(path).delete();
			}
			path = CompressImg(file, degree);
			file = new File(path);
			// CompressImg returns sourceImgPath when decoding fails; clearing path keeps the
			// user's original from being deleted on the next reload or in onDestroy.
			if (path.equals(sourceImgPath)) {
				path = "";
			}

		}

		// This bitmap is the one getPicDatas crops, so its pixel size defines the crop
		// coordinates.
		Bitmap bitmap = BitmapUtil.converBitmap(file, COMPRESS_IMAGE_WIDTH_PX, COMPRESS_IMAGE_HEIGHT_PX);
		if (bitmap == null) {
			AndroidUtil.showShortToast(this, R.string.chat_image_load_failed);
			return;
		}
		bitmapImg = bitmap;
		gestureImageView.setImageBitmap(bitmapImg, true);
	}

	private void CompressAndSaveImg(Bitmap bm) throws IOException {
		long time = System.currentTimeMillis();
		// Named from personId plus a millisecond timestamp; onDestroy deletes it.
		sourceHeadPath = DataUtil.mkDirs("image") + "/" + GlobalData.currentAccount.person.personId + "_" + time;
		File file = new File(sourceHeadPath);
		FileOutputStream fos = new FileOutputStream(file);
		bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		fos.close();

		// Both head sizes are decoded back from the saved JPEG, not from bm.
		Bitmap bitmap = BitmapUtil.converBitmap(file, COMPRESS_HEAD_WIDTH_PX, COMPRESS_HEAD_HEIGHT_PX);
		String headpath = DataUtil.mkDirs("head") + "/" + GlobalData.currentAccount.person.personId + ".png";
		File headFile = new File(headpath);

		Bitmap bigbitmap = BitmapUtil.converBitmap(file, COMPRESS_BIG_HEAD_WIDTH_PX, COMPRESS_BIG_HEAD_HEIGHT_PX);
		// If either decode returns null, no head file or byte array is written and headDatas and
		// bigheadDatas keep their earlier values.
		if (null != bitmap && null != bigbitmap) {
			// The small head is also stored under the fixed name personId.png, replaced on each
			// confirm and not removed by onDestroy.
			fos = new FileOutputStream(headFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			headDatas = bos.toByteArray();
			bos = new ByteArrayOutputStream();
			bigbitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bigheadDatas = bos.toByteArray();
		}

	}

	private String CompressImg(File file, int degree) throws IOException {
		long time = System.currentTimeMillis();
		Bitmap bitmap = null;
		// Upright images go straight to the 960 bound; rotated ones are decoded within 480 and
		// rotated with the same bound, so a rotated photo ends up smaller.
		if (degree == 0)
			bitmap = BitmapUtil.converBitmap(file, COMPRESS_IMAGE_WIDTH_PX, COMPRESS_IMAGE_HEIGHT_PX);

		else {
			bitmap = BitmapUtil.converBitmap(file, 480, 480);
			bitmap = BitmapUtil.rotate(file.getAbsolutePath(), bitmap, degree, 480, 480);
		}
		String _path = DataUtil.mkDirs("image") + "/head_compress" + time;
		File _file = new File(_path);
		if (bitmap != null) {
			FileOutputStream fo = new FileOutputStream(_file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fo);
			fo.close();
		} else {
			// A failed decode returns the original path, which initContent detects by comparing
			// paths.
			return sourceImgPath;
		}
		return _path;
	}

	/**
	 * 发送头像到服务器
	 * 
	 * @param data
	 */
	private void sendHeadRequire(byte[] data) {
		try {
			// Built from the byte count, the bytes and code 39; the callback holds the handler so
			// the reply arrives as a handler message, and the message is queued on the "QServer"
			// send list.
			sendHeadPicChooseMessage msg = new sendHeadPicChooseMessage(data.length, data, (short) 39);
			msg.setmCallback(new HeadPicMessageCallback(handler));
			BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void sendBigHeadRequire(byte[] data) {
		try {
			// Same as sendHeadRequire with code 127 and HeadBigPicMessageCallback; called only
			// from handler case 152.
			sendHeadBigPicChooseMessage msg = new sendHeadBigPicChooseMessage(data.length, data, (short) 127);
			msg.setmCallback(new HeadBigPicMessageCallback(handler));
			BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 截取选框内的图片并上传头像
	 */
	private void getPicDatas() {
		float scale = gestureImageView.getScale();
		float imageX = gestureImageView.getImageX();
		float imageY = gestureImageView.getImageY();
		float cx = gestureImageView.getCenterX();
		float cy = gestureImageView.getCenterY();
		float rectWidth = frameView.getFrameWidth();
		// rectX converts the frame width from screen pixels to bitmap pixels: frame 300 at scale
		// 1.5 gives 200.
		float rectX = (rectWidth / scale);

		// centerLeft is the left edge of a square centred on the bitmap, and offsetX adds how far
		// the view centre lies from the image centre. For a 960x720 bitmap with rectX 200,
		// centerLeft is 380; cx - imageX = 150 gives offsetX 100 and center_x 480.
		float centerLeft = bitmapImg.getWidth() / 2 - rectX / 2;
		float offsetX = (cx - imageX) / scale;
		int center_x = (int) (centerLeft + offsetX);
		float centerTop = bitmapImg.getHeight() / 2 - rectX / 2;
		float offsetY = (cy - imageY) / scale;
		int center_y = (int) (centerTop + offsetY);
		// The first two checks clamp the origin to 0. The last two shrink the side to fit:
		// center_x 800 with rectX 200 on width 960 gives rectX 160. One side serves width and
		// height, so the crop stays square.
		if (center_x < 0) {
			center_x = 0;
		}
		if (center_y < 0) {
			center_y = 0;
		}
		if ((center_x + rectX) > bitmapImg.getWidth()) {
			rectX = (bitmapImg.getWidth() - center_x);
		}
		if ((center_y + rectX) > bitmapImg.getHeight()) {
			rectX = (bitmapImg.getHeight() - center_y);
		}
		Bitmap bitmap = Bitmap.createBitmap(bitmapImg, center_x, center_y, (int) rectX, (int) rectX);
		if (null == bitmap) {
			handler.sendEmptyMessage(151);
		}
		try {
			// Runs on the main thread after the dialog is shown; any exception, including one from
			// sending, posts 151, which hides the dialog and shows a toast.
			CompressAndSaveImg(bitmap);
			sendHeadRequire(headDatas);
		} catch (Exception e) {
			handler.sendEmptyMessage(151);
			e.printStackTrace();
		}
	}

	/**
	 * 重新拍照
	 * 
	 */
	private void doTakePhoto() {
		String fileName = "head_" + System.currentTimeMillis();
		File intFile = new File(DataUtil.mkDirs("image"), fileName);
		// The same path is stored globally so onActivityResult can find the file the camera writes
		// to EXTRA_OUTPUT.
		GlobalData.photoImgPath = DataUtil.mkDirs("image") + "/" + fileName;
		try {
			Uri uri = Uri.fromFile(intFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, TO_RE_TAKE_PIC);
		} catch (Exception e) {
			e.printStackTrace();
			AndroidUtil.showShortToast(this, R.string.chat_cannot_select_pic);
		}
	}

	private void showDialog() {
		// Created once and reused on later confirms.
		if (pd == null) {
			pd = AndroidUtil.createCustomeDialogDisCancle(ChooseHeadPicActivity.this, R.string.please_wait);
		}
		pd.show();
	}

	private void hideDialog() {
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	private class BtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_rechoose:
				// Both branches need mounted external storage; the camera branch also stops if the
				// space check fails.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					if (type == 1) {
						try {
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, TO_RE_CHOOSE_PIC);
						} catch (Exception e) {
							e.printStackTrace();
							AndroidUtil.showShortToast(ChooseHeadPicActivity.this, R.string.chat_cannot_select_pic);
						}
					} else {
						if (!ZzyUtil.ToastForSdcardSpaceEnough(true)) {
							return;
						}
						doTakePhoto();
					}
				} else {
					AndroidUtil.showShortToast(ChooseHeadPicActivity.this, R.string.sdcard_is_unmount);
				}
				break;
			case R.id.head_sure:
				// Proceeds only with a network connection; the dialog is hidden later by the
				// handler on 150 or a failure code.
				if (ZzyUtil.ToastForNetState(ChooseHeadPicActivity.this, true)) {
					showDialog();
					getPicDatas();
				}
				break;
			}
		}
	}

	private class ChooseHeadPicHandler extends Handler {

		public ChooseHeadPicHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Upload chain: 152 sends the big head, 154 sends the contact request through
			// ContactSingleManager with this handler, and 150 stores a head timestamp in seconds,
			// clears the bitmap cache and finishes; 151, 153 and 155 report failure.
			switch (msg.what) {
			case 150:
				PersonCache.updateCurPersonHeadById(personInfo.person.personId, System.currentTimeMillis() / 1000);
				BitmapUtil.clearMap();
				hideDialog();
				ChooseHeadPicActivity.this.finish();
				break;

			case 151:
			case 153:
			case 155:
				hideDialog();
				AndroidUtil.showShortToast(ChooseHeadPicActivity.this, R.string.result_failure);
				break;
			case TO_RELOAD_PIC:
				try {
					initContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 152:
				sendBigHeadRequire(bigheadDatas);
				break;
			case 154:
				ContactSingleManager.sendRequrst(personInfo, personInfo.getName(), personInfo.getRemark(), "10000", personInfo.contact.sex, personInfo.getPosition(), personInfo.getMail(), personInfo.getMobile(),
						personInfo.getTel(), handler);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the compressed copy and the cropped JPEG.
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		file = new File(sourceHeadPath);
		if (file.exists()) {
			file.delete();
		}
		PersonCache.removeIPersonChange(this);
		super.onDestroy();
	}

	@Override
	public void update(Person per, boolean all) {
		// Only changes to the current account refresh personInfo; the contact is reread from the
		// database with the same empty fallback as initPerson.
		if (GlobalData.currentAccount.person.personId == per.personId) {
			ContactInfoDB db = new ContactInfoDB();
			personInfo.person = per;
			personInfo.contact = db.findContackInfoByPersonId(GlobalData.currentAccount.person.personId);
			if (personInfo.contact == null)
				personInfo.contact = new ContactInfo(GlobalData.currentAccount.person.personId);
		}
	}

	@Override
	public void allUpdate() {
		ContactInfoDB db = new ContactInfoDB();
		// Reloads unconditionally, taking the person from PersonCache rather than PersonDB.
		personInfo.person = PersonCache.getPersonById(GlobalData.currentAccount.person.personId);
		personInfo.contact = db.findContackInfoByPersonId(GlobalData.currentAccount.person.personId);
		if (personInfo.contact == null)
			personInfo.contact = new ContactInfo(GlobalData.currentAccount.person.personId);
	}

	@Override
	public void update(Person per, ContactInfo contact) {
		// Uses the contact passed in instead of rereading the database.
		if (GlobalData.currentAccount.person.personId == per.personId) {
			personInfo.person = per;
			personInfo.contact = contact;
			handler.sendEmptyMessage(300);
		}

	}

}
