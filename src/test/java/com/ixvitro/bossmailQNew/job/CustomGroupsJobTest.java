/*
 * Creates a custom group through the app and checks that the stub contacts server stores it for
 * Alice. The test reaches the group manager from the contacts tab, names the new group and picks
 * one colleague by walking the department tree. After confirming, it compares the server's record
 * and waits for the group to appear in the manager's list. The row labels are read from the app's
 * string resources, so the taps follow whatever text the build shows.
 */
package com.ixvitro.bossmailQNew.job;

import static com.ixvitro.bossmailQNew.job.ContactsTaps.*;
import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.AddGroupMemberMainActivity;
import com.ixvitro.bossmailQNew.activity.CreateGroupActivity;
import com.ixvitro.bossmailQNew.activity.CustomGroupActivity;
import com.ixvitro.bossmailQNew.activity.GroupManagerActivity;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A custom group created with a member is kept for the account by the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class, qualifiers = "h2000dp")
public class CustomGroupsJobTest {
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
	public void customGroupCreatedWithAMemberIsKeptByTheServer() {
		openContactsTab(host, "alice@stub.example", "alice123");
		// The label comes from R.string.customGroup through the top activity, so the tap matches
		// the text as the current resources give it.
		tapText(host, host.top().getString(R.string.customGroup));
		host.waitFor(CustomGroupActivity.class, 3000);
		host.tap("common_titlebar_rightBtn");
		host.waitFor(GroupManagerActivity.class, 3000);
		tapText(host, host.top().getString(R.string.create_custom));
		host.waitFor(CreateGroupActivity.class, 3000);
		// The name goes into createSearchEt; the right title-bar button then moves on to choosing
		// members.
		host.type("createSearchEt", "Friends");
		host.tap("common_titlebar_rightBtn");
		host.waitFor(AddGroupMemberMainActivity.class, 5000);
		tapText(host, "Head Office");
		tapText(host, "Engineering");
		tapText(host, "Bob Li");
		host.tap("titlebar_choose_person_rightBtn");
		// Waits for any group first, so that a wrong group fails on the exact comparison below
		// rather than as a timeout.
		host.waitUntil("group at the server", 5000, () -> !stub.contacts().customGroupsOf("alice@stub.example").isEmpty());
		// Name, colon, then member ids: 1002, the id the feed tests use for Bob, is the only
		// member picked.
		assertEquals("[Friends:1002]", stub.contacts().customGroupsOf("alice@stub.example").toString());
		// After the save the app returns to the group manager, whose list must then show the new
		// group.
		host.waitFor(GroupManagerActivity.class, 5000);
		host.waitUntil("the group listed", 5000, () -> findText(host.top().getWindow().getDecorView(), "Friends") != null);
	}
}
