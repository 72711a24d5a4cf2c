/*
 * Shared setup and helpers for the feed tests. Each test gets new stub servers and an app host
 * pointed at them, and the servers are stopped after it. Some helpers drive the app: log in and
 * open the feed tab, refresh by tapping the title until a text shows, answer the camera intent
 * with a generated JPEG, and deliver activity results by reflection. Others build or read server
 * and list state: Bob's picture post, a poster's comments that are still live, the types of a
 * person's messages, and the post texts the list adapter holds. Subclasses call openFeedTab first,
 * then seed posts, then refreshUntilShown.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.widget.ListAdapter;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.activity.PublishFeedMsgActivity;
import com.ixvitro.bossmailQNew.activity.feed.FeedCirclePullDownView;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedItem;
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
@Config(qualifiers = "h2000dp", shadows = ShadowLocalActivityManager.class)
public abstract class FeedJobBase {
	protected StubServers stub;
	protected AppHost host;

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

	/**
	 * Person ids on the stub servers; the feed and attachment stores take these numbers rather
	 * than account names.
	 */
	protected static final long ALICE = 1001;
	protected static final long BOB = 1002;

	/** A small real JPEG picture. */
	protected static byte[] picture(int w, int h) throws Exception {
		// A new TYPE_INT_RGB image has all pixels zero, so ImageIO writes a plain black JPEG of
		// the given width and height.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** Bob posts with one picture, uploaded to the attachment server first. */
	protected FeedStore.Feed bobPosts(String text) throws Exception {
		byte[] pic = picture(40, 30);
		// The picture is stored as Bob's file 777 first, so the post refers to an attachment the
		// server already has.
		stub.attachments().putFile(BOB, 777, pic);
		// The picture entry is {777, byte length, 40, 30}, matching the file just stored and the
		// size it was drawn at; the first array is left empty.
		return stub.feeds().publishAs(BOB, text, new long[0][], new long[][] { { 777, pic.length, 40, 30 } });
	}

	protected void openFeedTab() {
		host.logIn("alice@stub.example", "alice123");
		host.tap("mainTabFeed");
		// Gives the app 1000 ms after the tab tap, so the feed screen is up before the caller
		// looks for its views.
		host.pump(1000);
	}

	/** The feed tab refreshed by a tap on its title, until the text shows. */
	protected void refreshUntilShown(String text) {
		// Each poll taps the title again, so the refresh repeats until the first post text found
		// equals the text or 20 seconds pass; friend_msg is checked for presence first, since no
		// such view exists before any post shows.
		host.waitUntil(text, 20000, () -> {
			host.tap("feed_circle_titlebar_titleTv");
			host.pump(1500);
			return host.find("friend_msg") != null && host.text("friend_msg").equals(text);
		});
	}

	/** Takes a photo with the camera app the screen asks for. */
	protected void takePhoto() throws Exception {
		host.tap("publish_feed_take_photo");
		// The screen must have asked for an image capture; the picture is written to
		// GlobalData.photoImgPath before answering with null data, so the file is the only place
		// the photo is.
		assertEquals("android.media.action.IMAGE_CAPTURE", host.external().getAction());
		java.nio.file.Files.write(new java.io.File(GlobalData.photoImgPath).toPath(), picture(64, 48));
		host.answerExternal(android.app.Activity.RESULT_OK, null);
	}

	/** Gives the screen shown the result of a screen it started. */
	protected void answer(int requestCode, android.content.Intent data) throws Exception {
		// onActivityResult is protected, hence setAccessible; Method.invoke dispatches virtually,
		// so the top activity's own override receives the call.
		java.lang.reflect.Method m = android.app.Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class,
				android.content.Intent.class);
		m.setAccessible(true);
		m.invoke(host.top(), requestCode, android.app.Activity.RESULT_OK, data);
		host.pump(200);
	}

	protected static FeedStore.Comment find(FeedStore.Feed f, long personId, int type) {
		for (FeedStore.Comment c : f.comments) {
			// Only comments in state 0 match, so null means none exists or none is left in state
			// 0; the first match in list order is returned.
			if (c.personId == personId && c.type == type && c.state == 0) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Keeps the order messagesOf returns, so callers can compare a whole sequence such as [3, 1].
	 */
	protected List<Integer> messageTypes(long personId) {
		List<Integer> l = new ArrayList<>();
		for (FeedStore.Message m : stub.feeds().messagesOf(personId)) {
			l.add(m.type);
		}
		return l;
	}

	/** The texts of the posts the list shows. */
	protected List<String> posts() {
		// Reads the adapter of the pull-down view's inner list, so every loaded post counts, not
		// only those on screen; entries that are not FeedItem are skipped.
		ListAdapter a = ((FeedCirclePullDownView) host.find("recently_list")).getListView().getAdapter();
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof FeedItem) {
				l.add(((FeedItem) a.getItem(i)).getFeed().content);
			}
		}
		return l;
	}
}
