/*
 * Lets the user pick photos from one media-store bucket, shown in a grid, either to attach to a
 * feed post or to send in a chat. doOnCreate reads the launch extras and builds views and
 * listeners; a background thread then queries MediaStore and posts TO_LOAD_IMAGE_OVER to
 * LoadHandler, which builds the PhotoAdapter on the main thread. checkList holds the selection:
 * addCheckItem and delCheckItem change it, and refreshView, the size and count checks and the
 * finishing actions read it. Feed mode hands checkList to PublishFeedMsgActivity. Chat mode
 * compresses each selected image to a new JPEG file, unless originals are to be sent, and passes
 * the paths to ChatActivity.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.iupdate.IThumbnailUpdate;
import com.ixvitro.bossmailQNew.activity.photoalbum.PhotoAdapter;
import com.ixvitro.bossmailQNew.activity.photoalbum.ThumbnailAddManage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.FeedAttach;
import com.ixvitro.bossmailQNew.gifview.GifImgHelperUtil;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.FileTypeUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class PhotoActivity extends CoreActivity implements IThumbnailUpdate{

	public static final String INTENT_START_TYPE_KEY = "intent_start_type";
	public static final String INTENT_DIR_ID_KEY = "intent_dir_id";
	public static final String INTENT_PHOTO_TYPE_KEY = "intent_photo_type";
	public static final String INTENT_IS_BQDATALINE_KEY = "intent_is_bqdatalink_type";
	/**
	 * Passed as requestCode to startPhotoActivity to launch without expecting a result.
	 */
	public static final int INTENT_NOT_NEED_FOR_RESULT = -1;

	public static final int START_TYPE_JUMP_IN_NOT_FROM_ALBUM = 0;
	public static final int START_TYPE_JUMP_IN_FROM_ALBUM = 1;

	public static final int PHOTO_TYPE_FEED_ATTACH = 0;
	public static final int PHOTO_TYPE_CHAT_ATTACH = 1;

	/**
	 * Message codes handled by LoadHandler; TO_CHOOSE_NEW_PIC is also the request code used for
	 * the chat gallery preview.
	 */
	public static final int TO_LOAD_IMAGE_OVER = 10;
	public static final int REFRESH_PHOTO_VIEW = 11;
	public static final int ADD_PIC_FINISH = 12;
	public static final int COMPRESS_PHOTO_OVER = 15;
	public static final int TO_CHOOSE_NEW_PIC=20;

	/**
	 * Set in doOnCreate and cleared in onDestroy, so it is null whenever no such screen is alive.
	 */
	public static PhotoActivity instance;

	private int startType;
	/**
	 * Filled from the query rows on the loader thread and shown as the title once
	 * TO_LOAD_IMAGE_OVER arrives.
	 */
	private String titleStr = "";
	private int photoType;
	private boolean isBQDataLink = false;
	private String dirId = "";
	private Dialog pd;
	private RelativeLayout titleLayout;
	private TextView titleTv;
	private Button backBtn;
	private Button cancelBtn;

	private GridView photoGv;
	private Button completeBtn;

	private RelativeLayout chatEditLayout;
	private Button previewBtn;
	private TextView numTv;
	private Button sendBtn;

	private LoadHandler mHandler;
	private PhotoAdapter adapter;

	/**
	 * dataList holds every image in the bucket, checkList the selected subset, and resultPathList
	 * the files to send in chat mode.
	 */
	private List<FeedAttach> dataList = new ArrayList<FeedAttach>();
	private List<FeedAttach> checkList = new ArrayList<FeedAttach>();
	private List<String> resultPathList = new ArrayList<String>();

	/**
	 * When true, chat mode sends the original paths and skips compression; it is toggled through
	 * setSendSourcePic.
	 */
	private boolean isSendSourcePic = false;
	private final static Logger logger = Logger.getLogger("");
	
	/**
	 * Launches with startActivityForResult unless requestCode equals INTENT_NOT_NEED_FOR_RESULT
	 * (-1), in which case no result is delivered.
	 */
	public static void startPhotoActivity(Activity activity, int startType, String dirId, int photoType, int requestCode, boolean isBQDataLink) {
		Intent intent = new Intent(activity, PhotoActivity.class);
		intent.putExtra(INTENT_START_TYPE_KEY, startType);
		intent.putExtra(INTENT_DIR_ID_KEY, dirId);
		intent.putExtra(INTENT_PHOTO_TYPE_KEY, photoType);
		intent.putExtra(INTENT_IS_BQDATALINE_KEY, isBQDataLink);
		if (requestCode != INTENT_NOT_NEED_FOR_RESULT) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivity(intent);
		}
	}
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.photo_choose_layout);
		startType = getIntent().getIntExtra(INTENT_START_TYPE_KEY, START_TYPE_JUMP_IN_NOT_FROM_ALBUM);
		dirId = getIntent().getStringExtra(INTENT_DIR_ID_KEY);
		photoType = getIntent().getIntExtra(INTENT_PHOTO_TYPE_KEY, PHOTO_TYPE_FEED_ATTACH);
		isBQDataLink = getIntent().getBooleanExtra(INTENT_IS_BQDATALINE_KEY, false);
		instance = this;
		initView();
		initListener();
		// Runs after initView and initListener because initContent calls refreshView on the
		// buttons and posts to mHandler.
		initContent();
	}

	private void initView() {
		titleLayout = (RelativeLayout) this.findViewById(R.id.titleLayout);
		titleTv = (TextView) this.findViewById(R.id.common_titlebar_titleName);
		backBtn = (Button) this.findViewById(R.id.common_titlebar_leftBtn);
		cancelBtn = (Button) this.findViewById(R.id.common_titlebar_rightBtn);
		photoGv = (GridView) findViewById(R.id.choose_photo_gridview);
		completeBtn = (Button) findViewById(R.id.choose_photo_complete_btn);
		chatEditLayout = (RelativeLayout) findViewById(R.id.choose_chat_photo_layout);
		previewBtn = (Button) findViewById(R.id.choose_photo_preview_btn);
		numTv = (TextView) findViewById(R.id.choose_photo_num_tv);
		sendBtn = (Button) findViewById(R.id.choose_photo_send_btn);

		backBtn.setText(R.string.goback);
		cancelBtn.setText(R.string.cancel);
		numTv.setVisibility(View.GONE);

		if (photoType == PHOTO_TYPE_FEED_ATTACH) {
			chatEditLayout.setVisibility(View.GONE);
			completeBtn.setVisibility(View.VISIBLE);
		} else {
			chatEditLayout.setVisibility(View.VISIBLE);
			completeBtn.setVisibility(View.GONE);
		}
		
		initSkin();
	}
	
	private void initSkin(){
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}

	private void initListener() {
		// Bound to the main looper so that messages from the worker threads update views on the UI
		// thread.
		mHandler = new LoadHandler(this.getMainLooper());
		BtnOnClickListnener listnener = new BtnOnClickListnener();
		backBtn.setOnClickListener(listnener);
		cancelBtn.setOnClickListener(listnener);
		completeBtn.setOnClickListener(listnener);
		previewBtn.setOnClickListener(listnener);
		sendBtn.setOnClickListener(listnener);
	}

	private void initContent() {
		refreshView();
		showDialog();
		// Registers for thumbnail-ready callbacks, which arrive in updateThumbnailView; onDestroy
		// unregisters.
		ThumbnailAddManage.getThumbnailInstance().setiThumbnailCallback(this);
		// The MediaStore query runs off the main thread while the wait dialog is shown; dataList
		// reaches the adapter only after TO_LOAD_IMAGE_OVER.
		new Thread(new Runnable() {

			@Override
			public void run() {
				setPhotoData();
				mHandler.sendEmptyMessage(TO_LOAD_IMAGE_OVER);
			}
		}).start();
	}

	private void setPhotoData() {
		ContentResolver cr = getContentResolver();
		// Selects only images whose bucket id equals dirId, the album passed in by the caller.
		String where = MediaStore.Images.Media.BUCKET_ID + " = " + dirId;
		Cursor cursor = MediaStore.Images.Media.query(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FileTypeUtil.STORE_IMAGES, where, null);
		
		while (cursor.moveToNext()) {
			// Columns are read by position in the FileTypeUtil.STORE_IMAGES projection: 1 is
			// parsed as the photo id, 3 gives the title, 4 the file path and 5 the size.
			long photoId = Integer.valueOf(cursor.getString(1));
			// Overwritten on every row, so the title is the value from the last row read.
			titleStr = cursor.getString(3);
			String path = cursor.getString(4);
			FeedAttach attach = new FeedAttach(photoId, path);
			attach.picSize = cursor.getLong(5);
			dataList.add(attach);
		}
		
		cursor.close();
		// The order follows FeedAttach's own compareTo.
		Collections.sort(dataList);
		
		
	}

	public void addCheckItem(FeedAttach attach) {
		checkList.add(attach);
	}

	/**
	 * With nothing selected, every action button is disabled and the counter hidden; otherwise the
	 * counter shows the count, e.g. three selections show "3".
	 */
	public void refreshView() {
		if (checkList.size() < 1) {
			completeBtn.setEnabled(false);
			previewBtn.setEnabled(false);
			sendBtn.setEnabled(false);
			numTv.setVisibility(View.GONE);
		} else {
			completeBtn.setEnabled(true);
			previewBtn.setEnabled(true);
			sendBtn.setEnabled(true);
			numTv.setVisibility(View.VISIBLE);
			numTv.setText(checkList.size() + "");
		}
	}
	
	public void refreshAll(){
		if(adapter!=null){
			adapter.refreshView();
		}
	}

	/**
	 * Matches by photo id rather than by identity; breaking right after the remove keeps the
	 * for-each iterator from advancing over the modified list.
	 */
	public void delCheckItem(FeedAttach attach) {
		for (FeedAttach temp : checkList) {
			long id = temp.getPhotoId();
			if (id == attach.getPhotoId()) {
				checkList.remove(temp);
				break;
			}
		}
	}

	public int getCheckCount() {
		return checkList.size();
	}

	public boolean isCheckByPhotoId(long id) {
		boolean isCheck = false;
		for (FeedAttach temp : checkList) {
			long tempId = temp.getPhotoId();
			if (tempId == id) {
				isCheck = true;
				break;
			}
		}
		return isCheck;
	}
	
	/**
	 * 选图有没有图片超过大小
	 */
	public boolean checkIsPicsSizeMax(){
		boolean isMax = false;
		for(FeedAttach temp:checkList){
			// The limit is 5*1024*1024 = 5,242,880 bytes, compared against the size read from the
			// media store.
			if(temp.picSize>(5*1024*1024)){
				isMax = true;
				break;
			}
		}
		return isMax;
	}
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		super.onActivityResult(requestCode, resultCode, arg2);
		// A RESULT_OK from the gallery preview is treated like a finished send:
		// COMPRESS_PHOTO_OVER hides the dialog and finishes this screen.
		if(requestCode==TO_CHOOSE_NEW_PIC&&resultCode==RESULT_OK){
			mHandler.sendEmptyMessage(COMPRESS_PHOTO_OVER);
		}
	}

	public void sendPhotos() {
		// Uses the paths built by compressPhotos, so it must run after it.
		ChatActivity.instance.sendMultiPhotos(resultPathList);
	}

	public void compressPhotos() {
		// A fresh list on each call, so paths from an earlier send are not repeated.
		resultPathList = new ArrayList<String>();
		
		for(int i=0; i< checkList.size(); i++){
			FeedAttach attach = checkList.get(i);
			if(!isSendSourcePic){
				String newPath = null;
				try {
					// Passing i keeps file names distinct when several files are written within
					// the same second.
					newPath = getNewImagePath(attach.getPath(), i);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Photos that fail to read, lack storage space or exceed the size limit yield null
				// and are left out, so resultPathList can be shorter than checkList.
				if(newPath != null){
					resultPathList.add(newPath);
				}
			}else {
				resultPathList.add(attach.getPath());
			} 
			
		}
	}

	public boolean isSendSourcePic() {
		return isSendSourcePic;
	}

	public void setSendSourcePic(boolean isSendSourcePic) {
		this.isSendSourcePic = isSendSourcePic;
	}
	
	private String getNewImagePath(String imagePath, int index) throws IOException {
		int angle = 0;
		final File file = new File(imagePath);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds=true;
		ExifInterface exifInterface = new ExifInterface(imagePath);
		// Only the three rotation tags set an angle; any other value, including the -1 default for
		// a missing tag, leaves the image unrotated.
		int result = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
		switch (result) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			angle = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			angle = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			angle = 270;
			break;
		default:
			angle = 0;
			break;
		}
		// Starts as the original size and is replaced by the compressed size only when compression
		// makes the file smaller.
		long fileSize = file.length();
		// GIFs skip compression and are checked only against the size limit.
		if (!GifImgHelperUtil.isGif(imagePath)) {// 如果不是gif
			if (ZzyUtil.ToastForSdcardSpaceEnough(false)) {
				String newPath = CompressAndSaveImg(file, angle, index);
				File file2 = new File(newPath);
				long file2Size = file2.length();
				// If compression made the file bigger, the original path is kept: a 200 KB
				// original that recompresses to 260 KB is sent as is, while a 3 MB photo shrunk to
				// 400 KB is sent as the new file.
				if(file2Size>fileSize)
					file2 = new File(imagePath);
				else {
					imagePath = newPath;
					fileSize = file2Size;
				}
			} else {
				// When there is not enough space, null is returned so compressPhotos drops the
				// photo.
				imagePath = null;
			}
		}
		// Applied after compression, so an original over 5 MB still passes if its compressed copy
		// is at most 5,242,880 bytes; otherwise a toast is shown on the UI thread and null is
		// returned.
		if(fileSize>(5*1024*1024)){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AndroidUtil.showShortToast_All(PhotoActivity.this, R.string.image_size_is_too_big);
				}
			});
			imagePath = null;
		}
		return imagePath;
	}

	private String CompressAndSaveImg(File file, int angle, int index) throws IOException {
		Bitmap result = null;
		Date nowDate = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateStr = simpleDateFormat.format(nowDate);
		// The timestamp has one-second resolution, so within one batch the index is what keeps
		// names apart.
		String name = dateStr + "_" + index;
		// Unrotated images are decoded with 960x960 bounds; rotated ones are decoded with 480x480
		// bounds and then rotated by angle.
		if (angle == 0) {
			result = BitmapUtil.converBitmap(file, 960, 960);// 压缩图片，保留清晰度
		} else {
			Bitmap bitmap = BitmapUtil.converBitmap(file, 480, 480);// 压缩图片，保留清晰度
			result = BitmapUtil.rotate(file.getAbsolutePath(), bitmap, angle, 480, 480);
		}
		String newPath = DataUtil.mkDirs("image") + "/image_" + name;
		// The .jpg suffix is added only for BQ data-link launches; otherwise the name has no
		// extension although JPEG data is written.
		if (isBQDataLink) {
			newPath += ".jpg";
		}
		File newFile = new File(newPath);

		if (result != null) {
			FileOutputStream outputStream = new FileOutputStream(newFile);
			result.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
			outputStream.close();
		} else {
			// When decoding yields no bitmap, nothing is written and the original path is
			// returned, so the caller compares the original file with itself and keeps it.
			newPath = file.getAbsolutePath();
		}
		return newPath;
	}
	
	/**
	 * Returns true while one more photo may be picked. In feed mode, the selection plus
	 * PublishFeedMsgActivity's existing items must stay under 9: 5 + 3 = 8 allows another, but 5 +
	 * 4 = 9 does not. In chat mode only the selection counts.
	 */
	public boolean isNotOutOfLimitCount(){
		boolean result = false;
		if(photoType==PHOTO_TYPE_FEED_ATTACH){
			// Relies on PublishFeedMsgActivity.instance being set while feed photos are picked.
			int totalCount = getCheckCount()+PublishFeedMsgActivity.instance.getAdapterCount();
			if(totalCount>=9){
				
			} else {
				result = true;
			}
		}else{
			int count = getCheckCount();
			if(count>=9){
				
			} else {
				result = true;
			}
		}
		return result;
	}

	private class BtnOnClickListnener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn:
				// When this screen was not opened from the album list, back opens the album list
				// before closing.
				if (startType == START_TYPE_JUMP_IN_NOT_FROM_ALBUM) {
					PhotoAlbumActivity.startPhotoAlbumActivity(PhotoActivity.this, photoType, isBQDataLink);
				}
				finish();
				break;
			case R.id.common_titlebar_rightBtn:
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.choose_photo_complete_btn:
				showDialog();
				new Thread(new Runnable() {

					@Override
					public void run() {
						dataList = new ArrayList<FeedAttach>();
						// Runs on the worker thread; ADD_PIC_FINISH is posted only after
						// PublishFeedMsgActivity has received the selection.
						PublishFeedMsgActivity.instance.addImageItems(checkList);
						mHandler.sendEmptyMessage(ADD_PIC_FINISH);
					}
				}).start();
				break;
			case R.id.choose_photo_preview_btn:
				// The preview reads the selection through GlobalData, so a copy of checkList is
				// stored there before launch; its result arrives in onActivityResult.
				GlobalData.galleryImageData = new ArrayList<FeedAttach>();
				for (FeedAttach attach : checkList) {
					GlobalData.galleryImageData.add(attach);
				}
				ChatPhotoGalleryActivity.startChatPhotoGalleryActivity(PhotoActivity.this, 0, isSendSourcePic, TO_CHOOSE_NEW_PIC);
				break;
			case R.id.choose_photo_send_btn:
				showDialog();
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Compression and sending both run on the worker thread; the main thread
						// only receives COMPRESS_PHOTO_OVER afterwards.
						compressPhotos();
						sendPhotos();
						mHandler.sendEmptyMessage(COMPRESS_PHOTO_OVER);
					}
				}).start();
				break;
			default:
				break;
			}
		}

	}

	private void showDialog() {
		// The dialog is created once and reused for every wait.
		if (pd == null) {
			pd = AndroidUtil.createCustomeDialogDisCancle(this, R.string.please_wait);
		}
		pd.show();
	}

	private void hideDialog() {
		if (pd != null) {
			pd.dismiss();
		}
	}

	private class LoadHandler extends Handler {

		public LoadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TO_LOAD_IMAGE_OVER:
				hideDialog();
				titleTv.setText(titleStr);
				adapter = new PhotoAdapter(dataList, photoType);
				photoGv.setAdapter(adapter);
				break;
			case REFRESH_PHOTO_VIEW:
				// Posted by updateThumbnailView once a thumbnail for a listed photo is ready.
				adapter.notifyDataSetChanged();
				break;
			case ADD_PIC_FINISH: {
				logger.info("add pic finish");
				hideDialog();
				logger.info("hideDialog finish");
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			case COMPRESS_PHOTO_OVER: {
				hideDialog();
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Clears the static reference and the thumbnail callback that initContent registered.
		instance = null;
		ThumbnailAddManage.getThumbnailInstance().setiThumbnailCallback(null);
		super.onDestroy();
	}

	@Override
	public void updateThumbnailView(long id) {
		// Only the first item with a matching id is marked, and a refresh is posted only when one
		// is found.
		for (FeedAttach at : dataList) {
			if (id == at.getPhotoId()) {
				at.setIsHadThumbnail(true);
				at.isLoadingThumbnailBm = false;
				mHandler.sendEmptyMessage(REFRESH_PHOTO_VIEW);
				break;
			}
		}
	}

}
