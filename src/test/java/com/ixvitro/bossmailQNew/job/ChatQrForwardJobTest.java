package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
		host.surfaceReady("preview_view");
		host.pump(300);
		cameraSees("Meeting at 10 in room 5");
		host.waitFor(QRCodeResultActivity.class, 10000);
		host.tap("qrcode_result_titlebar_rightBtn");
		host.tapText("Qrcode result share to other");
		host.waitFor(AddChatRepostMemberActivity.class, 5000);
		host.waitUntil("recent conversations", 5000, () -> host.screen().contains("\"Carol Wang\""));
		host.tapInRow("Carol Wang", "converContentLayout");
		host.tap("customDialogConfirmBtn");
		host.waitFor(ChatActivity.class, 5000);

		MediaPeer.Received got = waitReceived(CAROL, 1);
		assertEquals(1001, got.from);
		assertEquals("Meeting at 10 in room 5", got.content);
	}

	/** The camera of the scanner screen sees this QR code: one preview frame (Y plane) of it. */
	private void cameraSees(String text) throws Exception {
		android.hardware.Camera camera = com.ixvitro.bossmailQNew.activity.Zxing.camera.CameraManager.get().getCamera();
		android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size == null || size.width == 0 ? 640 : size.width;
		int h = size == null || size.height == 0 ? 480 : size.height;
		com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text,
				com.google.zxing.BarcodeFormat.QR_CODE, Math.min(w, h) * 3 / 4, Math.min(w, h) * 3 / 4);
		byte[] yuv = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(yuv, (byte) 0x80);
		int left = (w - m.getWidth()) / 2;
		int top = (h - m.getHeight()) / 2;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int qx = x - left;
				int qy = y - top;
				boolean dark = qx >= 0 && qy >= 0 && qx < m.getWidth() && qy < m.getHeight() && m.get(qx, qy);
				yuv[y * w + x] = (byte) (dark ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(yuv);
	}
}
