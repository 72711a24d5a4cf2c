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
 * tap ID [N] (the Nth such view shown, 1 by default), press TEXT, type ID TEXT, swipe ID, item ID N,
 * hold ID [MS], draw ID X,Y X,Y..., menu, picture FILE, answer FILE, scan TEXT, open URL, back, home, reopen,
 * wait [MS], screen, quit, position LAT,LON ADDRESS (the phone's GPS and the address its geocoder names
 * there), network off|on. After each it prints the screen; a new notification as soon as it is posted. The phone is on
 * Wi-Fi with room on its storage; its microphone records a stand-in clip and its media player plays
 * any clip as two seconds long.
 */
@RunWith(RobolectricTestRunner.class)
// a phone's pixels: a Canvas draws (a scrawl, the QR card saved to the album)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp", application = PhoneApplication.class, shadows = { ShadowLocalActivityManager.class,
		ShadowMicrophone.class, ShadowPlatformTabHost.class, ShadowPlatformTabHost.Spec.class,
		AppDriver.ShadowPhoneGeocoder.class })
public class AppDriver {

	private static final String HELP = "commands: tap ID [N] | press TEXT | type ID TEXT | swipe ID | item ID N | hold ID [MS]"
			+ " | draw ID X,Y X,Y... | menu | picture FILE | answer FILE | scan TEXT | open URL | back | home | reopen | wait [MS] | screen | quit"
			+ " | position LAT,LON ADDRESS | network on|off";

