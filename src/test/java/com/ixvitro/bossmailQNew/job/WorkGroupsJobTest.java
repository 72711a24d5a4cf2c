package com.ixvitro.bossmailQNew.job;

import static com.ixvitro.bossmailQNew.job.ContactsTaps.*;
import static org.junit.Assert.*;

import android.widget.PopupWindow;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.AddGroupMemberMainActivity;
import com.ixvitro.bossmailQNew.activity.CreateGroupActivity;
import com.ixvitro.bossmailQNew.activity.CustomGroupActivity;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 42: work groups: create one, add a member, and the member's account has it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class, qualifiers = "h2000dp")
public class WorkGroupsJobTest {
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
	public void workGroupCreatedAndAMemberAddedIsSeenByTheMember() {
		openContactsTab(host, "alice@stub.example", "alice123");
		tapText(host, "Group");
		host.waitFor(CustomGroupActivity.class, 3000);
		host.tap("contactTabTitleRightIb");
		PopupWindow menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tapView(host, findText(menu.getContentView(), "Create group"));
		host.waitFor(CreateGroupActivity.class, 3000);
		host.type("createSearchEt", "Launch team");
		host.tap("common_titlebar_rightBtn");
		host.waitUntil("group at the server", 5000, () -> !stub.contacts().groupsOf("alice@stub.example").isEmpty());
		host.waitFor(AddGroupMemberMainActivity.class, 5000);
		tapText(host, "Head Office");
		tapText(host, "Engineering");
		tapText(host, "Bob Li");
		host.tap("titlebar_choose_person_rightBtn");
		host.waitUntil("Bob in the group", 5000, () -> stub.contacts().groupsOf("bob@stub.example").size() == 1);
		assertEquals("Launch team:1001,1002", stub.contacts().groupsOf("bob@stub.example").get(0));
		host.waitFor(CustomGroupActivity.class, 5000);
		host.waitUntil("the group listed", 5000, () -> findText(host.top().getWindow().getDecorView(), "Launch team") != null);
	}
}
