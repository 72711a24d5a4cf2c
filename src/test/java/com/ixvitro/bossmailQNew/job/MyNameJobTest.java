/*
 * Runs against a stub started from the auto-register data file beside the default one, with
 * stub.web() called before the app connects. Alice renames herself on her profile card, and both
 * the card and the stub's stored profile must show the new name. She then logs out and bob logs in
 * on the same app. Bob must find the new name both in the department tree and in the all-contacts
 * list.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ContactTabBootActivity;
import com.ixvitro.bossmailQNew.activity.LoginActivity;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.activity.MyMsgCardActivity;
import com.ixvitro.bossmailQNew.activity.MyMsgEditActivity;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An account of an auto-register organisation changes its name through the web API; another
 * account then sees the new name.
 */
@RunWith(RobolectricTestRunner.class)
// a screen tall enough for the department tree opened to its persons
@Config(shadows = ShadowLocalActivityManager.class, qualifiers = "h2000dp")
public class MyNameJobTest {
	private StubServers stub;

	@After
	public void tearDown() {
		stub.stop();
	}

	@Test
	public void aNewNameShowsOnTheCardAndInAnotherAccountsDirectory() throws Exception {
		// There is no @Before because the stub must start from this particular data file; tearDown
		// still stops it.
		stub = StubServers.start(new java.io.File(StubServers.defaultDataFile().getParentFile(), "auto-register.properties"));
		stub.web();
		AppHost host = new AppHost();
		host.pointAt(stub.getHost(), stub.getRoutePort());
		host.logIn("alice", "alice123");
		host.tap("mainTabMore");
		host.tap("my_profile_layout");
		host.waitFor(MyMsgCardActivity.class, 5000);
		assertEquals("Alice Chen", host.text("my_msg_name"));
		host.tap("my_card_name");
		host.waitFor(MyMsgEditActivity.class, 5000);
		host.type("change_name_et", "Alice Chen-Wu");
		host.tap("common_titlebar_rightBtn");
		host.waitFor(MyMsgCardActivity.class, 10000);
		assertEquals("Alice Chen-Wu", host.text("my_msg_name"));
		// The stub's stored name for id 1001 shows that the edit reached the stub, not only the
		// card.
		assertEquals("Alice Chen-Wu", stub.me().profile(1001, "name"));
		host.back();

		// bob, logging in on the phone, sees the new name in the directory
		MainActivity alicesMain = host.waitFor(MainActivity.class, 5000);
		host.tap("logout_button");
		host.tap("customDialogConfirmBtn");
		host.waitFor(LoginActivity.class, 10000);
		host.type("userAccountEt", "bob");
		host.type("userPwdEt", "bob123");
		host.tap("loginBtn");
		// Alice's MainActivity may still be on top right after the login, so the wait compares
		// instances and passes only on a new MainActivity.
		host.waitUntil("bob's main screen", 20000, () -> host.top() instanceof MainActivity && host.top() != alicesMain);
		// The contacts screens are opened only once the entry keyed "1001@7" is in the person
		// cache.
		host.waitUntil("the directory", 20000, () -> com.ixvitro.bossmailQNew.data.cache.PersonCache.getPersonByAccount("1001@7") != null);
		host.tap("mainTabContacts");
		// The contacts tab first opens ContactTabBootActivity; backing out of it lands on the main
		// screen, where the tree is tapped.
		host.waitFor(ContactTabBootActivity.class, 5000);
		host.back();
		host.waitFor(MainActivity.class, 2000);
		ContactsTaps.tapText(host, "Head Office");
		host.waitUntil("the tree opened to alice's new name", 5000, () -> ContactsTaps.findText(host.top().getWindow().getDecorView(), "Alice Chen-Wu") != null);
		ContactsTaps.tapText(host, "All contacts");
		host.waitFor(com.ixvitro.bossmailQNew.activity.AllContactsActivity.class, 5000);
		host.waitUntil("alice's new name listed", 5000, () -> ContactsTaps.findText(host.top().getWindow().getDecorView(), "Alice Chen-Wu") != null);
	}
}
