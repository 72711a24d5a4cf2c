/*
 * Builds the album list on a worker thread from one MediaStore query. AlbumHandler, on the main
 * looper, then swaps that list into albumList and redraws the list view. Until that happens, the
 * adapter draws an empty list behind a wait dialog. A tap stores the bucket id in FeedSetting and
 * starts PhotoActivity for a result under TO_CHOOSE_PHOTO, passing on the photo type and flag this
 * screen got. onActivityResult passes a RESULT_OK on to its own caller and finishes.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.entity.FeedSetting;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the image albums (MediaStore buckets) with their newest photo and photo count. Choosing one
 * remembers it in FeedSetting and opens PhotoActivity on it; when the photos are taken (RESULT_OK)
 * this screen closes too.
 */
public class PhotoAlbumActivity extends CoreActivity {

	/**
	 * Extra keys written by startPhotoAlbumActivity and read in doOnCreate.
	 */
	private static final String INTENT_PHOTO_TYPE_KEY = "intent_photo_type";
	private static final String INTENT_IS_BQDATALINK_KEY = "intent_is_bqdatalink_type";

	/**
	 * Request code for PhotoActivity; onActivityResult reacts only to this one.
	 */
	private static final int TO_CHOOSE_PHOTO = 1;
	/**
	 * Message whats from the loading thread: a list in obj, or no data on failure.
	 */
	private static final int LOAD_ALBUM_OVER = 10;
	private static final int LOAD_ALBUM_FAILURE = 11;

	private RelativeLayout titleLayout;
	private TextView titleTv;
	private Button backBtn;
	private Button rightBtn;
	private ListView albumLv;
	/**
	 * Wait dialog, made lazily and reused.
	 */
	private Dialog pd;

	private int photoType;
	private boolean isBQDataLink;
	private Handler handler;
	private AlbumAdapter adapter;
	/**
	 * Starts empty so the adapter has a list before loading ends; it is replaced whole, never
	 * added to.
	 */
	private List<PhotoAlbum> albumList = new ArrayList<PhotoAlbum>();

