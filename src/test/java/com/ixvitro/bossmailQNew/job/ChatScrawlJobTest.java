/*
 * Draws a scrawl and checks that bob receives it as a picture. Alice opens the scrawl screen from
 * the chat toolbar, picks a colour from the palette and drags one stroke. The drawing area's size
 * is recorded before sending, and the attachment must decode to a picture of exactly that size.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.scrawl.ScrawlActivity;
import com.ixvitro.stub.MediaPeer;
import org.junit.Test;

/** Scrawl: a stroke drawn in a picked colour is sent and reaches bob as a picture of the drawing area. */
public class ChatScrawlJobTest extends ChatMediaJobBase {

	@Test
	public void drawnScrawlReachesBobAsAPicture() throws Exception {
		openChatWithBob();
		host.tap("chatToolBarMoreBtn");
		host.pump(300);
		host.tapInRow("涂鸦", "infoRly");
		host.waitFor(ScrawlActivity.class, 5000);
		host.tap("scrawlPalletBtn");
		host.tap("brushColorCIv");
		// One horizontal stroke from (20, 40) to (200, 40) across the drawing view.
		drag(host.find("scrawlView"), 20, 40, 200, 40);
		View area = host.find("scrawlFrLayout");
		// The area's size is taken while the scrawl screen is still laid out; it is the expected
		// size of the sent picture.
		int w = area.getWidth(), h = area.getHeight();
		assertTrue("a drawing area", w > 0 && h > 0);
		host.tap("common_titlebar_rightBtn");
		host.waitFor(ChatActivity.class, 5000);

		MediaPeer.Received got = waitReceived(BOB, 1);
		assertTrue(got.content, got.content.startsWith("[\\INSPICID:"));
		host.waitUntil("scrawl on the attachment server", 10000, () -> stub.media().attachment(ALICE, got.fileId) != null);
		byte[] png = stub.media().attachment(ALICE, got.fileId);
		assertEquals(got.size, png.length);
		Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertNotNull("a picture", b);
		// The picture bob gets has the drawing area's dimensions.
		assertEquals("the drawing area", w + "x" + h, b.getWidth() + "x" + b.getHeight());
	}

	/** A finger drawn across the view from (x0, y0) to (x1, y1). */
	private void drag(View v, float x0, float y0, float x1, float y1) {
		// One down, ten moves and one up, all sharing down time t.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Each step moves a tenth of the way along the line; at i = 5 with the stroke above, x
			// = 20 + 180 * 5 / 10 = 110.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		// The pump lets the view process the stroke before anything else is tapped.
		host.pump(200);
	}
}
