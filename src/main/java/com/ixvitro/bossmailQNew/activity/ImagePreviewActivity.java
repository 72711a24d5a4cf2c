/*
 * Previews one chosen or newly taken image and returns the file to send to the caller. doOnCreate
 * reads the path, mode and flag that startImagePreviewActivity put in the intent. loadData then
 * reads the EXIF orientation and file size and, for images that are not GIFs, writes a downscaled
 * and rotated JPEG copy, falling back to the source when the copy is larger or cannot be made. The
 * click listener toggles the bars, lets the user choose the original (refused at 5 MB or more) and
 * on send returns either path with RESULT_OK. Leaving without sending deletes the copy, and in
 * PHOTO_SEND mode the source too.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.gestureimageview.GestureImageView;
import com.ixvitro.bossmailQNew.gifview.GifImgHelperUtil;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.GifImageViewUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.droidsonroids.gif.GifImageView;

/**
 * 图片预览页面
 */
public class ImagePreviewActivity extends CoreActivity {

	private RelativeLayout titleLayout, bottomLayout;
	private CheckBox isSourceCheckBtn;
	private TextView sourceSizeTv;
	private Button backBtn;
	private Button sendBtn;
	private GestureImageView gestureImageView;	
	private GifImageView mImagePreview;
	/**
	 * Byte size of the file sent when the original is not chosen; it equals sourceImgSize unless a
	 * smaller copy was kept.
	 */
	private long ImageSize;
	private long sourceImgSize;
	
	/**
	 * Bounds passed to BitmapUtil.converBitmap for previews and copies; rotated images are decoded
	 * at half of them, 480 px.
	 */
	public static final int COMPRESS_IMAGE_WIDTH_PX = 960;
	public static final int COMPRESS_IMAGE_HEIGHT_PX = 960;
	private static final String INTENT_PATH_KEY = "intent_path";
	private static final String INTENT_MODE_KEY = "intent_mode";
	private static final String INTENT_IS_BQDATALINK_KEY = "intent_isbqdata_link";
	public static final int IMAGE_SEND = 0;//正常图片发送模式
	public static final int PHOTO_SEND = 1;//拍照后发送模式
	
	private Bitmap bitmapImg;
	private String sourceImgPath = "";//选择图片页面获取到的原图的本地源路径
	private String path = "";	//sourceImgPath在完成缩图以及旋转后的本地路径
	/**
	 * IMAGE_SEND or PHOTO_SEND; in PHOTO_SEND mode deleteThumbnail also removes the source file.
	 */
	private int mode;
	/**
	 * Within this file its only effect is to give the compressed copy a ".jpg" extension.
	 */
	private boolean isBQDataLink = false;
	/**
	 * Set just before a send finishes the screen, so onDestroy keeps the files for the receiver of
	 * the result.
	 */
	private boolean needToSend = false;
	/**
	 * True when path is the source rather than a copy, which stops deleteThumbnail from deleting
	 * the source through path.
	 */
	private boolean isUnCompressed = false;
	private boolean isGif = false;
	/**
	 * Set for the length of one onClick, so a nested call made while it is handled returns at
	 * once.
	 */
	private boolean isInClickEvent = false;
	/**
	 * Whether the send returns sourceImgPath instead of path; it starts false in each new
	 * instance.
	 */
	private boolean isSendSourcePic = false;
	