	/**
	 * @param photoType    PhotoActivity.PHOTO_TYPE_FEED_ATTACH or PHOTO_TYPE_CHAT_ATTACH
	 * @param isBQDataLink passed on to PhotoActivity
	 */
	public static void startPhotoAlbumActivity(Context context, int photoType, boolean isBQDataLink) {
		Intent intent = new Intent(context, PhotoAlbumActivity.class);
		intent.putExtra(INTENT_PHOTO_TYPE_KEY, photoType);
		intent.putExtra(INTENT_IS_BQDATALINK_KEY, isBQDataLink);
		context.startActivity(intent);
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.photo_album_layout);
		// A missing extra falls back to feed attachments.
		photoType = getIntent().getIntExtra(INTENT_PHOTO_TYPE_KEY, PhotoActivity.PHOTO_TYPE_FEED_ATTACH);
		isBQDataLink = getIntent().getBooleanExtra(INTENT_IS_BQDATALINK_KEY, false);
		initView();
		initContent();
	}

	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		albumLv = (ListView) findViewById(R.id.photo_album_lv);

		titleTv.setText(R.string.photo_album_title);
		backBtn.setText(R.string.goback);
		// INVISIBLE keeps the button's space in the layout while hiding it.
		rightBtn.setVisibility(View.INVISIBLE);
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		albumLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes albumList, the same list the adapter draws.
				PhotoAlbum album = albumList.get(position);
				// Remembers the chosen bucket in FeedSetting before PhotoActivity opens on it.
				FeedSetting.getInstance().setFeedChoosePhotoDirId(album.bucketId);
				PhotoActivity.startPhotoActivity(PhotoAlbumActivity.this, PhotoActivity.START_TYPE_JUMP_IN_FROM_ALBUM,
						album.bucketId, photoType, TO_CHOOSE_PHOTO, isBQDataLink);
			}
		});
	}

	private void initContent() {
		// Created before the thread starts, because the thread posts its result through it.
		handler = new AlbumHandler(getMainLooper());
		adapter = new AlbumAdapter();
		albumLv.setAdapter(adapter);
		// Shown before loading starts; both handler cases hide it.
		showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// loadAlbums queries and also decodes cover thumbnails, so it runs off the main
				// thread.
				List<PhotoAlbum> list = loadAlbums();
				// null means the query failed; an empty list still counts as success and shows no
				// rows.
				if (list == null) {
					handler.sendEmptyMessage(LOAD_ALBUM_FAILURE);
				} else {
					handler.obtainMessage(LOAD_ALBUM_OVER, list).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Groups the images by bucket, newest first; the first image of a bucket is its cover. Returns
	 * null when the media store cannot be read.
	 */
	private List<PhotoAlbum> loadAlbums() {
		// The reads below use these column positions: 0 bucket id, 1 name, 2 id, 3 path.
		String[] projection = new String[] { MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA };
		Cursor cursor;
		try {
			// Any exception from the query counts as a failure.
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
					null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// The provider may hand back no cursor, which is also a failure.
		if (cursor == null) {
			return null;
		}
		// Insertion order is kept and rows come newest first. Albums are therefore ordered by
		// their newest photo, and each album's first row, its newest image, becomes the cover.
		Map<String, PhotoAlbum> albums = new LinkedHashMap<String, PhotoAlbum>();
		while (cursor.moveToNext()) {
			String bucketId = cursor.getString(0);
			// Rows without a bucket are skipped and not counted.
			if (bucketId == null) {
				continue;
			}
			PhotoAlbum album = albums.get(bucketId);
			// For example, rows A, B, A give album A (count 2, cover from the first A row) and
			// then album B (count 1).
			if (album == null) {
				album = new PhotoAlbum();
				album.bucketId = bucketId;
				album.name = cursor.getString(1);
				album.coverId = cursor.getLong(2);
				album.coverPath = cursor.getString(3);
				albums.put(bucketId, album);
			}
			// Counts every row of the bucket, including the one that made the album.
			album.count++;
		}
		// Closed before the thumbnails are made.
		cursor.close();
		List<PhotoAlbum> list = new ArrayList<PhotoAlbum>(albums.values());
		for (PhotoAlbum album : list) {
			// Without a path, cover stays null and the adapter shows the placeholder.
			if (album.coverPath != null) {
				// The second argument is built from the media id, so it differs for each cover
				// image.
				album.cover = BitmapUtil.converThumbnailBitmap(new File(album.coverPath), "photo_thumbnail_" + album.coverId);
			}
		}
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful choice closes this screen; a cancel returns to the album list.
		if (requestCode == TO_CHOOSE_PHOTO && resultCode == RESULT_OK) {
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}

	private void showDialog() {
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

	private class AlbumHandler extends Handler {
		public AlbumHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case LOAD_ALBUM_OVER:
					hideDialog();
					// Replaces the list rather than filling it; the cast matches the list that
					// loadAlbums returned.
					albumList = (List<PhotoAlbum>) msg.obj;
					adapter.notifyDataSetChanged();
					break;
				case LOAD_ALBUM_FAILURE:
					hideDialog();
					// On failure, the list stays empty.
					AndroidUtil.showShortToast(PhotoAlbumActivity.this, R.string.get_photo_album_failure);
					break;
			}
		}
	}

	/** 一个相册 */
	private static class PhotoAlbum {
		String bucketId;
		String name;
		/**
		 * Number of cursor rows in this bucket.
		 */
		int count;
		/**
		 * Media _ID of the cover image.
		 */
		long coverId;
		String coverPath;
		/**
		 * Thumbnail of the cover, or null when none was made.
		 */
		Bitmap cover;
	}

	private class AlbumAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(PhotoAlbumActivity.this);

		@Override
		public int getCount() {
			return albumList.size();
		}

		@Override
		public Object getItem(int position) {
			return albumList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled; the holder saves repeated findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.photo_album_item, null);
				holder = new ViewHolder();
				holder.imageIv = (ImageView) convertView.findViewById(R.id.photo_album_iamge_iv);
				holder.nameTv = (TextView) convertView.findViewById(R.id.photo_album_path_name_tv);
				holder.numTv = (TextView) convertView.findViewById(R.id.photo_album_num_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PhotoAlbum album = albumList.get(position);
			// Both branches set an image, because a recycled row still holds the previous album's
			// cover.
			if (album.cover != null) {
				holder.imageIv.setImageBitmap(album.cover);
			} else {
				holder.imageIv.setImageResource(R.drawable.feed_small_image_not_down);
			}
			holder.nameTv.setText(album.name);
			// For example, 12 photos shows "(12)".
			holder.numTv.setText("(" + album.count + ")");
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView imageIv;
		TextView nameTv;
		TextView numTv;
	}
}
