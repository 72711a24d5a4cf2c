/*
 * Starts the stub from the default data plus person.1001.visibleDepts=2 and logs Alice in. The
 * test waits for her contacts to load before sending Bob's friend request through the stub. Alice
 * opens the verification row, taps the button in the row holding Bob's note, and accepts from his
 * profile. The test then checks the friendship at the stub and in PersonCache, and waits for the
 * row to show the accepted text.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.CheckFriendActivity;
import com.ixvitro.bossmailQNew.activity.PersonInfoActivity;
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

/** Bob (played through the stub) asks to be Alice's friend; Alice opens the request and accepts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class, qualifiers = "h2000dp")
public class FriendRequestAcceptJobTest {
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
	public void friendRequestFromAColleagueIsAcceptedFromTheVerificationList() {
		host.logIn("alice@stub.example", "alice123");
		// Waiting for Bob in PersonCache first places the request after the contact list has
		// loaded.
		host.waitUntil("contacts", 20000, () -> PersonCache.getPersonByAccount("bob@stub.example") != null);
		// Checking requestFriend's return of 1 makes a refused request fail at once here, not as a
		// later timeout on the screen.
		assertEquals(1, stub.contacts().requestFriend("bob@stub.example", "alice@stub.example", "Bob here"));
		// The row is matched by the check_friend_title string read from the top activity, so the
		// text agrees with the app's own resources.
		String verification = host.top().getString(R.string.check_friend_title);
		host.waitUntil("the verification row", 10000, () -> host.screen().contains(verification));
		host.tapText(verification);
		host.waitFor(CheckFriendActivity.class, 3000);
		// The button tapped is the check_friend_item_btn in the row holding "Bob here", the note
		// sent with the request.
		host.tapInRow("Bob here", "check_friend_item_btn");
		host.waitFor(PersonInfoActivity.class, 3000);
		host.tap("per_info_bottom_add_btn");
		// Accepting brings CheckFriendActivity back on top; the ten-second wait covers the round
		// trip to the stub before the friendship is checked.
		host.waitFor(CheckFriendActivity.class, 10000);
		assertTrue(stub.contacts().areFriends("alice@stub.example", "bob@stub.example"));
		assertTrue(PersonCache.getPersonByAccount("bob@stub.example").isfriend);
		host.waitUntil("the answered row", 3000,
				() -> host.screen().contains(host.top().getString(R.string.check_friend_had_allowed_and_add)));
	}
}
