package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ShowMailActivity;
import com.ixvitro.stub.StubServers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The webmail link: the new-mail notice (from the stub's data file) opens the mail screen, which
 * gets an open key from the organisation's web API (the host the server's 203 parameters name) and
 * opens the mail's page with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class WebMailJobTest {
	private StubServers stub;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		stub = StubServers.start();
		// port 80 may be held a while by another run's test
		for (int i = 0;; i++) {
			try {
				stub.web();
				break;
			} catch (IOException e) {
				if (i == 5) {
					throw e;
				}
				Thread.sleep(30000);
			}
		}
		host = new AppHost();
		host.pointAt(stub.getHost(), stub.getRoutePort());
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	@Test
	public void newMailNoticeOpensTheMailInTheWebmail() throws Exception {
		host.logIn("carol@stub.example", "carol123");
		host.waitUntil("the mail row", 20000, () -> host.screen().contains("bob@stub.example:Budget review"));
		host.tapText("bob@stub.example:Budget review");
		WebView web = host.waitFor(ShowMailActivity.class, 5000).findViewById(R.id.mail_webView);
		host.waitUntil("the mail page opened", 10000, () -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://bim.stub.example/smart/site/readMailFromQ/username/carol@stub.example/"));

		// the page the web view opens: the web API takes the key and checksum and shows the mail
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(read(c.getInputStream()).contains("Budget review"));
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
