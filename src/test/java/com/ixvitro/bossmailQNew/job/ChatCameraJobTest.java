/*
 * Drives the chat's take-photo path with a fake camera answer and checks what reaches bob.
 * cameraAnswers registers a handler for the capture intent; the handler writes a generated
 * 3840x2880 JPEG to the output Uri the app asks for. takePhoto opens the tool panel if needed and
 * taps the camera row. pictureAtBob waits for the n-th message to bob and then for its attachment.
 * The first test sends once without and once with the original box ticked, comparing MD5 hashes
 * and dimensions. The second test recreates the preview after a capture and checks that the result
 * path exists next to exactly one copy.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ImagePreviewActivity;
import com.ixvitro.stub.MediaPeer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;

/** Camera pictures: sent as the preview's smaller copy by default, and as the camera's own file when "original" is ticked. */
public class ChatCameraJobTest extends ChatMediaJobBase {

	@Test
	public void cameraPictureGoesToBobAsCopyOrAsOriginal() throws Exception {
		// The camera's bytes are kept so their hash can be compared with what bob gets.
		byte[] photo = cameraAnswers();
		openChatWithBob();

		takePhoto();
		host.tap("choose_photo_send_btn");
		host.waitFor(ChatActivity.class, 5000);
		byte[] copy = pictureAtBob(1);
		assertNotEquals("not the camera's file", md5(photo), md5(copy));
		Bitmap b = BitmapFactory.decodeByteArray(copy, 0, copy.length);
		// The long side is bounded to 960, so 3840x2880 scales by 960/3840 to 960x720.
		assertEquals("bounded to 960 pixels", "960x720", b.getWidth() + "x" + b.getHeight());

		takePhoto();
		// Ticking this box makes the next send use the camera's own file; the second picture must
		// hash the same as the photo.
		host.tap("photo_choose_source_check_iv");
		host.tap("choose_photo_send_btn");
		host.waitFor(ChatActivity.class, 5000);
		assertEquals("the camera's file", md5(photo), md5(pictureAtBob(2)));
	}

	@Test
	@org.robolectric.annotation.Config(instrumentedPackages = "camera.turn")
	public void cameraPreviewTurnedWithThePhoneStillSendsItsCopy() throws Exception {
		// The returned bytes are not needed here; only the handler registration matters.
		cameraAnswers();
		openChatWithBob();
		takePhoto();
		host.pump(1000); // a copy made now has a name of its own
		host.top().recreate(); // the phone is turned
		host.pump(500);
		android.app.Activity preview = host.top();
		host.tap("choose_photo_send_btn");
		// Reads the path the preview put in its result intent when send was tapped. The activity
		// was captured before the tap because recreate replaced the first instance.
		File sent = new File(org.robolectric.Shadows.shadowOf(preview).getResultIntent().getStringExtra("path"));
		assertTrue("the picture to send is there", sent.exists());
		assertEquals("the photo and one copy", 2, sent.getParentFile().list().length);
	}

	/** The camera app takes a camera's JPEG; returns it. */
	private byte[] cameraAnswers() throws Exception {
		byte[] photo = cameraPhoto();
		// The handler gets the app's capture intent and writes the photo to the file behind its
		// EXTRA_OUTPUT Uri, as a camera app would.
		host.answer(MediaStore.ACTION_IMAGE_CAPTURE, asked -> {
			Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try {
				Files.write(Paths.get(out.getPath()), photo);
			} catch (java.io.IOException e) {
				// Turns a write failure into a test failure instead of an empty capture.
				throw new AssertionError(e);
			}
			return new Intent();
		});
		return photo;
	}

	private void takePhoto() {
		if (!host.screen().contains("\"拍照\"")) { // the tool panel may still be open
			host.tap("chatToolBarMoreBtn");
			host.pump(300);
		}
		host.tapInRow("拍照", "infoRly");
		host.waitFor(ImagePreviewActivity.class, 10000);
		// The size label must be in MB; the label itself is the failure message.
		assertTrue(host.text("choose_photo_source_size_tv"), host.text("choose_photo_source_size_tv").contains("MB"));
	}

	private byte[] pictureAtBob(int n) {
		MediaPeer.Received got = waitReceived(BOB, n);
		// A picture message's content starts with this marker; the content is shown if it does
		// not.
		assertTrue(got.content, got.content.startsWith("[\\INSPICID:"));
		// The message alone does not show the upload is complete, so the attachment is polled for
		// up to 20 s.
		host.waitUntil("picture on the attachment server", 20000, () -> stub.media().attachment(ALICE, got.fileId) != null);
		return stub.media().attachment(ALICE, got.fileId);
	}

	/** A camera's JPEG: 3840x2880 of fine detail, about 4.5 MB (under the 5 MB an original may have). */
	private static byte[] cameraPhoto() throws Exception {
		BufferedImage img = new BufferedImage(3840, 2880, BufferedImage.TYPE_INT_RGB);
		java.util.Random r = new java.util.Random(1);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				// Seeded noise keeps the bytes the same on every run, and masking with 0x7f7f7f
				// keeps each channel in 0..127. Noise compresses poorly, which keeps the JPEG in
				// the MB range the preview label checks.
				img.setRGB(x, y, r.nextInt(1 << 24) & 0x7f7f7f);
			}
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "jpg", jpeg);
		return jpeg.toByteArray();
	}
}
