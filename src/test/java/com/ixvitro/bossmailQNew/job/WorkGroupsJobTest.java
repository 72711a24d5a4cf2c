/*
 * Runs the whole flow in one app session against stub servers started fresh for the test. Alice
 * logs in, opens the groups screen, creates a group from the title-bar popup menu and picks a
 * member from the organisation tree. At each step the test checks the stub's contacts peer: first
 * the group exists for alice, then a join request exists for bob, and bob's own group list stays
 * empty until the stub answers that request for him. The steps have to run in this order because
 * each one waits for the screen or the server state that the step before it produces.
 */
package com.ixvitro.bossmailQNew.job;

import static com.ixvitro.bossmailQNew.job.ContactsTaps.*;
import static org.junit.Assert.*;

import android.widget.PopupWindow;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.AddGroupMemberMainActivity;
import com.ixvitro.bossmailQNew.activity.CreateGroupActivity;
import com.ixvitro.bossmailQNew.activity.CustomGroupActivity;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Work groups: create one and invite a member; when he agrees, he is among its members. */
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
		// JUnit runs this even when the test fails, so the stub servers are stopped after every
		// run.
		stub.stop();
	}

	@Test
	public void workGroupCreatedAndAnInvitedMemberWhoAgreesIsAmongItsMembers() {
		openContactsTab(host, "alice@stub.example", "alice123");
		tapText(host, "Group");
		host.waitFor(CustomGroupActivity.class, 3000);
		host.tap("contactTabTitleRightIb");
		// The create menu is a PopupWindow, not part of the activity's view tree. Its text is
		// therefore searched in the latest popup that Robolectric recorded for the application.
		PopupWindow menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tapView(host, findText(menu.getContentView(), "Create group"));
		host.waitFor(CreateGroupActivity.class, 3000);
		host.type("createSearchEt", "Launch team");
		host.tap("common_titlebar_rightBtn");
		// Waits up to 5 seconds for the stub to hold a group for alice. Only after that is the
		// member picker expected to open.
		host.waitUntil("group at the server", 5000, () -> !stub.contacts().groupsOf("alice@stub.example").isEmpty());
		host.waitFor(AddGroupMemberMainActivity.class, 5000);
		// The member is reached by walking the organisation tree: the office, then the department,
		// then the person.
		tapText(host, "Head Office");
		tapText(host, "Engineering");
		tapText(host, "Bob Li");
		host.tap("titlebar_choose_person_rightBtn");
		// Bob is invited ("application sent"); the group is his when he agrees
		long group = GroupCache.getInstance().getGroupIdArrays()[0];
		// The group id is the first one in the app's GroupCache. The wait ends once the stub holds
		// at least one join request for that id.
		host.waitUntil("Bob invited", 5000, () -> !stub.contacts().joinRequests(group).isEmpty());
		// An invitation alone does not make bob a member, so his group list at the stub is still
		// empty at this point.
		assertTrue(stub.contacts().groupsOf("bob@stub.example").isEmpty());
		host.waitFor(CustomGroupActivity.class, 5000);
		host.waitUntil("the group listed", 5000, () -> findText(host.top().getWindow().getDecorView(), "Launch team") != null);
		// Answers bob's first join request with code 0. The assertion requires answerJoin to
		// report true.
		assertTrue(stub.contacts().answerJoin("bob@stub.example", stub.contacts().joinRequests(group).get(0), 0));
		// After the answer, bob's first group reads as the group name, a colon, then the two ids
		// 1001 and 1002.
		assertEquals("Launch team:1001,1002", stub.contacts().groupsOf("bob@stub.example").get(0));
		host.tapInRow("Launch team", "organItemContentLayout");
		// The name is matched with quotes around it in the text that host.screen() returns.
		host.waitUntil("Bob among its members", 5000, () -> host.screen().contains("\"Bob Li\""));
	}
}
