package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.activity.PublishFeedMsgActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.stub.FeedStore;
import com.ixvitro.stub.StubServers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs of the feed (work circle, main tab 3). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class FeedJobTest {
	private StubServers stub;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		stub = StubServers.start();
		host = new AppHost();
		host.pointAt(stub.getHost(), stub.getRoutePort());
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private static final long ALICE = 1001;
	private static final long BOB = 1002;

	/** A small real JPEG picture. */
	private static byte[] picture(int w, int h) throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** Bob posts with one picture, uploaded to the attachment server first. */
	private FeedStore.Feed bobPosts(String text) throws Exception {
		byte[] pic = picture(40, 30);
		stub.attachments().put(BOB, 777, pic);
		return stub.feeds().publishAs(BOB, text, new long[0][], new long[][] { { 777, pic.length, 40, 30 } });
	}

	private void openFeedTab() {
		host.logIn("alice@stub.example", "alice123");
		host.tap("mainTabFeed");
		host.pump(1000);
	}

	/** The feed tab refreshed by a tap on its title, until the text shows. */
	private void refreshUntilShown(String text) {
		host.waitUntil(text, 20000, () -> {
			host.tap("feed_circle_titlebar_titleTv");
			host.pump(1500);
			return host.find("friend_msg") != null && host.text("friend_msg").equals(text);
		});
	}

	@Test
	public void timelineShowsAColleaguesNewPostWithItsPicture() throws Exception {
		openFeedTab();
		FeedStore.Feed f = bobPosts("Hello from Bob");
		refreshUntilShown("Hello from Bob");
		assertEquals("Bob Li", host.text("friend_msg_name"));
		// its picture comes from the attachment server
		host.waitUntil("the picture downloaded", 10000, () -> {
			List<com.ixvitro.bossmailQNew.data.entity.FeedAttach> l = new com.ixvitro.bossmailQNew.feedDatabase.FeedAttachDB()
					.getFeedAttachsbyId(f.id);
			return l.size() == 1 && l.get(0).smallPicPath != null
					&& new java.io.File(l.get(0).smallPicPath).length() == f.attaches.get(0)[1];
		});
	}

	/** Takes a photo with the camera app the screen asks for. */
	private void takePhoto() throws Exception {
		host.tap("publish_feed_take_photo");
		assertEquals("android.media.action.IMAGE_CAPTURE", host.outsideRequest().getAction());
		java.nio.file.Files.write(new java.io.File(GlobalData.photoImgPath).toPath(), picture(64, 48));
		host.answerOutside(android.app.Activity.RESULT_OK, null);
	}

	@Test
	public void publishAPostWithTwoPicturesAndAMention() throws Exception {
		openFeedTab();
		host.tap("publish_new_feed_btn");
		host.waitFor(PublishFeedMsgActivity.class, 5000);
		host.type("share_content_et", "Two pictures for ");
		// The @ chooser (ChooseChatMemberActivity) cannot open yet; its answer, Bob, is given as it gives it.
		java.util.ArrayList<Long> ats = new java.util.ArrayList<>(java.util.Arrays.asList(BOB));
		answer(PublishFeedMsgActivity.TO_CHOOSE_AT_CONTACT, new android.content.Intent().putExtra("atIds", ats));
		takePhoto();
		takePhoto();
		host.tap("common_titlebar_rightBtn");
		host.waitUntil("the post on the server", 20000, () -> !stub.feeds().feedsOf(ALICE).isEmpty());
		FeedStore.Feed f = stub.feeds().feedsOf(ALICE).get(0);
		assertEquals("Two pictures for ", f.content);
		assertEquals(2, f.attaches.size());
		for (long[] a : f.attaches) {
			assertNotNull("picture " + a[0] + " uploaded", stub.attachments().file(ALICE, a[0]));
			assertEquals(a[1], stub.attachments().file(ALICE, a[0]).length);
		}
		assertArrayEquals(new long[] { 17, BOB }, f.ats.get(0));
		assertEquals(0, stub.feeds().messagesOf(BOB).get(0).type);
		host.waitFor(MainActivity.class, 10000);
		assertEquals("Two pictures for @Bob Li", host.text("friend_msg"));
	}

	/** Gives the screen shown the result of a screen it started. */
	private void answer(int requestCode, android.content.Intent data) throws Exception {
		java.lang.reflect.Method m = android.app.Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class,
				android.content.Intent.class);
		m.setAccessible(true);
		m.invoke(host.top(), requestCode, android.app.Activity.RESULT_OK, data);
		host.pump(200);
	}

	private static FeedStore.Comment find(FeedStore.Feed f, long personId, int type) {
		for (FeedStore.Comment c : f.comments) {
			if (c.personId == personId && c.type == type && c.state == 0) {
				return c;
			}
		}
		return null;
	}

	private List<Integer> messageTypes(long personId) {
		List<Integer> l = new ArrayList<>();
		for (FeedStore.Message m : stub.feeds().messagesOf(personId)) {
			l.add(m.type);
		}
		return l;
	}

	@Test
	public void commentPraiseAndUndoThePraise() throws Exception {
		openFeedTab();
		FeedStore.Feed f = bobPosts("Lunch at noon");
		refreshUntilShown("Lunch at noon");
		host.tap("feed_praise_layout");
		host.tap("feed_comment_layout");
		host.type("commentedit", "Count me in");
		host.tap("sendCommentbtn");
		host.waitUntil("praise and comment on the server", 10000,
				() -> find(f, ALICE, 1) != null && find(f, ALICE, 0) != null);
		assertEquals("Count me in", find(f, ALICE, 0).content);
		assertEquals(Arrays.asList(3, 1), messageTypes(BOB));

		// undoing the praise
		host.tap("feed_praise_layout");
		host.waitUntil("the praise undone on the server", 10000, () -> find(f, ALICE, 1) == null);
		assertEquals(Arrays.asList(1), messageTypes(BOB));
	}

	@Test
	public void feedMessagesAboutMyPostCountAsUnreadOnTheFeedTab() throws Exception {
		openFeedTab();
		host.tap("publish_new_feed_btn");
		host.waitFor(PublishFeedMsgActivity.class, 5000);
		host.type("share_content_et", "Any news?");
		host.tap("common_titlebar_rightBtn");
		host.waitFor(MainActivity.class, 10000);
		host.waitUntil("the post on the server", 10000, () -> !stub.feeds().feedsOf(ALICE).isEmpty());
		long id = stub.feeds().feedsOf(ALICE).get(0).id;
		assertNull(host.find("message_notice3"));

		stub.feeds().commentAs(BOB, id, "Yes, big news");
		long praise = stub.feeds().praiseAs(BOB, id);
		host.waitUntil("two unread feed messages", 20000, () -> FeedCache.getInstance().getAllMyUnreadCount() == 2);
		host.pump(300);
		assertNotNull("the feed tab's mark", host.find("message_notice3"));

		// Bob takes his praise back: its message leaves Alice's unread ones
		stub.feeds().cancelAs(BOB, praise);
		host.waitUntil("one unread feed message", 20000, () -> FeedCache.getInstance().getAllMyUnreadCount() == 1);
		assertEquals(Arrays.asList(1), messageTypes(ALICE));
	}
}
