/*
 * Drives the chat's picture flows against stub servers. The first test sends an album picture to
 * bob and checks the upload. It then has bob send a PNG, opens it in the gallery and checks the
 * downloaded original byte for byte. Finally it turns the picture a quarter with a two-finger
 * gesture and saves it to the album through the long-press popup. The second test puts a file that
 * does not decode in the device gallery, opens and leaves its preview, and requires the file to
 * remain. turnQuarter and touch build the multi-pointer MotionEvents the gallery gesture needs.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.PhotoActivity;
import com.ixvitro.bossmailQNew.activity.PhotoAlbumActivity;
import com.ixvitro.stub.MediaPeer;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** Pictures in a chat: from the album to bob, and bob's picture opened in the gallery, turned and saved to the album. */
public class ChatPictureJobTest extends ChatMediaJobBase {

	@Test
	public void albumPictureReachesBobAndBobsPictureOpensInTheGallery() throws Exception {
		// Puts a picture of the given colour into an album named "Camera", which the album screen
		// lists below.
		albumPicture("Camera", "beach.jpg", 0xFF3366AA);
		openChatWithBob();
		host.tap("chatToolBarMoreBtn");
		host.pump(300);
		host.tapInRow("图片", "infoRly");
		host.waitFor(PhotoAlbumActivity.class, 5000);
		// tapRow needs the album rows laid out, so the wait requires the ListView to have
		// children, not just to exist.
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
		// Splitting on the view name gives one more part than there are matches: the album picture
		// alone gives 2, and bob's picture makes it 3, hence "> 2".
		host.waitUntil("Bob's picture", 10000, () -> host.screen().split("chatImageIv", -1).length > 2);
		// the original's size shows under Bob's picture; a first tap fetches its thumbnail, the next opens it
		host.tapInRow("原图大小4KB", "chatContentLayout");
		host.pump(2000);
		host.tapInRow("原图大小4KB", "chatContentLayout");
		host.waitFor(com.ixvitro.bossmailQNew.activity.ChatGalleryImageActivity.class, 5000);
		assertNotNull(host.find("image_gallery_item_image"));
		// The original's local path is type 1's directory, then "1002_" and bob's file id, then
		// type 1's suffix.
		File original = new File(com.ixvitro.bossmailQNew.util.DataUtil.getPathByType(1) + "1002_" + fileId
				+ com.ixvitro.bossmailQNew.util.DataUtil.getSuffixByType(1));
		// Waiting for the full length before hashing avoids comparing a file that is only partly
		// written; the MD5 check then proves the content matches.
		host.waitUntil("original downloaded", 10000, () -> original.length() == png.size());
		assertEquals(md5(png.toByteArray()), md5(Files.readAllBytes(original.toPath())));

		// a quarter turn with two fingers, then "save to album" from the long-press menu
		android.widget.Gallery gallery = (android.widget.Gallery) host.find("gallery_image");
		turnQuarter(gallery);
		// Down and up carry the same time t; the long press comes from the 1000 ms pump in
		// between, which lets the view's delayed long-press handling run while the finger is still
		// down.
		long t = android.os.SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(touch(t, android.view.MotionEvent.ACTION_DOWN, gallery.getWidth() / 2f, gallery.getHeight() / 2f));
		host.pump(1000); // held
		gallery.dispatchTouchEvent(touch(t, android.view.MotionEvent.ACTION_UP, gallery.getWidth() / 2f, gallery.getHeight() / 2f));
		host.pump(100);
		// The menu is a PopupWindow, so it is found through the shadow of the latest popup rather
		// than through the activity's views.
		android.view.View save = findText(org.robolectric.Shadows.shadowOf(host.top().getApplication())
				.getLatestPopupWindow().getContentView(), "Save to album");
		save.performClick();
		File album = new File(com.ixvitro.bossmailQNew.util.FilePathUtil.getBQSDcardPath(), "picture");
		// list() is null until the album folder exists; exactly one file means one save.
		host.waitUntil("saved to the album", 10000, () -> album.list() != null && album.list().length == 1);
		File saved = album.listFiles()[0];
		assertTrue(saved.getName(), saved.getName().endsWith("_90.jpg"));
		Bitmap turned = android.graphics.BitmapFactory.decodeFile(saved.getPath());
		// The 40x30 source saved as 30x40, together with the "_90" name, shows the quarter turn
		// was applied to the saved pixels.
		assertEquals("turned a quarter", "30x40", turned.getWidth() + "x" + turned.getHeight());
	}

	/**
	 * NATIVE graphics mode decodes for real, so a file of plain text bytes actually fails to show
	 * as a picture.
	 */
	@Test
	@org.robolectric.annotation.Config(instrumentedPackages = "picture.broken")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // real decoding
	public void galleryFileThatDoesNotShowStaysWhenItsPreviewIsLeft() throws Exception {
		openChatWithBob();
		File broken = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/broken.jpg");
		broken.getParentFile().mkdirs();
		Files.write(broken.toPath(), "no picture".getBytes());
		// Registering the file with the host's media makes the app offer it as a picture that may
		// be sent.
		host.media.add(broken);
		host.tap("chatToolBarMoreBtn");
		host.waitUntil("the picture you may send", 5000, () -> host.find("chatMaysendIv") != null);
		host.tap("chatMaysendIv");
		host.waitFor(com.ixvitro.bossmailQNew.activity.ImagePreviewActivity.class, 5000);
		host.tap("common_titlebar_leftBtn");
		host.waitFor(ChatActivity.class, 5000);
		// Leaving the preview must not remove a gallery file that could not be shown.
		assertTrue("still in the gallery", broken.exists());
	}

	/** Two fingers side by side, the second turned round the first to below it. */
	private void turnQuarter(android.view.View v) {
		// The first finger is held at a third of the view's width and height; the second starts 60
		// px to its right.
		float x = v.getWidth() / 3f, y = v.getHeight() / 3f, d = 60;
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(touch(t, android.view.MotionEvent.ACTION_DOWN, x, y));
		// The pointer index bits of the action (shifted by 8) hold 1, so the second finger is the
		// one going down.
		v.dispatchTouchEvent(touch(t, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << 8), x, y, x + d, y));
		// Nine moves of 10 degrees each, 20 ms apart, turn the second finger round the first to 90
		// degrees; at i = 9, cos gives 0 and sin gives 1, which puts it at (x, y + d).
		for (int i = 1; i <= 9; i++) {
			double a = Math.toRadians(10 * i);
			v.dispatchTouchEvent(touch(t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, y,
					x + (float) (d * Math.cos(a)), y + (float) (d * Math.sin(a))));
		}
		// The second finger lifts at the quarter-turned spot directly below the first, then the
		// first lifts 20 ms later.
		v.dispatchTouchEvent(touch(t + 200, android.view.MotionEvent.ACTION_POINTER_UP | (1 << 8), x, y, x, y + d));
		v.dispatchTouchEvent(touch(t + 220, android.view.MotionEvent.ACTION_UP, x, y));
		host.pump(300);
	}

	/**
	 * Each x,y pair becomes one pointer with ids 0, 1, ... in order; n = xy.length / 2, so an odd
	 * trailing value is dropped. Down time and event time are both t, with meta state, buttons,
	 * device, edge flags, source and flags at 0 and both precisions at 1.
	 */
	private static android.view.MotionEvent touch(long t, int action, float... xy) {
		int n = xy.length / 2;
		android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[n];
		android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new android.view.MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new android.view.MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return android.view.MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

}
