package com.ixvitro.bossmailQNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start command's app (run by app.sh, not by the test suite): starts the app from its launcher,
 * pointed at the stub servers (-Dstub.host, -Dstub.port), and takes one command a line:
 * tap ID, press TEXT, type ID TEXT, swipe ID, back, wait [MS], screen, quit. After each it prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = ShadowLocalActivityManager.class)
public class AppDriver {

	private static final String HELP = "commands: tap ID | press TEXT | type ID TEXT | swipe ID | back | wait [MS] | screen | quit";

	@Test
	public void run() throws Exception {
		final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			try {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (IOException e) {
				// input closed
			}
			lines.add("quit");
		});
		reader.setDaemon(true);
		reader.start();

		AppHost host = new AppHost();
		host.pointAt(System.getProperty("stub.host", "127.0.0.1"), Integer.getInteger("stub.port"));
		host.launch();
		host.pump(1500);
		System.out.println(host.screen() + HELP);
		while (true) {
			String line = lines.poll(100, TimeUnit.MILLISECONDS);
			if (line == null) {
				host.pump(100);
				continue;
			}
			String[] w = line.trim().split("\\s+", 3);
			try {
				switch (w[0]) {
				case "tap":
					host.tap(w[1]);
					break;
				case "press":
					host.tapText(line.trim().substring(5).trim());
					break;
				case "type":
					host.type(w[1], w.length > 2 ? w[2] : "");
					break;
				case "swipe":
					host.swipe(w[1]);
					break;
				case "back":
					host.back();
					break;
				case "wait":
					host.pump(w.length > 1 ? Long.parseLong(w[1]) : 1000);
					break;
				case "screen":
				case "":
					break;
				case "quit":
					return;
				default:
					System.out.println(HELP);
					continue;
				}
				host.pump(500);
			} catch (AssertionError | RuntimeException e) {
				System.out.println("! " + e);
			}
			System.out.println(host.screen());
		}
	}
}
