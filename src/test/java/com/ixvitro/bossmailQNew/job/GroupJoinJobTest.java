/*
 * Bob's group Ops is created through the stub. Alice logs in, opens the group list and picks Join
 * group from the title button's popup menu. She searches the group by its numeric id, checks its
 * name, applies with a note and sends. Bob's answer of 1 is then given through the stub. The test
 * waits for the app's cached verification chat to carry the rejected text and checks that she is
 * in no group at the stub.
 */
package com.ixvitro.bossmailQNew.job;

import static com.ixvitro.bossmailQNew.job.ContactsTaps.*;
import static org.junit.Assert.*;

import android.widget.PopupWindow;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.CustomGroupActivity;
import com.ixvitro.bossmailQNew.activity.JoinGroupActivity;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.activity.GroupInformationActivity;
import com.ixvitro.bossmailQNew.activity.GroupCheckInformationActivity;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Alice searches Bob's work group and asks to join; Bob (played through the stub) rejects, and Alice is told. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class, qualifiers = "h2000dp")
public class GroupJoinJobTest {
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
	public void joinRequestRejectedByTheHostIsShownToTheRequester() {
		long groupId = stub.contacts().createGroup("bob@stub.example", "Ops");
		openContactsTab(host, "alice@stub.example", "alice123");
		tapText(host, "Group");
		host.waitFor(CustomGroupActivity.class, 3000);
		host.tap("contactTabTitleRightIb");
		// The menu is a PopupWindow rather than an activity, so it is taken from Robolectric's
		// shadow of the application as the latest popup, and its entry is found by text in its
		// content view.
		PopupWindow menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tapView(host, findText(menu.getContentView(), "Join group"));
		host.waitFor(JoinGroupActivity.class, 3000);
		// The search field takes the group id as text, the value createGroup returned above.
		host.type("jgInputEt", Long.toString(groupId));
		host.tap("jgSearchBtn");
		host.waitFor(GroupInformationActivity.class, 5000);
		assertEquals("Ops", host.text("giNameTv"));
		host.tap("giApplyJoinGroupBtn");
		host.waitFor(GroupCheckInformationActivity.class, 3000);
		host.type("gciInputEt", "Alice here");
		host.tap("common_titlebar_rightBtn");
		host.waitUntil("request at the host", 5000, () -> !stub.contacts().joinRequests(groupId).isEmpty());
		// answerJoin must succeed; its answer of 1 is the one the wait below expects to end in the
		// rejected text.
		assertTrue(stub.contacts().answerJoin("bob@stub.example", stub.contacts().joinRequests(groupId).get(0), 1));
		String rejected = host.top().getString(R.string.check_info_reject_check);
		host.waitUntil("the verification entry", 5000, () -> {
			// The verification entry is the BaseChat cached under local type 13; it can still be
			// null before the answer arrives, hence the null check.
			BaseChat check = BaseChatCache.getBasechatByLocalType((short) 13);
			return check != null && rejected.equals(check.subject);
		});
		assertTrue(stub.contacts().groupsOf("alice@stub.example").isEmpty());
	}
}
