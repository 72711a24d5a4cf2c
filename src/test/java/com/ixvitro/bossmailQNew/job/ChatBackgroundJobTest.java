package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.assertSame;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChatBgManagerActivity;
import com.ixvitro.bossmailQNew.activity.ChatMessageActivity;
import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.activity.chatbg.ChatBgListAdapter;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 21: a chat's own background, picked in its details, shows behind that chat. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ChatBackgroundJobTest {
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

	@Test
	public void pickABackgroundForOneChat() throws Exception {
		host.logIn("alice@stub.example", "alice123");
		host.waitUntil("contacts", 20000, () -> PersonCache.getPersonByAccount("bob@stub.example") != null);
		host.tap("conversation_menu");
		host.tap("popmenu_chat_ll");
		host.waitFor(ChooseChatMemberActivity.class, 5000);
		host.tapText("Head Office");
		host.tapText("Engineering");
		host.tapText("Bob Li");
		host.tap("titlebar_choose_person_rightBtn");
		host.waitFor(ChatActivity.class, 5000);
		host.tap("iphoneRightBtn");
		host.waitFor(ChatMessageActivity.class, 5000);
		host.tap("chat_bg_manager_layout");
		host.waitFor(ChatBgManagerActivity.class, 5000);
		host.tapItem("chatBgDefaultPic", 3);
		host.tapText(RuntimeEnvironment.getApplication().getString(R.string.chat_bg_range_current));
		host.waitFor(ChatMessageActivity.class, 5000);
		host.back();
		ChatActivity chat = host.waitFor(ChatActivity.class, 5000);
		ImageView bg = chat.findViewById(R.id.chatContentBg);
		assertSame(BitmapUtil.decodeAssertFile(ChatBgListAdapter.defaultBgNameList[3]),
				((BitmapDrawable) bg.getDrawable()).getBitmap());
	}
}
