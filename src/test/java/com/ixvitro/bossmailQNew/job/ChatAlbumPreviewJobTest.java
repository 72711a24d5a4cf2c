/*
 * Sends one album picture from the chat with bob through the album list, the photo grid and the
 * full-size gallery, choosing it and its original there. ChatMediaJobBase supplies the host, stub,
 * account names and helpers. The test ends by comparing the md5 of the album file with the
 * attachment the stub received.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChatPhotoGalleryActivity;
import com.ixvitro.bossmailQNew.activity.PhotoActivity;
import com.ixvitro.bossmailQNew.activity.PhotoAlbumActivity;
import com.ixvitro.stub.MediaPeer;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** Pictures in a chat: an album picture looked at full size, chosen there and sent to bob as the original. */
public class ChatAlbumPreviewJobTest extends ChatMediaJobBase {

	@Test
	public void albumPictureChosenInItsPreviewReachesBobAsTheOriginal() throws Exception {
		// The returned file is the one whose bytes the attachment has to match.
		File picture = albumPicture("Camera", "garden.jpg", 0xFF884422);
		openChatWithBob();
		host.tap("chatToolBarMoreBtn");
		host.pump(300);
		host.tapInRow("图片", "infoRly");
		host.waitFor(PhotoAlbumActivity.class, 5000);
		host.waitUntil("album list", 5000, () -> host.find("photo_album_lv") != null && ((android.widget.ListView) host.find("photo_album_lv")).getChildCount() > 0);
		host.tapRow("Camera");
		host.waitFor(PhotoActivity.class, 5000);
		host.pump(500);
		host.tap("photo_choose_iv");
		host.waitFor(ChatPhotoGalleryActivity.class, 5000);
		host.tap("photo_choose_check_iv");
		// The second check asks for the original, so the attachment is expected to hash the same
		// as the album file.
		host.tap("photo_choose_source_check_iv");
		host.tap("choose_photo_send_btn");
		host.waitFor(ChatActivity.class, 10000);

		MediaPeer.Received got = waitReceived(BOB, 1);
		assertTrue(got.content, got.content.startsWith("[\\INSPICID:"));
		host.waitUntil("picture on the attachment server", 10000, () -> stub.media().attachment(ALICE, got.fileId) != null);
		assertEquals("the album's file", md5(Files.readAllBytes(picture.toPath())), md5(stub.media().attachment(ALICE, got.fileId)));
	}
}