	/** The other apps that answer the app with a file: the camera, the gallery and the file picker. */
	private static final String[] OTHER_APPS = { android.provider.MediaStore.ACTION_IMAGE_CAPTURE,
			android.content.Intent.ACTION_PICK, android.content.Intent.ACTION_GET_CONTENT };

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

		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
				ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED));
		AppHost.network(true);
		AppHost host = new AppHost();
		host.pointAt(System.getProperty("stub.host", "127.0.0.1"), Integer.getInteger("stub.port"));
		host.launch();
		host.pump(1500);
		System.out.println(host.screen() + HELP);
		while (true) {
			String line = lines.poll(100, TimeUnit.MILLISECONDS);
			showTop(host);
			fix();
			if (line == null) {
				host.pump(100);
				System.out.print(notifications()); // shown when posted, as on a phone, not after the next command
				continue;
			}
			String[] w = line.trim().split("\\s+", 3);
			try {
				switch (w[0]) {
				case "tap":
					if (w.length > 2) {
						tap(host, w[1], Integer.parseInt(w[2]));
					} else {
						host.tap(w[1]);
					}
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
				case "item": // the item at position N of a list or grid
					host.tapItem(w[1], Integer.parseInt(w[2]));
					break;
				case "hold": // press and hold the view for MS, then let go on it
					host.longPress(w[1]);
					host.pump(w.length > 2 ? Long.parseLong(w[2]) : 2000);
					host.touch(w[1], android.view.MotionEvent.ACTION_UP, 1, 1);
					break;
				case "draw": // a finger along the points, in the view's pixels
					draw(host, w[1], w.length > 2 ? w[2] : "");
					break;
				case "menu":
					host.menu();
					break;
				case "picture": // a file of this computer put into the phone's gallery
					host.copyIn(new java.io.File(line.trim().substring(7).trim()), "DCIM/Camera", true);
					break;
				case "answer": // the next camera, gallery or file picker the app asks answers with this file
					java.io.File f = new java.io.File(line.trim().substring(6).trim());
					if (!f.isFile()) {
						throw new AssertionError("no file " + f);
					}
					for (String action : OTHER_APPS) {
						host.answer(action, asked -> {
							for (String other : OTHER_APPS) {
								host.answer(other, null);
							}
							return host.answerWith(asked, f);
						});
					}
					break;
				case "scan": // the scanner's camera sees a QR code of this text
					host.scan(line.trim().substring(4).trim());
					break;
				case "open": // a link another app (browser, camera) opens: the screen the manifest names for it
					host.open(new android.content.Intent(android.content.Intent.ACTION_VIEW,
							android.net.Uri.parse(line.trim().substring(4).trim())));
					break;
				case "back":
					host.back();
					break;
				case "home":
					host.home();
					break;
				case "reopen":
					host.reopen();
					break;
				case "wait":
					host.pump(w.length > 1 ? Long.parseLong(w[1]) : 1000);
					break;
				case "position": // the phone's GPS has this position; its geocoder names this address for it
					String[] at = w[1].split(",");
					position = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
					position.setLatitude(Double.parseDouble(at[0]));
					position.setLongitude(Double.parseDouble(at[1]));
					ShadowPhoneGeocoder.address = w.length > 2 ? w[2] : "";
					fixed = 0;
					fix();
					break;
				case "network": // the phone's network goes off or comes back on
					if (w.length < 2 || !w[1].matches("on|off")) {
						throw new AssertionError("network on|off");
					}
					network(w[1].equals("on"));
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
			} catch (AssertionError | Exception e) {
				System.out.println("! " + e);
			}
			System.out.println(host.screen() + notifications());
		}
	}

	/**
	 * Robolectric leaves its windows marked as hidden from the app, so a timer widget (the call's
	 * elapsed time) would not tick: a screen on top that holds one is shown. (Shown, some other
	 * screens redraw without end under Robolectric.)
	 */
	private static void showTop(AppHost host) {
		android.app.Activity top = host.top();
		android.view.ViewRootImpl root = top == null ? null : top.getWindow().getDecorView().getViewRootImpl();
		if (root != null && holdsTimer(top.getWindow().getDecorView())
				&& !(Boolean) org.robolectric.util.ReflectionHelpers.getField(root, "mAppVisible")) {
			org.robolectric.util.ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility",
					org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
		}
	}

	private static boolean holdsTimer(android.view.View v) {
		if (v instanceof android.widget.Chronometer) {
			return true;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				if (holdsTimer(((android.view.ViewGroup) v).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The position the user gave the phone (null: none yet) and when its last fix was handed out. */
	private static android.location.Location position;
	private static long fixed;

	/** As a phone's GPS does: once a second, the position to the apps that ask for it (network and GPS). */
	private static void fix() {
		if (position == null || System.currentTimeMillis() - fixed < 1000) {
			return;
		}
		fixed = System.currentTimeMillis();
		android.location.LocationManager lm = (android.location.LocationManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		for (String provider : new String[] { android.location.LocationManager.NETWORK_PROVIDER,
				android.location.LocationManager.GPS_PROVIDER }) {
			android.location.Location l = new android.location.Location(position);
			l.setProvider(provider);
			l.setAccuracy(10);
			l.setTime(fixed);
			l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
			org.robolectric.Shadows.shadowOf(lm).simulateLocation(l);
		}
	}

	/** The phone's geocoder: for a position, the address the user gave with it ("street, district, city, province"). */
	@org.robolectric.annotation.Implements(android.location.Geocoder.class)
	public static class ShadowPhoneGeocoder {
		static String address = "";

		@org.robolectric.annotation.Implementation
		protected static boolean isPresent() {
			return true;
		}

		@org.robolectric.annotation.Implementation
		protected java.util.List<android.location.Address> getFromLocation(double latitude, double longitude, int max) {
			String[] parts = address.split("\\s*,\\s*");
			android.location.Address a = new android.location.Address(java.util.Locale.getDefault());
			a.setLatitude(latitude);
			a.setLongitude(longitude);
			a.setAddressLine(0, address);
			a.setAdminArea(parts[parts.length - 1]);
			a.setLocality(parts.length > 1 ? parts[parts.length - 2] : null);
			a.setSubLocality(parts.length > 2 ? parts[parts.length - 3] : null);
			return java.util.Collections.singletonList(a);
		}
	}

	/**
	 * The phone's network goes off or comes back on (AppHost.network), and the system tells the apps so.
	 */
	private static void network(boolean up) {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(up ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED) : null);
		AppHost.network(up);
		app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, !up));
	}

	private final java.util.Set<android.app.Notification> notified = new java.util.HashSet<>();

	/** The notifications posted since the last call, one line each: its title and text, or what its own view shows. */
	private String notifications() {
		android.app.NotificationManager nm = (android.app.NotificationManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		StringBuilder sb = new StringBuilder();
		for (android.app.Notification n : org.robolectric.Shadows.shadowOf(nm).getAllNotifications()) {
			if (notified.add(n)) {
				if (n.contentView != null && org.robolectric.Shadows.shadowOf(n).getContentTitle() == null) {
					// a notification of its own view (a download's progress): what that view shows
					sb.append("notification \"").append(AppHost.shows(n.contentView.apply(
							org.robolectric.RuntimeEnvironment.getApplication(), null))).append("\"\n");
					continue;
				}
				sb.append("notification \"").append(org.robolectric.Shadows.shadowOf(n).getContentTitle()).append(": ")
						.append(org.robolectric.Shadows.shadowOf(n).getContentText()).append("\"\n");
			}
		}
		return sb.toString();
	}

	/** Taps the nth view with this id shown (a list's rows repeat ids), a popup's or dialog's first. */
	private static void tap(AppHost host, String idName, int n) {
		int id = host.top().getResources().getIdentifier(idName, "id", host.top().getPackageName());
		java.util.List<android.view.View> found = new java.util.ArrayList<>();
		for (android.view.View root : host.roots()) {
			collect(root, id, found);
		}
		if (found.size() < n) {
			throw new AssertionError(found.size() + " views " + idName + " shown");
		}
		host.tapView(found.get(n - 1));
	}

	/** Draws along the points "x,y x,y ..." on the view; without points, says the view's size. */
	private static void draw(AppHost host, String idName, String points) {
		String[] p = points.trim().isEmpty() ? new String[0] : points.trim().split("\\s+");
		if (p.length == 0) {
			int[] b = host.bounds(idName);
			throw new AssertionError("draw " + idName + " X,Y X,Y...: it is " + (b[2] - b[0]) + " x " + (b[3] - b[1]) + " pixels");
		}
		float[][] xy = new float[p.length][];
		for (int i = 0; i < p.length; i++) {
			String[] c = p[i].split(",");
			xy[i] = new float[] { Float.parseFloat(c[0]), Float.parseFloat(c[1]) };
		}
		host.draw(idName, xy);
	}

	private static void collect(android.view.View v, int id, java.util.List<android.view.View> found) {
		if (v.getVisibility() != android.view.View.VISIBLE) {
			return;
		}
		if (v.getId() == id) {
			found.add(v);
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), id, found);
			}
		}
	}
}
