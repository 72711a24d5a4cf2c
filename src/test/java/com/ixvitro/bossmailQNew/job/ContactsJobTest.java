package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;


import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
import org.robolectric.annotation.GraphicsMode;

import static com.ixvitro.bossmailQNew.job.ContactsTaps.*;

/** The organisation tree of the contacts tab, a person's profile and a chat started from it. */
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

	/**
	 * On a list longer than the screen, a department opened near its bottom while the list is at its top (so the
	 * department header comes up as it scrolls) shows its new row.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the row heights of the start command
	@Config(instrumentedPackages = "contacts.tree2")
	public void departmentOpensOnAListLongerThanTheScreen() throws Exception {
		openDepartmentWithTeam(21, 29, 10);
	}

	/** The list moves toward its end only as far as keeps the opened department's new row in view, though taller rows come in. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(instrumentedPackages = "contacts.tree3")
	public void openedDepartmentKeepsItsNewRowInView() throws Exception {
		openDepartmentWithTeam(19, 28, 26);
	}

	/**
	 * Head Office gets departments Dept 10 on, a Team under Dept teamIn and more people. Alice opens Head Office,
	 * then Dept teamIn, in the contacts tab, and its Team row comes into view.
	 */
	private void openDepartmentWithTeam(int depts, int teamIn, int people) throws Exception {
		StringBuilder org = new StringBuilder(new String(Files.readAllBytes(StubServers.defaultDataFile().toPath()), StandardCharsets.UTF_8));
		for (int i = 10; i < 10 + depts; i++) {
			org.append("\ndept.").append(i).append(".name=Dept ").append(i).append("\ndept.").append(i).append(".parent=1");
		}
		org.append("\ndept.99.name=Team\ndept.99.parent=").append(teamIn).append('\n');
		for (int i = 3000; i < 3000 + people; i++) {
			org.append("person.").append(i).append(".account=p").append(i).append("@stub.example\nperson.").append(i)
					.append(".dept=1\nperson.").append(i).append(".name=Staff ").append(i).append('\n');
		}
		File data = File.createTempFile("org", ".properties");
		data.deleteOnExit();
		Files.write(data.toPath(), org.toString().getBytes(StandardCharsets.UTF_8));
		stub.stop();
		stub = StubServers.start(data);
		host.pointAt(stub.getHost(), stub.getRoutePort());
		openContactsTab(host, "alice@stub.example", "alice123");
		tapText(host, "Head Office");
		tapText(host, "Dept " + teamIn);
		host.waitUntil("Team in view", 5000, () -> findText(host.top().getWindow().getDecorView(), "Team") != null);
	}

}
