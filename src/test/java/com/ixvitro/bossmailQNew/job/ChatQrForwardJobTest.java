/*
 * Scans a QR code and forwards its text to carol. Alice logs in and waits for carol's contact, and
 * carol's text gives her a recent conversation. The scanner is opened from the More tab, its
 * preview surface is made ready, and the camera is fed the text, which opens the result screen.
 * Sharing from there picks carol, and her stub must receive the scanned text unchanged.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.activity.AddChatRepostMemberActivity;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.QRCodeResultActivity;
import com.ixvitro.bossmailQNew.activity.ZxingCaptureActivity;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.stub.MediaPeer;
import org.junit.Test;

/** Forward: the text of a scanned QR code sent from its result screen to the recent conversation with carol. */
public class ChatQrForwardJobTest extends ChatMediaJobBase {

	@Test
	public void scannedTextForwardedToCarolArrivesThere() throws Exception {
		host.logIn(ALICE, "alice123");
		host.waitUntil("contacts", 20000, () -> PersonCache.getPersonByAccount(CAROL) != null);
		stub.media().sendText(CAROL, ALICE, "Hello from Carol");
		host.tap("mainTabMore");
		host.tap("function_layout");
		host.tap("moreScanLayout");
		host.waitFor(ZxingCaptureActivity.class, 5000);
		// The scanner is given a ready preview surface before the camera is fed a code.
		host.surfaceReady("preview_view");
		host.pump(300);
		AppHost.cameraSees("Meeting at 10 in room 5");
		host.waitFor(QRCodeResultActivity.class, 10000);
		host.tap("qrcode_result_titlebar_rightBtn");
		// The share entry is found by its string resource's text, so the match follows the app's
		// current locale.
		host.tapText(host.top().getString(com.ixvitro.bossmailQNew.R.string.qrcode_result_share_to_other));
		host.waitFor(AddChatRepostMemberActivity.class, 5000);
		host.waitUntil("recent conversations", 5000, () -> host.screen().contains("\"Carol Wang\""));
		host.tapInRow("Carol Wang", "converContentLayout");
		host.tap("customDialogConfirmBtn");
		host.waitFor(ChatActivity.class, 5000);

		MediaPeer.Received got = waitReceived(CAROL, 1);
		assertEquals(1001, got.from);
		// The forwarded content must equal the scanned text exactly, with no picture marker or
		// added wrapping.
		assertEquals("Meeting at 10 in room 5", got.content);
	}
}
