/*
 * Both tests run on a stub started from the default data plus person.1001.visibleDepts=2. In the
 * first, Alice searches Bob by name and sends a friend request from his profile, and Bob accepts
 * through the stub. The test then backs out to the find screen and opens his profile again; it
 * expects a chat button there instead of the add button. The second test only logs in and checks
 * the type stored for contact group 1. findBob holds the search steps both profile visits use.
 */
package com.ixvitro.bossmailQNew.job;

import static com.ixvitro.bossmailQNew.job.ContactsTaps.*;
import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.FindFriendActivity;
import com.ixvitro.bossmailQNew.activity.FindFriendListActivity;
import com.ixvitro.bossmailQNew.activity.PersonInfoActivity;
import com.ixvitro.bossmailQNew.data.cache.ContactGroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Friends and the notice of a friend request: Alice may not see Bob's department, finds him, asks to be
 * friends, and Bob (played through the stub) accepts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class, qualifiers = "h2000dp")
public class FriendsJobTest {
	private StubServers stub;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		File data = File.createTempFile("org", ".properties");
		data.deleteOnExit();
		String org = new String(Files.readAllBytes(StubServers.defaultDataFile().toPath()), StandardCharsets.UTF_8);
		Files.write(data.toPath(), (org + "\nperson.1001.visibleDepts=2\n").getBytes(StandardCharsets.UTF_8));
		stub = StubServers.start(data);
		host = new AppHost();
		host.pointAt(stub.getHost(), stub.getRoutePort());
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	@Test
	public void friendRequestAcceptedByTheOtherAccountMakesThemFriends() {
		openContactsTab(host, "alice@stub.example", "alice123");
		host.tap("contactTabTitleRightIb");
		host.waitFor(FindFriendActivity.class, 3000);
		findBob();
		host.tap("per_info_bottom_add_btn");
		// The wait calls answerFriend over and over until it returns true; the call that succeeds
		// is Bob's acceptance, so it also proves the request reached the stub.
		host.waitUntil("request at the server", 5000, () -> stub.contacts().answerFriend("bob@stub.example", "alice@stub.example", 0));
		assertTrue(stub.contacts().areFriends("alice@stub.example", "bob@stub.example"));
		// The app's PersonCache must then mark Bob as a friend before the screens are walked back.
		host.waitUntil("Bob a friend", 5000, () -> PersonCache.getPersonByAccount("bob@stub.example").isfriend);
		// Back from the profile may land on the result list or on the find screen; the check below
		// taps back a second time only in the first case.
		host.tap("common_titlebar_leftBtn");
		host.waitUntil("find screens", 3000, () -> !(host.top() instanceof PersonInfoActivity));
		if (host.top() instanceof FindFriendListActivity) {
			host.tap("common_titlebar_leftBtn");
		}
		host.waitFor(FindFriendActivity.class, 3000);
		findBob();
		// On the second visit the add button must be gone and the chat button present, because Bob
		// is now a friend.
		assertNull(host.find("per_info_bottom_add_btn"));
		assertNotNull(host.find("per_info_to_chat"));
	}

	@Test
	@Config(instrumentedPackages = "friends.groups")
	public void defaultContactsGroupIsStoredWithItsType() {
		openContactsTab(host, "alice@stub.example", "alice123");
		assertEquals(1, ContactGroupCache.getInstance().findContactGroupById(1L).type);
	}

	/** From the find-people screen: searches "bob" by name and opens his profile. */
	private void findBob() {
		// Callers must have FindFriendActivity on top; the method returns once Bob's
		// PersonInfoActivity is on top.
		host.tap("to_find_int_friend");
		host.waitFor(FindFriendListActivity.class, 3000);
		host.type("findFriendListSearchEt", "bob");
		host.tap("searchBtn");
		host.waitUntil("results", 5000,
				() -> findText(host.top().getWindow().getDecorView(), "Bob Li(bob@stub.example)") != null);
		tapText(host, "Bob Li(bob@stub.example)");
		host.waitFor(PersonInfoActivity.class, 3000);
	}
}
