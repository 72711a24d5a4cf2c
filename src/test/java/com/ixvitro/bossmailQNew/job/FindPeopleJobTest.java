/*
 * Runs two Robolectric tests against stub servers started fresh before each test and stopped after
 * it, with the app host pointed at the stub's host and route port. Both log in as Alice through
 * openContactsTab, open the find screen from the contacts title button and search the directory.
 * One searches "li", checks which name-and-account rows come back, and opens Bob's profile. The
 * other searches "engin", opens the Engineering department and checks that its member list holds
 * Bob only.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;


import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.FindDeptMemListActivity;
import com.ixvitro.bossmailQNew.activity.FindFriendActivity;
import com.ixvitro.bossmailQNew.activity.FindFriendListActivity;
import com.ixvitro.bossmailQNew.activity.PersonInfoActivity;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ixvitro.bossmailQNew.job.ContactsTaps.*;

/** Find people through the directory search of the server, by name or by department. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class, qualifiers = "h2000dp")
public class FindPeopleJobTest {
	private StubServers stub;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		stub = StubServers.start();
		host = new AppHost();
		// pointAt runs before any test logs in, so every request the app makes goes to this stub.
		host.pointAt(stub.getHost(), stub.getRoutePort());
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	@Test
	public void findPeopleByNameListsMatchesFromTheServer() {
		openContactsTab(host, "alice@stub.example", "alice123");
		host.tap("contactTabTitleRightIb");
		host.waitFor(FindFriendActivity.class, 3000);
		host.tap("to_find_int_friend");
		host.waitFor(FindFriendListActivity.class, 3000);
		host.type("findFriendListSearchEt", "li");
		host.tap("searchBtn");
		// Result rows are matched by their full "Name(account)" text anywhere in the top
		// activity's decor view; the wait polls until Bob's row appears or five seconds pass.
		host.waitUntil("results", 5000,
				() -> findText(host.top().getWindow().getDecorView(), "Bob Li(bob@stub.example)") != null);
		assertNotNull(findText(host.top().getWindow().getDecorView(), "Alice Chen(alice@stub.example)"));
		// The query "li" occurs in Bob's name and in Alice's account but nowhere in Carol's name
		// or account, and the three assertions expect the results to follow that.
		assertNull(findText(host.top().getWindow().getDecorView(), "Carol Wang(carol@stub.example)"));
		tapText(host, "Bob Li(bob@stub.example)");
		host.waitFor(PersonInfoActivity.class, 3000);
	}

	@Test
	@Config(instrumentedPackages = "find.app2")
	public void aDepartmentFoundListsItsMembersFromTheServer() {
		openContactsTab(host, "alice@stub.example", "alice123");
		host.tap("contactTabTitleRightIb");
		host.waitFor(FindFriendActivity.class, 3000);
		host.tap("to_find_int_friend");
		host.waitFor(FindFriendListActivity.class, 3000);
		host.type("findFriendListSearchEt", "engin");
		host.tap("searchBtn");
		host.waitUntil("the department", 5000, () -> findText(host.top().getWindow().getDecorView(), "Engineering") != null);
		tapText(host, "Engineering");
		host.waitFor(FindDeptMemListActivity.class, 3000);
		host.waitUntil("its member", 5000, () -> host.screen().contains("Bob Li"));
		// The failure message is the whole screen text, so a failing run shows what the department
		// list held.
		assertFalse(host.screen(), host.screen().contains("Alice Chen") || host.screen().contains("Dave Zhao"));
	}

}
