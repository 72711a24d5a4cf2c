/*
 * Adds an animated GIF from the album as a custom face, sends it to bob and deletes it. An
 * ACTION_PICK answer returns the media store entry of the GIF written by albumFile. The face
 * panel's custom grid opens the manager from cell 0. The preview must show an animation with two
 * frames, and saving leaves one face in the manager. Sending cell 1 must deliver an attachment
 * whose MD5 equals the GIF's, so the bytes are not re-encoded. Deleting in edit mode must empty
 * both the manager view and the faces BitmapUtil reads from storage.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.CustomFaceManagerActivity;
import com.ixvitro.bossmailQNew.activity.CustomFacePreviewActivity;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.stub.MediaPeer;
import org.junit.Test;

/** Custom faces: an animated GIF from the album added as a face, sent to bob unchanged, then deleted. */
public class ChatCustomFaceJobTest extends ChatMediaJobBase {

	/** A 2x2 GIF of two frames (red, then blue), 100 ms each. */
	private static final byte[] GIF = {71, 73, 70, 56, 57, 97, 2, 0, 2, 0, -128, 0, 0, -1, 0, 0, 0, 0, -1, 33, -1, 11,
			78, 69, 84, 83, 67, 65, 80, 69, 50, 46, 48, 3, 1, 0, 0, 0, 33, -7, 4, 0, 10, 0, 0, 0, 44, 0, 0, 0, 0, 2, 0, 2,
			0, 0, 2, 3, 4, 8, 20, 0, 33, -7, 4, 0, 10, 0, 0, 0, 44, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2, 3, 76, -104, 20, 0, 59};

	@Test
	public void gifFaceIsAddedSentWholeToBobAndDeleted() throws Exception {
		// Writes the GIF under DCIM/Download and registers it in the media store; the returned Uri
		// is what the picker answer hands back.
		Uri picked = albumFile("Download", "wave.gif", GIF);
		host.answer(Intent.ACTION_PICK, asked -> new Intent().setData(picked));
		openChatWithBob();
		host.tap("chatToolFaceBtn");
		host.pump(400);
		host.tap("chooseCustomFaceBtn");
		tapItem("chatCustomFaceGv", 0); // the manager's cell
		host.waitFor(CustomFaceManagerActivity.class, 5000);
		assertNotNull("no faces yet", host.find("no_item_view"));
		host.tap("addCustomBtn");
		host.waitFor(CustomFacePreviewActivity.class, 5000);
		ImageView gif = (ImageView) host.find("gifImageView");
		assertNotNull("the GIF shown animated", gif);
		// The frame count of the shown AnimationDrawable must match the two frames of the GIF.
		assertEquals(2, ((AnimationDrawable) gif.getDrawable()).getNumberOfFrames());
		host.tap("common_titlebar_rightBtn");
		host.waitFor(CustomFaceManagerActivity.class, 5000);
		assertEquals(1, ((android.widget.GridView) host.find("customFaceManagerGv")).getCount());
		host.tap("common_titlebar_leftBtn");
		host.waitFor(ChatActivity.class, 5000);

		host.tap("chatToolFaceBtn");
		host.pump(400);
		// Cell 0 is the manager, so the first face added sits at position 1.
		tapItem("chatCustomFaceGv", 1);
		MediaPeer.Received got = waitReceived(BOB, 1);
		assertTrue(got.content, got.content.startsWith("[\\INSPICID:"));
		// The message can arrive before its upload finishes, so the attachment is polled for up to
		// 10 s.
		host.waitUntil("face on the attachment server", 10000, () -> stub.media().attachment(ALICE, got.fileId) != null);
		assertEquals(md5(GIF), md5(stub.media().attachment(ALICE, got.fileId)));

		host.tap("chatToolFaceBtn");
		host.pump(400);
		tapItem("chatCustomFaceGv", 0);
		host.waitFor(CustomFaceManagerActivity.class, 5000);
		host.tap("common_titlebar_rightBtn"); // edit
		// Ticks the one face there is, so deleting leaves none.
		host.tap("customFaceChooseCheckBtn");
		host.tap("managerDelBtn");
		host.tap("customDialogConfirmBtn");
		assertNotNull("no faces left", host.find("no_item_view"));
		// Checks storage as well as the grid, so a face hidden only from view would fail.
		assertTrue(BitmapUtil.getCustomFaceFromPath().isEmpty());
	}
}
