/*
 * Checks the team's articles. One is queued on the stub before alice logs in and one after, and
 * both must appear in the team conversation. Tapping the newer article opens the web screen with
 * that article's URL. Each test gets its own stub.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.assertEquals;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.BqPublicWebActivity;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The BQ team's articles arrive in their conversation, those sent while away at login, and open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class TeamArticlesJobTest {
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
	public void readATeamArticle() {
		// one article while alice is away (caught up at login), one while she is in
		stub.extras().teamArticle("alice@stub.example", 1, "Welcome", "Glad you are here", "",
				"http://service.example/team/welcome.html");
		host.logIn("alice@stub.example", "alice123");
		// The 1.5 s pump lets the login settle, so the second article arrives while she is in
		// rather than with the catch-up.
		host.pump(1500);
		stub.extras().teamArticle("alice@stub.example", 1, "Release notes", "What is new this week", "",
				"http://service.example/team/release.html");
		// The team name comes from the app's own string resource, so the row is matched in the
		// language the resources resolve to.
		String team = RuntimeEnvironment.getApplication().getString(R.string.bq_team);
		// The list is awaited until it shows both the team name and the newer title, Release
		// notes.
		host.waitUntil("the team's conversation shows the article", 10000, () -> host.screen().contains(team)
				&& host.screen().contains("Release notes"));
		host.tapInRow(team, "converContentLayout");
		host.waitFor(ChatActivity.class, 5000);
		// Both summaries must show in the chat, including the first article, which was caught up
		// at login.
		host.waitUntil("both articles shown", 5000, () -> host.screen().contains("What is new this week")
				&& host.screen().contains("Glad you are here"));
		host.tapInRow("Release notes", "chatContentLayout");
		BqPublicWebActivity web = host.waitFor(BqPublicWebActivity.class, 5000);
		// The tapped article's URL must reach the web screen as its article_url extra.
		assertEquals("http://service.example/team/release.html", web.getIntent().getStringExtra("article_url"));
	}
}