	/**
	 * Starts the preview for a result with the caller's request code; on send the returned intent
	 * holds the chosen file under "path".
	 */
	public static void startImagePreviewActivity(Activity activity, String path, int mode, boolean isBQDataLink, int code) {
		Intent intent = new Intent();
		intent.setClass(activity, ImagePreviewActivity.class);
		intent.putExtra(INTENT_PATH_KEY, path);
		intent.putExtra(INTENT_MODE_KEY, mode);
		intent.putExtra(INTENT_IS_BQDATALINK_KEY, isBQDataLink);
		activity.startActivityForResult(intent, code);
	}
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.image_preview);
		sourceImgPath = getIntent().getStringExtra(INTENT_PATH_KEY);
		mode = getIntent().getIntExtra(INTENT_MODE_KEY, IMAGE_SEND);
		isBQDataLink = getIntent().getBooleanExtra(INTENT_IS_BQDATALINK_KEY, false);
		// path starts as the source, so if loadData makes no copy (a GIF, failing the storage
		// check, or an exception) the send returns the original.
		path = sourceImgPath;
		initViews();
		initListener();
		// An IOException from reading EXIF or writing the copy is only printed, leaving the screen
		// as far as it was set up.
		try {
			loadData();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		titleLayout = (RelativeLayout)this.findViewById(R.id.titleLayout);
		backBtn = (Button)this.findViewById(R.id.common_titlebar_leftBtn);
		bottomLayout = (RelativeLayout)this.findViewById(R.id.bottomLayout);
		isSourceCheckBtn = (CheckBox)this.findViewById(R.id.photo_choose_source_check_iv);
		sourceSizeTv = (TextView)this.findViewById(R.id.choose_photo_source_size_tv);
		sendBtn = (Button)this.findViewById(R.id.choose_photo_send_btn);
		mImagePreview = (GifImageView)this.findViewById(R.id.imagepreview);		
		gestureImageView = (GestureImageView)this.findViewById(R.id.gestureImage);
		isSourceCheckBtn.setChecked(false);
	}
	
	/**
	 * 监听事件初始化
	 */
	private void initListener() {
		PreviewClickListener listener = new PreviewClickListener();
		backBtn.setOnClickListener(listener);
		sendBtn.setOnClickListener(listener);
		sourceSizeTv.setOnClickListener(listener);
		isSourceCheckBtn.setOnClickListener(listener);
		mImagePreview.setOnClickListener(listener);
		gestureImageView.setOnClickListener(listener);
	}	
	
	/**
	 * 图片预览点击事件集合
	 */
	private class PreviewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (isInClickEvent) {
				return;
			}
			isInClickEvent = true;
			switch (v.getId()) {
				case R.id.common_titlebar_leftBtn:
					finish();
					break;
				case R.id.gestureImage:
				case R.id.imagepreview:
					// One tap on either image view hides or shows both bars together.
					if(titleLayout.getVisibility()==View.VISIBLE){
						titleLayout.setVisibility(View.GONE);
						bottomLayout.setVisibility(View.GONE);
					}else{
						titleLayout.setVisibility(View.VISIBLE);
						bottomLayout.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.photo_choose_source_check_iv:
					CheckBox sourceCheckBox = (CheckBox) v;
					// The checkbox has already toggled itself before onClick runs. With 5 * 1024 *
					// 1024 = 5,242,880 bytes as the limit, a 6 MB original that was just checked
					// is unchecked again and a toast is shown.
					if (sourceCheckBox.isChecked() && sourceImgSize >= 5 * 1024 * 1024) {
						isSendSourcePic = false;
						isSourceCheckBtn.setChecked(isSendSourcePic);
						AndroidUtil.showShortToast(ImagePreviewActivity.this,
								R.string.image_size_is_too_big_to_send);
					} else {
						isSendSourcePic = sourceCheckBox.isChecked();
					}
					// The label colour follows the final checkbox state and is white when the
					// original will be sent.
					if (isSourceCheckBtn.isChecked()) {
						sourceSizeTv.setTextColor(getResources().getColor(R.color.white));
					} else {
						sourceSizeTv.setTextColor(getResources().getColor(R.color.about_version_color));
					}
					break;

				case R.id.choose_photo_source_size_tv:
					// Tapping the size label toggles the same choice as the checkbox; the 5 MB
					// limit is applied only when turning it on.
					if (!isSendSourcePic && sourceImgSize >= 5 * 1024 * 1024) {
						isSendSourcePic = false;
						isSourceCheckBtn.setChecked(isSendSourcePic);
						AndroidUtil.showShortToast(ImagePreviewActivity.this,
								R.string.image_size_is_too_big_to_send);
					} else {
						isSendSourcePic = !isSendSourcePic;
						isSourceCheckBtn.setChecked(isSendSourcePic);
					}
					if (isSourceCheckBtn.isChecked()) {
						sourceSizeTv.setTextColor(getResources().getColor(R.color.white));
					} else {
						sourceSizeTv.setTextColor(getResources().getColor(R.color.about_version_color));
					}
					break;
				case R.id.choose_photo_send_btn:
					// This strict greater-than check applies to the copy or fallback only.
					// Choosing the original needs no check here, because selecting it already
					// refused sizes of 5 MB or more.
					if (!isSendSourcePic && ImageSize > 5 * 1024 * 1024) {
						AndroidUtil.showShortToast(ImagePreviewActivity.this,
								R.string.image_size_is_too_big);
						isInClickEvent = false;
						return;
					}
					Intent intent = new Intent();
					// The flag is set before finish, so onDestroy does not delete the file the
					// caller is about to read.
					needToSend = true;
					if (!isSendSourcePic) {
						intent.putExtra("path", path);
					} else {
						intent.putExtra("path", sourceImgPath);
					}
					setResult(Activity.RESULT_OK, intent);
					finish();
					break;
			}
			isInClickEvent = false;
		}		
	}
	
	private void loadData() throws IOException {
		
		File fileTemp = new File(sourceImgPath);
		ExifInterface exif = new ExifInterface(sourceImgPath);
		// With no tag the result is -1. Any value other than the three rotations, flips included,
		// leaves degree at 0.
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
		// 图像方向
		int degree = 0;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			degree = 90;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			degree = 180;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			degree = 270;
		}
		
		// Both sizes start as the original's length, and only ImageSize changes when a copy is
		// kept.
		sourceImgSize = ImageSize = fileTemp.length();
		isGif = GifImgHelperUtil.isGif(sourceImgPath);
		
		if (isGif == false) {
				// A copy is written only when ZzyUtil.ToastForSdcardSpaceEnough(false) returns
				// true; otherwise the original is used as it is and marked uncompressed.
				if (ZzyUtil.ToastForSdcardSpaceEnough(false)) {
					//压缩
					path = CompressAndSaveImg(fileTemp, degree);
					fileTemp = new File(path);
					ImageSize = fileTemp.length();
					// If re-encoding made the file larger, for example 600 KB from a 400 KB
					// source, the source is previewed and sent instead and marked uncompressed, so
					// deleteThumbnail leaves it in place.
					if (ImageSize > sourceImgSize) {
						isUnCompressed = true;
						path = sourceImgPath;
						fileTemp = new File(path);
						ImageSize = sourceImgSize;
					}
				} else {
					isUnCompressed = true;
				}
		}
		
		// A GIF is shown from its source by the GIF view. If GifImageViewUtil.setImagePath reports
		// failure, the gesture view is shown instead and a bitmap is decoded from fileTemp.
		if (isGif) {//gif直接显示
			gestureImageView.setVisibility(View.GONE);
			mImagePreview.setVisibility(View.VISIBLE);
			if (!GifImageViewUtil.setImagePath(mImagePreview, sourceImgPath)) {
				gestureImageView.setVisibility(View.VISIBLE);
				mImagePreview.setVisibility(View.GONE);
				bitmapImg = BitmapUtil.converBitmap(fileTemp, COMPRESS_IMAGE_WIDTH_PX, COMPRESS_IMAGE_HEIGHT_PX);//获取原图
				if (bitmapImg == null) {
					AndroidUtil.showShortToast(this, R.string.chat_image_load_failed);
					return;
				}
			}
		} else {//非gif，预览处理后的图片
			gestureImageView.setVisibility(View.VISIBLE);
			mImagePreview.setVisibility(View.GONE);
			// Images that are not GIFs preview the file at path, which is the copy when one was
			// kept.
			bitmapImg = BitmapUtil.converBitmap(fileTemp, COMPRESS_IMAGE_WIDTH_PX, COMPRESS_IMAGE_WIDTH_PX);
			if (bitmapImg == null) {
				AndroidUtil.showShortToast(this, R.string.chat_image_load_failed);
				return;
			}
			gestureImageView.setImageBitmap(bitmapImg);
		}
		// The label shows the original's size whichever file would be sent. It is set only when no
		// decode failure returned early.
		sourceSizeTv.setText(getString(R.string.source_image_str) + " ("
				+ DataUtil.getShowFileSizeString(sourceImgSize) + ")");
		
	}
	
	/**
	 * Re-encodes as JPEG at quality 90 under the "image" directory, named by a second-resolution
	 * timestamp. Returns the source path when decoding fails, marked isUnCompressed so that
	 * deleteThumbnail keeps it.
	 */
	private String CompressAndSaveImg(File tempFile, int degree) throws IOException {
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String timeStamp = sdf.format(d);
		Bitmap smallImg = null;
		Bitmap bitmap = null;
		// A rotated image is decoded at half size before BitmapUtil.rotate, which also gets the
		// file path and the same halved bounds.
		if (degree == 0) {//degree表示旋转角度
			bitmap = BitmapUtil.converBitmap(tempFile, COMPRESS_IMAGE_WIDTH_PX, COMPRESS_IMAGE_HEIGHT_PX);
		} else {
			smallImg = BitmapUtil.converBitmap(tempFile, COMPRESS_IMAGE_WIDTH_PX / 2, COMPRESS_IMAGE_HEIGHT_PX / 2);
			bitmap = BitmapUtil.rotate(tempFile.getAbsolutePath(), smallImg, degree,
					COMPRESS_IMAGE_WIDTH_PX / 2, COMPRESS_IMAGE_HEIGHT_PX / 2);
		}
		String imagePath = DataUtil.mkDirs("image") + "/image_" + timeStamp;
		// The file name has an extension only when isBQDataLink is set.
		if (isBQDataLink)
			imagePath += ".jpg";
        File out = new File(imagePath);
        if(bitmap!=null){
	        FileOutputStream outStream = new FileOutputStream(
	        		out);
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
	        outStream.close();
	        return imagePath;
        }else{
        	isUnCompressed = true;
        	return sourceImgPath;
        }    
	}
	
	/**
	 * GIFs are never copied, so nothing is deleted for them, not even a taken photo. Otherwise the
	 * source is removed in PHOTO_SEND mode and the copy at path is removed unless path is the
	 * source, and then both flags are reset.
	 */
	private void deleteThumbnail() {
		if (isGif)
			return;

		try {
			if (mode == PHOTO_SEND) {//PHOTO_SEND:拍照后的发送的
				new File(sourceImgPath).delete();
			}
			if (isUnCompressed == false)
				new File(path).delete();
			isUnCompressed = false;
			needToSend = false;
		} catch (Exception e) {
			e.printStackTrace();			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only runs when nothing was sent, because the result's receiver still needs the file, and
		// when the screen is finished: one destroyed to be made again (a rotation) still shows them.
		if (needToSend == false && isFinishing())
			deleteThumbnail();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
		outState.putString("sourceImgPath", sourceImgPath);
		outState.putLong("ImageSize", ImageSize);
		outState.putLong("sourceImgSize", sourceImgSize);
		outState.putInt("mode", mode);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onRestoreInstanceState runs after onCreate, so these values replace the ones loadData
		// just computed, and the copy it just made goes unless it is the saved one.
		if (!path.equals(sourceImgPath) && !path.equals(savedInstanceState.getString("path")))
			new File(path).delete();
		path = savedInstanceState.getString("path");
		sourceImgPath = savedInstanceState.getString("sourceImgPath");
		ImageSize = savedInstanceState.getLong("ImageSize");
		sourceImgSize = savedInstanceState.getLong("sourceImgSize");
		mode = savedInstanceState.getInt("mode");
	}
}
