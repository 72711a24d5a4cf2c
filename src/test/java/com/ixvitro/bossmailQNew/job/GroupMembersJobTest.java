/*
 * Bob's group Ops is made through the stub with Alice and Carol before Alice logs in. In the group
 * list, one part of the Ops row shows its members and another opens the group chat. From the
 * chat's settings, the member list screen must list all three members. The screen checks look for
 * names wrapped in double quotes, so only a whole quoted entry matches.
 */
package com.ixvitro.bossmailQNew.job;

import static com.ixvitro.bossmailQNew.job.ContactsTaps.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChatMessageActivity;
import com.ixvitro.bossmailQNew.activity.CustomGroupActivity;
import com.ixvitro.bossmailQNew.activity.ParticipatePersonActivity;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Alice opens her work group in the group list, sees its members there, and its member list from its chat. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class, qualifiers = "h2000dp")
public class GroupMembersJobTest {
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
	public void groupMembersShowInTheGroupListAndTheMemberList() {
		stub.groups().createGroup("bob@stub.example", "Ops", "alice@stub.example", "carol@stub.example");
		openContactsTab(host, "alice@stub.example", "alice123");
		tapText(host, "Group");
		host.waitFor(CustomGroupActivity.class, 3000);
		host.waitUntil("the group", 5000, () -> host.screen().contains("\"Ops\""));
		// organItemContentLayout in the Ops row shows its members in the list, while
		// organDeptCheckLayout in the same row opens the chat; the two taps aim at different parts
		// of one row.
		host.tapInRow("Ops", "organItemContentLayout");
		// This check on the group list covers Bob and Carol only; Alice's own name is checked on
		// the full member list.
		host.waitUntil("its members", 3000, () -> host.screen().contains("\"Carol Wang\"") && host.screen().contains("\"Bob Li\""));
		host.tapInRow("Ops", "organDeptCheckLayout");
		host.waitFor(ChatActivity.class, 3000);
		host.tap("iphoneRightBtn");
		host.waitFor(ChatMessageActivity.class, 3000);
		// members_list_layout in the chat settings opens ParticipatePersonActivity, where all
		// three names must appear within three seconds.
		host.tap("members_list_layout");
		host.waitFor(ParticipatePersonActivity.class, 3000);
		host.waitUntil("the member list", 3000, () -> host.screen().contains("\"Carol Wang\"") && host.screen().contains("\"Bob Li\"")
				&& host.screen().contains("\"Alice Chen\""));
	}
}
