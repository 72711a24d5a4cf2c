package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.activity.ChangeFeedBgActivity;
import com.ixvitro.bossmailQNew.activity.ChooseFeedBgActivity;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.feedDatabase.FeedBGDataDB;
import org.junit.Test;

/** A new feed header background from a photo: cropped, uploaded and set on the server. */
public class FeedBackgroundJobTest extends FeedJobBase {

	@Test
	public void changeTheHeaderBackground() throws Exception {
		openFeedTab();
		assertNotNull("no background yet: the hint shows", host.find("feed_header_bg_hint"));
		host.tap("feed_list_header_bg");
		host.waitFor(ChangeFeedBgActivity.class, 5000);
		host.tap("feedHeadBgTakePhoto");
		assertEquals("android.media.action.IMAGE_CAPTURE", host.external().getAction());
		java.nio.file.Files.write(new java.io.File(GlobalData.photoImgPath).toPath(), picture(320, 240));
		host.answerExternal(android.app.Activity.RESULT_OK, null);
		host.waitFor(ChooseFeedBgActivity.class, 5000);
		host.tap("feed_bg_sure");
		host.waitFor(MainActivity.class, 5000);
		host.waitUntil("the background set on the server", 15000, () -> stub.feeds().backgroundOf(ALICE) != null);
		long[] bg = stub.feeds().backgroundOf(ALICE);
		assertNotNull("background uploaded", stub.attachments().file(ALICE, bg[0]));
		assertEquals(bg[1], stub.attachments().file(ALICE, bg[0]).length);
		// kept as sent for the next start, not queued to send again
		host.waitUntil("the background kept as sent", 5000,
				() -> new FeedBGDataDB().getFeedBGDatabyContactId(ALICE).state == 1);
		assertEquals(bg[0], new FeedBGDataDB().getFeedBGDatabyContactId(ALICE).fileId);

		// the user logs out and starts the app again: the header shows the new background
		host.tap("mainTabMore");
		host.tap("logout_button");
		host.tap("customDialogConfirmBtn");
		host.waitFor(com.ixvitro.bossmailQNew.activity.LoginActivity.class, 10000);
		host.pump(1000);
		openFeedTab();
		host.waitUntil("the new background in the header", 10000, () -> host.find("feed_header_bg_hint") == null
				&& ((android.widget.ImageView) host.find("feed_list_header_bg")).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
	}
}
