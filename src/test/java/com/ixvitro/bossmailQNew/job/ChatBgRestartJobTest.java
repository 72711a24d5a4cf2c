/*
 * Checks that a built-in background picked for a single chat is still shown there after logging
 * out and in again. The test logs alice in against fresh stub servers and has the stub send her a
 * chat. It opens bob's chat and keeps the bitmap shown behind it. It then goes through the chat's
 * settings to the background manager and applies the fourth default picture to this chat only.
 * After backing out to the main screen, it logs out, logs in again and reopens the chat. The shown
 * bitmap must be the very instance decoded from that picture's asset.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChatBgManagerActivity;
import com.ixvitro.bossmailQNew.activity.ChatMessageActivity;
import com.ixvitro.bossmailQNew.activity.LoginActivity;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.activity.chatbg.ChatBgListAdapter;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A built-in background chosen for one chat still shows there when the app is started again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ChatBgRestartJobTest {
	/**
	 * Set inside the test, not in a setup method, so each test here must start the stub itself
	 * before tearDown can stop it.
	 */
	private StubServers stub;

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * Reads the chat's background view. The cast to BitmapDrawable fails the test with a
	 * ClassCastException if the background is not a bitmap drawable.
	 */
	private static android.graphics.Bitmap shownBackground(AppHost host) {
		android.widget.ImageView bg = (android.widget.ImageView) host.find("chatContentBg");
		return ((android.graphics.drawable.BitmapDrawable) bg.getDrawable()).getBitmap();
	}

	/**
	 * Used twice, before and after the restart, so both checks look at the same chat reached the
	 * same way.
	 */
	private static void openBobsChat(AppHost host) {
		host.tap("mainTabConver");
		host.waitUntil("bob's chat listed", 10000, () -> host.find("conversationNoItemLayout") == null);
		host.tapText("Bob Li");
		host.waitFor(ChatActivity.class, 5000);
	}

	@Test
	public void aBackgroundChosenForOneChatShowsThereAfterTheAppStartsAgain() throws Exception {
		stub = StubServers.start();
		AppHost host = new AppHost();
		host.pointAt(stub.getHost(), stub.getRoutePort());
		host.logIn("alice@stub.example", "alice123");
		stub.me().sendChat(1002, 1001, "hello alice");
		openBobsChat(host);
		android.graphics.Bitmap before = shownBackground(host);
		host.tap("iphoneRightBtn");
		host.waitFor(ChatMessageActivity.class, 5000);
		host.tap("chat_bg_manager_layout");
		host.waitFor(ChatBgManagerActivity.class, 5000);
		host.tapItem("chatBgDefaultPic", 3);
		// The range option is found by its localized label, so the text must match the app's
		// string resource exactly.
		host.tapText(RuntimeEnvironment.getApplication().getString(R.string.chat_bg_range_current));
		host.waitFor(ChatMessageActivity.class, 5000);
		host.back();
		host.waitFor(ChatActivity.class, 5000);
		host.back();
		host.waitFor(MainActivity.class, 5000);

		// the user logs out and starts the app again
		host.tap("mainTabMore");
		host.tap("logout_button");
		host.tap("customDialogConfirmBtn");
		host.waitFor(LoginActivity.class, 10000);
		// Gives queued work a second before the second login, so the new session starts from the
		// login screen.
		host.pump(1000);
		host.logIn("alice@stub.example", "alice123");
		openBobsChat(host);
		android.graphics.Bitmap chosen = BitmapUtil.decodeAssertFile(ChatBgListAdapter.defaultBgNameList[3]);
		assertNotSame(chosen, before);
		assertSame(chosen, shownBackground(host));
	}
}
