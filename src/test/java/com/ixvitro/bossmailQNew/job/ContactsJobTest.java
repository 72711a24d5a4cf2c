package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;


import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ContactTransitionActivity;
import com.ixvitro.bossmailQNew.activity.PersonInfoActivity;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ixvitro.bossmailQNew.job.ContactsTaps.*;

/** Jobs 35 and 38: the organisation tree of the contacts tab, a person's profile and a chat started from it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class, qualifiers = "h2000dp")
public class ContactsJobTest {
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
	public void colleagueFoundInTheDepartmentTreeOpensProfileAndChat() {
		openContactsTab(host, "alice@stub.example", "alice123");
		assertNull(findText(host.top().getWindow().getDecorView(), "Bob Li"));
		tapText(host, "Head Office");
		tapText(host, "Engineering");
		tapText(host, "Bob Li");
		host.waitFor(ContactTransitionActivity.class, 3000);
		assertEquals("Bob Li", host.text("ctPersonNameTv"));
		host.tap("ctPersonNameTv");
		host.waitFor(PersonInfoActivity.class, 3000);
		// a colleague's profile shows the department; its position row is shown only to people who are not friends
		host.waitUntil("profile", 5000, () -> "Head Office>>Engineering".equals(host.text("per_info_department")));
		assertNull(host.find("per_info_position"));
		host.tap("per_info_to_chat");
		ChatActivity chat = host.waitFor(ChatActivity.class, 5000);
		assertNotNull(chat);
	}

}
