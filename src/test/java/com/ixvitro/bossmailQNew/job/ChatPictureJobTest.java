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

/** Pictures in a chat: from the album to bob, and bob's picture opened in the gallery. */
public class ChatPictureJobTest extends ChatMediaJobBase {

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

}
