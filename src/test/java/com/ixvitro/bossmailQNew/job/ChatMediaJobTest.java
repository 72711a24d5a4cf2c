package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.PhotoActivity;
import com.ixvitro.bossmailQNew.activity.PhotoAlbumActivity;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.stub.MediaPeer;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/** Chat media jobs: pictures, files, scrawl, custom faces, forward, in the single chat alice-bob. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ChatMediaJobTest {
	private static final String ALICE = "alice@stub.example";
	private static final String BOB = "bob@stub.example";

	private StubServers stub;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		stub = StubServers.start();
		host = new AppHost();
		host.pointAt(stub.getHost(), stub.getRoutePort());
		// the device has its storage and its media store
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	@Test
	public void albumPictureReachesBobAndBobsPictureOpensInTheGallery() throws Exception {
		albumPicture("Camera", "beach.jpg", 0xFF3366AA);
		openChatWithBob();
		host.tap("chatToolBarMoreBtn");
		host.pump(300);
		host.tapInRow("图片", "infoRly");
		host.waitFor(PhotoAlbumActivity.class, 5000);
		host.waitUntil("album list", 5000, () -> host.find("photo_album_lv") != null && ((android.widget.ListView) host.find("photo_album_lv")).getChildCount() > 0);
		host.tapRow("Camera");
		host.waitFor(PhotoActivity.class, 5000);
		host.pump(500);
		host.tap("photo_choose_check_iv");
		host.tap("choose_photo_send_btn");
		host.waitFor(ChatActivity.class, 10000);
		MediaPeer.Received got = waitReceived(BOB, 1);
		assertTrue(got.content, got.content.startsWith("[\\INSPICID:"));
		host.waitUntil("picture on the attachment server", 10000, () -> stub.media().attachment(ALICE, got.fileId) != null);
		assertEquals(got.size, stub.media().attachment(ALICE, got.fileId).length);

		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF22AA44);
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		long fileId = stub.media().sendPicture(BOB, ALICE, png.toByteArray());
		host.waitUntil("Bob's picture", 10000, () -> host.screen().split("chatImageIv", -1).length > 2);
		// the original's size shows under Bob's picture; a first tap fetches its thumbnail, the next opens it
		host.tapInRow("原图大小4KB", "chatContentLayout");
		host.pump(2000);
		host.tapInRow("原图大小4KB", "chatContentLayout");
		host.waitFor(com.ixvitro.bossmailQNew.activity.ChatGalleryImageActivity.class, 5000);
		assertNotNull(host.find("image_gallery_item_image"));
		File original = new File(com.ixvitro.bossmailQNew.util.DataUtil.getPathByType(1) + "1002_" + fileId
				+ com.ixvitro.bossmailQNew.util.DataUtil.getSuffixByType(1));
		host.waitUntil("original downloaded", 10000, () -> original.length() == png.size());
		assertEquals(md5(png.toByteArray()), md5(Files.readAllBytes(original.toPath())));
	}

	@Test
	public void fileGoesToBobWholeAndBobsFileIsReceived() throws Exception {
		byte[] data = new byte[300 * 1024 + 77]; // many packets of the transfer
		new java.util.Random(8).nextBytes(data);
		File doc = new File(Environment.getExternalStorageDirectory(), "Download/report.bin");
		doc.getParentFile().mkdirs();
		Files.write(doc.toPath(), data);
		host.answer(android.content.Intent.ACTION_GET_CONTENT, asked -> new android.content.Intent().setData(Uri.fromFile(doc)));
		openChatWithBob();
		host.tap("chatToolBarMoreBtn");
		host.pump(300);
		host.tapInRow("文件", "infoRly");
		MediaPeer.Received notice = waitReceived(BOB, 1);
		assertTrue(notice.offlineFile);
		assertEquals("report.bin", notice.name);
		assertEquals(data.length, notice.size);
		assertEquals(md5(data), md5(stub.media().offlineFile(ALICE, notice.fileId)));

		byte[] back = new byte[150 * 1024 + 5];
		new java.util.Random(9).nextBytes(back);
		stub.media().sendFile(BOB, ALICE, "answer.bin", back);
		host.waitUntil("Bob's file in the chat", 10000, () -> host.find("chatFileNameTv") != null
				&& host.screen().contains("\"answer.bin\""));
		host.tapInRow("answer.bin", "chatContentLayout");
		com.ixvitro.bossmailQNew.data.entity.FileTranslation where = new com.ixvitro.bossmailQNew.data.entity.FileTranslation();
		where.type = "4";
		where.name = "answer.bin";
		File got = new File(where.getFileDir(), "answer.bin");
		host.waitUntil("file saved", 10000, () -> got.length() == back.length);
		assertEquals(md5(back), md5(Files.readAllBytes(got.toPath())));
	}

	/** Waits for the n-th message the account was sent and returns it. */
	private MediaPeer.Received waitReceived(String account, int n) {
		host.waitUntil(n + " message(s) for " + account, 15000, () -> stub.media().received(account).size() >= n);
		List<MediaPeer.Received> l = stub.media().received(account);
		return l.get(n - 1);
	}

	private static String md5(byte[] b) throws Exception {
		return Arrays.toString(MessageDigest.getInstance("MD5").digest(b));
	}

	/** Puts a picture into a folder of the external storage and into the media store, as the camera app would. */
	private static File albumPicture(String folder, String name, int colour) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder);
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getPath());
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(Math.abs(dir.getPath().hashCode())));
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
		v.put(MediaStore.Images.Media.SIZE, f.length());
		v.put(MediaStore.Images.Media.DATE_MODIFIED, f.lastModified() / 1000);
		org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return f;
	}

	/** Logs in as alice and opens the single chat with Bob from the organisation tree. */
	private void openChatWithBob() {
		host.logIn(ALICE, "alice123");
		host.waitUntil("contacts", 20000, () -> PersonCache.getPersonByAccount(BOB) != null);
		host.tap("mainTabContacts");
		host.back(); // the contacts tab's first-time hint
		host.tapInRow("Head Office", "organItemContentLayout");
		host.tapInRow("Engineering", "organItemContentLayout");
		host.tapInRow("Bob Li", "organItemContentLayout");
		host.tap("ctSendMsgLayout");
		host.waitFor(ChatActivity.class, 5000);
	}

	/** The device's media store, images only: a table the queries run against. */
	public static class MediaStoreProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table images (_id integer primary key autoincrement, _data text, _display_name text,"
					+ " bucket_id text, bucket_display_name text, _size integer, date_modified integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query("images", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete("images", selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update("images", values, selection, args);
		}
	}
}
