/*
 * Forwards a picture from the chat with bob to carol and checks what carol's stub receives.
 * Carol's text first creates a recent conversation with her so that she appears on the forward
 * screen. The picture must then reach the attachment server at the size that was reported.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import com.ixvitro.bossmailQNew.activity.AddChatRepostMemberActivity;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.stub.MediaPeer;
import org.junit.Test;

/** Forward: bob's picture forwarded from the chat with bob to the recent conversation with carol. */
public class ChatPictureForwardJobTest extends ChatMediaJobBase {

	@Test
	public void bobsPictureForwardedToCarolArrivesThere() throws Exception {
		openChatWithBob();
		stub.media().sendText(CAROL, ALICE, "Hello from Carol");
		// A 40x30 bitmap filled with one colour, encoded as PNG at quality 100, becomes the
		// picture bob sends; the wait below matches the size label the chat shows for it.
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF22AA44);
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		stub.media().sendPicture(BOB, ALICE, png.toByteArray());
		host.waitUntil("Bob's picture", 10000, () -> host.screen().contains("\"原图大小4KB\""));
		host.tapInRow("原图大小4KB", "chatContentLayout"); // fetches the picture
		// The pump lets the fetch finish before the long press opens the menu.
		host.pump(2000);
		longPressInRow("原图大小4KB", "chatContentLayout");
		host.tap("chat_item_dialog_repost");
		host.waitFor(AddChatRepostMemberActivity.class, 5000);
		host.waitUntil("recent conversations", 5000, () -> host.screen().contains("\"Carol Wang\""));
		host.tapInRow("Carol Wang", "converContentLayout");
		host.tap("customDialogConfirmBtn");
		host.waitFor(ChatActivity.class, 5000);

		// Carol's stub must record one message, with the expected sender id and the picture marker
		// at the start of its content.
		MediaPeer.Received got = waitReceived(CAROL, 1);
		assertEquals(1001, got.from);
		assertTrue(got.content, got.content.startsWith("[\\INSPICID:"));
		host.waitUntil("picture on the attachment server", 10000, () -> stub.media().attachment(ALICE, got.fileId) != null);
		assertEquals(got.size, stub.media().attachment(ALICE, got.fileId).length);
	}
}
