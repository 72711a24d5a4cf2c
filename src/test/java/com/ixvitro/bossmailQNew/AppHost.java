package com.ixvitro.bossmailQNew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of running the app under Robolectric: starts the launcher activity, starts the
 * activities and services the app asks for, runs the main looper with the clock, and finds, taps and
 * types into views by their id names. Tests and the start command (AppDriver) both drive the app
 * through it.
 */
public class AppHost {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Service> services = new ArrayList<>();
	private final java.util.Map<Activity, Integer> requestCodes = new java.util.HashMap<>();
	private final java.util.Map<String, java.util.function.Function<Intent, Intent>> otherApps = new java.util.HashMap<>();

	/**
	 * Lets another app (camera, document picker) answer the intents of this action that the app
	 * starts for a result: it gets the intent and returns the result data (null = cancelled).
	 */
	public void answer(String action, java.util.function.Function<Intent, Intent> otherApp) {
		otherApps.put(action, otherApp);
	}

	/** The last intent for another app (camera, gallery, picker), who asked and its request code. */
	private Intent external;
	private Activity externalFrom;
	private Integer externalRequest;

	/** A device: its alarms go off when their time comes (the heartbeat); its storage is mounted with room to spare. */
	public AppHost() {
		org.robolectric.shadows.ShadowAlarmManager.setAutoSchedule(true);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(),
				131072, 131072, 131072);
		android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
		info.authority = "media";
		media.attachInfo(app, info);
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", media);
	}

	/**
	 * The device's media store, as far as apps use it: its pictures and sounds in one table (column
	 * _data = the file), a picture inserted without a file getting one under Pictures/, and the scan of a file
	 * Uri handed to the camera app (kept as it is).
	 */
	public static final class MediaStoreProvider extends android.content.ContentProvider {
		private android.database.sqlite.SQLiteDatabase db;

		/** Puts a picture file into the gallery; returns its content Uri, as a gallery app returns it. */
		public android.net.Uri add(java.io.File f) {
			android.content.ContentValues v = new android.content.ContentValues();
			v.put(android.provider.MediaStore.Images.Media.DATA, f.getAbsolutePath());
			v.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, f.getName());
			v.put(android.provider.MediaStore.Images.Media.SIZE, f.length());
			v.put(android.provider.MediaStore.Images.Media.DATE_ADDED, f.lastModified() / 1000);
			v.put(android.provider.MediaStore.Images.Media.DATE_MODIFIED, f.lastModified() / 1000);
			return insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}

		@Override
		public boolean onCreate() {
			db = android.database.sqlite.SQLiteDatabase.create(null);
			db.execSQL("create table images (_id integer primary key autoincrement, _data text, _display_name text,"
					+ " title text, mime_type text, bucket_id text, bucket_display_name text, _size integer,"
					+ " date_added integer, date_modified integer, is_pending integer, mini_thumb_magic integer)");
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			String[] one = one(uri);
			return db.query("images", projection, one == null ? selection : "_id = ?", one == null ? selectionArgs : one,
					null, null, sortOrder);
		}

		/** The id of one picture's entry (a Uri ending in its number), or null for the whole table. */
		private static String[] one(android.net.Uri uri) {
			return uri.getLastPathSegment().matches("[0-9]+") ? new String[] { uri.getLastPathSegment() } : null;
		}

		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
			return out;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return "image/jpeg";
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			values = new android.content.ContentValues(values);
			if (!values.containsKey(android.provider.MediaStore.Images.Media.DATA)) {
				java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Pictures");
				dir.mkdirs();
				values.put(android.provider.MediaStore.Images.Media.DATA,
						new java.io.File(dir, System.currentTimeMillis() + ".jpg").getPath());
			}
			java.io.File dir = new java.io.File(values.getAsString(android.provider.MediaStore.Images.Media.DATA)).getParentFile();
			if (!values.containsKey(android.provider.MediaStore.Images.Media.BUCKET_ID)) {
				values.put(android.provider.MediaStore.Images.Media.BUCKET_ID, String.valueOf(dir.getPath().toLowerCase().hashCode()));
				values.put(android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
			}
			return android.content.ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
			try (android.database.Cursor c = query(uri, new String[] { android.provider.MediaStore.Images.Media.DATA }, null, null, null)) {
				if (!c.moveToFirst()) {
					throw new java.io.FileNotFoundException(uri.toString());
				}
				return android.os.ParcelFileDescriptor.open(new java.io.File(c.getString(0)),
						android.os.ParcelFileDescriptor.parseMode(mode));
			}
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
			String[] one = one(uri);
			return db.delete("images", one == null ? selection : "_id = ?", one == null ? selectionArgs : one);
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection,
				String[] selectionArgs) {
			String[] one = one(uri);
			return db.update("images", values, one == null ? selection : "_id = ?", one == null ? selectionArgs : one);
		}
	}

	public final MediaStoreProvider media = new MediaStoreProvider();

	/** Lets ms of app time pass at once (alarms due meanwhile go off), then runs the app briefly. */
	public void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		pump(300);
	}

	static {
		// bindService to a service of the app's manifest creates that service and hands over its
		// binder, as the system does (Robolectric's real bound services)
		System.setProperty("robolectric.bindRealServices", "true");
	}

	/** Whether the phone's network is off (network(false)). */
	private static volatile boolean networkOff;

	/**
	 * The phone's network goes off or comes back on. While it is off, what the phone sends can't leave it
	 * ("Network is unreachable", no name resolves) and nothing reaches it; the JVM's security manager
	 * stands in for the phone's network stack (the stub servers' own traffic passes, as in a test they
	 * run here). The first call comes before the app starts: a socket's receive asks only the security
	 * manager there was when it began, so it is set once and stays.
	 */
	public static void network(boolean up) {
		networkOff = !up;
		if (System.getSecurityManager() != null) {
			return;
		}
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkPermission(java.security.Permission perm, Object context) {
			}

			private boolean cut() {
				if (!networkOff) {
					return false;
				}
				for (Class<?> c : getClassContext()) {
					if (c.getName().startsWith("com.ixvitro.stub.")) {
						return false;
					}
				}
				return true;
			}

			@Override
			public void checkConnect(String host, int port) {
				if (cut()) {
					AppHost.<RuntimeException>raise(port < 0 ? new java.net.UnknownHostException(host)
							: new java.net.NoRouteToHostException("Network is unreachable"));
				}
			}

			@Override
			public void checkConnect(String host, int port, Object context) {
				checkConnect(host, port);
			}

			@Override
			public void checkAccept(String host, int port) {
				if (cut()) {
					throw new SecurityException("no network"); // a datagram received is dropped
				}
			}
		});
	}

	/** Throws e, checked or not, from a method that can't declare it (the socket's own IOException). */
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> void raise(Throwable e) throws E {
		throw (E) e;
	}

	/** Points the app at the stub route server through its own server-address setting. */
	public void pointAt(String host, int routePort) {
		app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putString("serverAddress", host).putInt("serverPort", routePort).commit();
	}

	/** Starts the app from its launcher, as the home screen would. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		start(intent);
		return top();
	}

	/** Opens the activity that the system picks for this intent (a link, a share, ...), in front. */
	public Activity open(Intent intent) {
		inBackground = false;
		if (intent.getComponent() == null) {
			android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		start(intent);
		return top();
	}

	/** Starts the app, passes the first-run guide and logs in; returns once the main screen shows. */
	public com.ixvitro.bossmailQNew.activity.MainActivity logIn(String account, String password) {
		launch();
		waitUntil("guide or login", 10000, () -> top() instanceof com.ixvitro.bossmailQNew.activity.GuideActivity
				|| top() instanceof com.ixvitro.bossmailQNew.activity.LoginActivity);
		if (top() instanceof com.ixvitro.bossmailQNew.activity.GuideActivity) {
			swipe("guidePages");
			swipe("guidePages");
			tap("image_page_3");
		}
		waitFor(com.ixvitro.bossmailQNew.activity.LoginActivity.class, 10000);
		type("userAccountEt", account);
		type("userPwdEt", password);
		tap("loginBtn");
		return waitFor(com.ixvitro.bossmailQNew.activity.MainActivity.class, 20000);
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the app for about ms milliseconds of real and app time. */
	public void pump(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Waits are ceilings, given for a free machine: a slow or busy one (CI, a long garbage collection
	 * in a JVM holding several sandboxes) gets this many times as long before a wait fails.
	 */
	private static final int SLACK = 3;

	/** Runs the app until the top activity is of class c, or fails after timeoutMs (times SLACK). */
	public <T extends Activity> T waitFor(Class<T> c, long timeoutMs) {
		long end = System.currentTimeMillis() + SLACK * timeoutMs;
		while (System.currentTimeMillis() < end) {
			step();
			if (c.isInstance(top())) {
				return c.cast(top());
			}
		}
		throw new AssertionError("no " + c.getSimpleName() + " on top, but " + top());
	}

	/** Runs the app until cond holds, or fails after timeoutMs (times SLACK). */
	public void waitUntil(String what, long timeoutMs, java.util.function.BooleanSupplier cond) {
		long end = System.currentTimeMillis() + SLACK * timeoutMs;
		while (System.currentTimeMillis() < end) {
			step();
			if (cond.getAsBoolean()) {
				return;
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private void step() {
		// what was asked for before the queued messages comes first, as the system queues it
		startRequested();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		startRequested();
		dropFinished();
		showTasks();
		toastsShown();
		if (movedToBack() && !inBackground) {
			home();
		}
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The texts of the toasts shown and not yet printed by screen(); how many toasts were shown. */
	private final List<String> toasts = new ArrayList<>();
	private int toastsSeen;

	/**
	 * Notes each toast shown since the last look, with its text as it shows (a reused toast has a new
	 * one), or what its own view shows (an icon and a text).
	 */
	private void toastsShown() {
		List<android.widget.Toast> shown = shadowOf(app).getShownToasts();
		while (toastsSeen < shown.size()) {
			android.widget.Toast toast = shown.get(toastsSeen++);
			String text = org.robolectric.util.ReflectionHelpers.<String>getField(
					org.robolectric.shadow.api.Shadow.extract(toast), "text");
			toasts.add(text == null && toast.getView() != null ? shows(toast.getView()) : text);
		}
	}

	/** The texts (a view without text: its content description) shown by v and the views in it, in one line. */
	static String shows(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
		StringBuilder sb = new StringBuilder(text == null ? "" : text);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String in = shows(((ViewGroup) v).getChildAt(i));
			sb.append(sb.length() > 0 && !in.isEmpty() ? " " : "").append(in);
		}
		return sb.toString();
	}

	/** Whether a screen sent the app's task to the background (moveTaskToBack), as the home key does. */
	private boolean movedToBack() {
		boolean moved = false;
		for (ActivityController<? extends Activity> c : stack) {
			org.robolectric.shadows.ShadowActivity s = shadowOf(c.get());
			if (s.isTaskMovedToBack()) {
				org.robolectric.util.ReflectionHelpers.setField(s, "isTaskMovedToBack", false);
				moved = true;
			}
		}
		return moved;
	}

	/** The app's task is in the background (home key) until reopen(). */
	private boolean inBackground;

	/** What the system's running-task list shows on top: the app's top screen, or the launcher. */
	private void showTasks() {
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = inBackground || top() == null ? new android.content.ComponentName("com.android.launcher",
				"com.android.launcher.Launcher") : top().getComponentName();
		shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.singletonList(task));
	}

	private void startRequested() {
		ShadowApplication shadowApp = shadowOf(app);
		Intent service;
		while ((service = shadowApp.getNextStartedService()) != null) {
			startService(service);
		}
		List<ActivityController<? extends Activity>> shown = new ArrayList<>(stack);
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (!stack.contains(shown.get(i))) {
				continue;
			}
			org.robolectric.shadows.ShadowActivity shadow = shadowOf(shown.get(i).get());
			Intent next;
			while ((next = shadow.getNextStartedActivity()) != null) {
				org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
						shadow.peekNextStartedActivityForResult();
				Integer requestCode = null;
				if (forResult != null && forResult.intent == next) {
					requestCode = shadow.getNextStartedActivityForResult().requestCode;
				}
				if (requestCode != null && requestCode < 0) {
					requestCode = null; // startActivity: no result is delivered
				}
				if (next.getComponent() == null) {
					external = next;
					externalFrom = shown.get(i).get();
					externalRequest = requestCode;
					if (requestCode != null) {
						answerByOtherApp(shown.get(i).get(), next, requestCode);
					}
					continue;
				}
				start(next);
				if (requestCode != null) {
					requestCodes.put(top(), requestCode);
				}
			}
		}
		Intent next;
		while ((next = shadowApp.getNextStartedActivity()) != null) {
			start(next);
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		if (intent.getComponent() == null) {
			// an intent by action and package (Robolectric also lists bound intents here): the
			// package manager names the service, as the system resolves it
			android.content.pm.ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			if (info == null) {
				return;
			}
			intent = new Intent(intent).setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
		}
		try {
			Class<? extends Service> c = (Class<? extends Service>) Class
					.forName(intent.getComponent().getClassName());
			for (Service s : services) {
				if (c.isInstance(s)) {
					s.onStartCommand(intent, 0, 0);
					return;
				}
			}
			services.add(Robolectric.buildService(c, intent).create().startCommand(0, 0).get());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) {
		if (intent.getComponent() == null) {
			return; // an implicit intent for another app (camera, browser, ...): nothing here answers
		}
		Class<? extends Activity> c;
		try {
			c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (c.isInstance(stack.get(i).get())) {
					while (stack.size() > i + 1) {
						finishTop();
					}
					if (singleTop(intent)) {
						stack.get(i).newIntent(intent).resume();
						return;
					}
					finishTop(); // a standard activity is finished and made again with the new intent
					break;
				}
			}
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && c.isInstance(top())) {
			stack.get(stack.size() - 1).newIntent(intent);
			return;
		}
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent);
		stack.add(controller);
		controller.create().start().postCreate(null).resume();
		// as on a phone, the services it asked for are created as soon as its main thread is free, before its first frame
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
			startService(service);
		}
		controller.visible().topActivityResumed(true);
		for (ActivityController<? extends Activity> below : stack) {
			if (below != controller && !below.get().isFinishing()) {
				below.stop();
			}
		}
	}

	private boolean singleTop(Intent intent) {
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
			return true;
		}
		try {
			return app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
					!= android.content.pm.ActivityInfo.LAUNCH_MULTIPLE;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void finishTop() {
		ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
		top.pause().stop().destroy();
	}

	private void dropFinished() {
		boolean topGone = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				topGone |= i == stack.size();
				deliverResult(c.get(), i > 0 ? stack.get(i - 1).get() : null);
				c.pause().stop().destroy();
			}
		}
		if (topGone && !stack.isEmpty()) {
			stack.get(stack.size() - 1).restart().resume();
		}
	}

	private void answerByOtherApp(Activity from, Intent intent, int requestCode) {
		Intent asked = Intent.ACTION_CHOOSER.equals(intent.getAction())
				? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
		java.util.function.Function<Intent, Intent> otherApp = otherApps.get(asked.getAction());
		if (otherApp == null) {
			return; // nothing here answers
		}
		Intent data = otherApp.apply(asked);
		invokeResult(from, requestCode, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
	}

	/** The other app's screen covered the asking one, which comes back with the result. */
	private void invokeResult(Activity to, int requestCode, int resultCode, Intent data) {
		ActivityController<? extends Activity> asking = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		boolean covered = asking != null && asking.get() == to;
		if (covered) {
			asking.pause().stop();
		}
		try {
			java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onActivityResult",
					int.class, int.class, Intent.class);
			m.setAccessible(true);
			m.invoke(to, requestCode, resultCode, data);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		if (covered && top() == to) {
			asking.restart().resume();
		}
	}

	private void deliverResult(Activity finished, Activity below) {
		Integer requestCode = requestCodes.remove(finished);
		if (below == null || requestCode == null) {
			return;
		}
		try {
			java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onActivityResult",
					int.class, int.class, Intent.class);
			m.setAccessible(true);
			m.invoke(below, requestCode, shadowOf(finished).getResultCode(),
					shadowOf(finished).getResultIntent());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The last intent the app sent to another app (camera, gallery, picker, share), or null. */
	public Intent external() {
		return external;
	}

	/** Plays the other app that got external(): it returns this result to the activity that asked. */
	public void answerExternal(int resultCode, Intent data) {
		if (externalFrom == null || externalRequest == null) {
			throw new AssertionError("no request to another app waits for a result");
		}
		Activity from = externalFrom;
		int request = externalRequest;
		externalFrom = null;
		externalRequest = null;
		invokeResult(from, request, resultCode, data);
		step();
	}

	/** The home key: the app's screen goes to the background. */
	public void home() {
		inBackground = true;
		showTasks();
		stack.get(stack.size() - 1).pause().stop();
		step();
	}

	/** The user returns to the app (launcher icon or recent apps): its top screen shows again. */
	public void reopen() {
		inBackground = false;
		showTasks();
		stack.get(stack.size() - 1).restart().resume();
		step();
	}

	/** A finger drawn over the view with this id name through points given in view coordinates. */
	public void draw(String idName, float[][] points) {
		View v = need(idName);
		fingerOn(v);
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
			android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 20, action, points[i][0], points[i][1], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the app runs (frames too) until the next point
		}
		float[] last = points[points.length - 1];
		android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + points.length * 20,
				android.view.MotionEvent.ACTION_UP, last[0], last[1], 0);
		v.dispatchTouchEvent(up);
		up.recycle();
		step();
	}

	/** The window system gives the surface view with this id name its surface (surfaceCreated). */
	public void surfaceReady(String idName) {
		android.view.SurfaceView v = (android.view.SurfaceView) need(idName);
		org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(v).getFakeSurfaceHolder();
		for (android.view.SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
			c.surfaceCreated(holder);
		}
		step();
	}

	/** The camera of the scanner screen sees this QR code: one preview frame (Y plane) of it. */
	public static void cameraSees(String text) throws Exception {
		android.hardware.Camera camera = com.ixvitro.bossmailQNew.activity.Zxing.camera.CameraManager.get().getCamera();
		android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size == null || size.width == 0 ? 640 : size.width;
		int h = size == null || size.height == 0 ? 480 : size.height;
		com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text,
				com.google.zxing.BarcodeFormat.QR_CODE, Math.min(w, h) * 3 / 4, Math.min(w, h) * 3 / 4);
		byte[] yuv = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(yuv, (byte) 0x80);
		int left = (w - m.getWidth()) / 2;
		int top = (h - m.getHeight()) / 2;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int qx = x - left;
				int qy = y - top;
				boolean dark = qx >= 0 && qy >= 0 && qx < m.getWidth() && qy < m.getHeight() && m.get(qx, qy);
				yuv[y * w + x] = (byte) (dark ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(yuv);
	}

	/**
	 * The scanner's camera sees a QR code of this text; if the camera is not open yet, the window
	 * system first gives the scanner's preview its surface.
	 */
	public void scan(String text) throws Exception {
		com.ixvitro.bossmailQNew.activity.Zxing.camera.CameraManager camera =
				com.ixvitro.bossmailQNew.activity.Zxing.camera.CameraManager.get();
		if (camera == null || camera.getCamera() == null) {
			surfaceReady("preview_view");
			pump(300);
		}
		cameraSees(text);
		step();
	}

	/** Copies a file of this computer into the phone's storage (folder dir) and, if a picture, into its gallery; returns its Uri there. */
	public android.net.Uri copyIn(java.io.File f, String dir, boolean picture) throws java.io.IOException {
		java.io.File to = new java.io.File(android.os.Environment.getExternalStorageDirectory(), dir + "/" + f.getName());
		to.getParentFile().mkdirs();
		java.nio.file.Files.copy(f.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return picture ? media.add(to) : android.net.Uri.fromFile(to);
	}

	/**
	 * What the other app the app asked answers with the file f: the camera writes it where it was
	 * asked to (or returns it as a small picture), the gallery returns it from its pictures, a sound
	 * picker returns it from the media store's sounds, a file picker returns it from the phone's storage.
	 */
	public Intent answerWith(Intent asked, java.io.File f) {
		try {
			if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
				android.net.Uri out = asked.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
				if (out == null) {
					return new Intent().putExtra("data", android.graphics.BitmapFactory.decodeFile(f.getPath()));
				}
				try (java.io.OutputStream o = app.getContentResolver().openOutputStream(out)) {
					java.nio.file.Files.copy(f.toPath(), o);
				}
				return new Intent();
			}
			if (asked.getType() != null && asked.getType().startsWith("audio/")) {
				return new Intent().setData(android.content.ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media
						.EXTERNAL_CONTENT_URI, android.content.ContentUris.parseId(copyIn(f, "Music", true))));
			}
			boolean picture = Intent.ACTION_PICK.equals(asked.getAction())
					|| (asked.getType() != null && asked.getType().startsWith("image/"));
			return new Intent().setData(copyIn(f, picture ? "DCIM/Camera" : "Download", picture));
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The view with this id name on the screen shown (its dialog or popup first), or null. */
	public View find(String idName) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		if (id == 0) {
			return null;
		}
		for (View root : roots()) {
			View found = findShown(root, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The windows shown, newest first: those opened over the top activity (popups, dialogs), then its own. */
	List<View> roots() {
		List<View> r = new ArrayList<>();
		if (top() == null) {
			return r;
		}
		View decor = top().getWindow().getDecorView();
		try {
			Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
			java.lang.reflect.Field f = global.getClass().getDeclaredField("mViews");
			f.setAccessible(true);
			List<?> views = new ArrayList<>((List<?>) f.get(global));
			for (int i = views.size() - 1; i >= 0; i--) {
				if (views.get(i) != decor && views.get(i) instanceof View && ((View) views.get(i)).isAttachedToWindow()
						&& ownedByTop(((View) views.get(i)).getContext())) {
					r.add((View) views.get(i));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		r.add(decor);
		return r;
	}

	private boolean ownedByTop(Context c) {
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		return c != null && (c == top() || (c instanceof Activity && ((Activity) c).getParent() == top()));
	}

	private static View findShown(View v, int id) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findShown(g.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private View need(String idName) {
		View v = find(idName);
		if (v == null) {
			throw new AssertionError("no view " + idName + " shown on " + top());
		}
		return v;
	}

	public void tap(String idName) {
		tapView(need(idName));
	}

	/**
	 * A touch on v: it goes to the innermost view that takes clicks, a list row that no view on the
	 * way takes being the list's item click. A disabled view takes no touch.
	 */
	public void tapView(View v) {
		menu = null; // a touch elsewhere closes the options menu
		fingerOn(v);
		while (!v.isClickable() && !v.hasOnClickListeners() && !(v instanceof Checkable)
				&& v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) {
			v = (View) v.getParent();
		}
		if (!v.isEnabled()) {
			throw new AssertionError(v.getClass().getSimpleName() + " " + name(v) + " is disabled: it takes no tap");
		}
		if (v.isFocusableInTouchMode() && !v.isFocused()) {
			v.requestFocus(); // a finger gives focus to a view that takes it in touch mode, as a text field
		}
		if (v.getParent() instanceof android.widget.AdapterView && !v.hasOnClickListeners()) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		} else if (v instanceof Checkable && !v.hasOnClickListeners()) {
			((Checkable) v).toggle();
		} else {
			v.performClick();
		}
		step();
	}

	/** A finger on the screen puts its window in touch mode, where a list keeps no row selected. */
	private static void fingerOn(View v) {
		if (v.getViewRootImpl() != null && !v.isInTouchMode()) {
			org.robolectric.util.ReflectionHelpers.callInstanceMethod(v.getViewRootImpl(), "ensureTouchMode",
					org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
		}
	}

	/** The view's id name ("android:" before a platform id) or text, for a message. */
	private String name(View v) {
		String id = idName(v);
		return id != null ? "#" + id : v instanceof TextView ? "\"" + ((TextView) v).getText() + "\"" : "";
	}

	/** Taps the list row that shows this text (the list's item click). */
	public void tapRow(String text) {
		View v = row(text);
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		step();
	}

	private View row(String text) {
		View v = findText(top().getWindow().getDecorView(), text, false);
		if (v == null) {
			throw new AssertionError("no text \"" + text + "\" shown on " + top());
		}
		while (!(v.getParent() instanceof android.widget.AdapterView)) {
			if (!(v.getParent() instanceof View)) {
				throw new AssertionError("\"" + text + "\" is in no list row");
			}
			v = (View) v.getParent();
		}
		return v;
	}

	/** Taps the view idName inside the list row that shows this text. */
	public void tapInRow(String text, String idName) {
		View v = row(text);
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		View target = findShown(v, id);
		if (target == null) {
			throw new AssertionError("no view " + idName + " in the row of \"" + text + "\"");
		}
		target.performClick();
		step();
	}

	/** Taps the view showing this text (exactly, else containing it), or picks this item of the open options menu. */
	public void tapText(String text) {
		for (int i = 0; menu != null && i < menu.size(); i++) {
			android.view.MenuItem item = menu.getItem(i);
			if (item.isVisible() && text.contentEquals(item.getTitle())) {
				menu = null;
				menuOf.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
				step();
				return;
			}
		}
		View v = null;
		for (int pass = 0; pass < 2 && v == null; pass++) {
			for (View root : roots()) {
				if ((v = findText(root, text, pass == 1)) != null) {
					break;
				}
			}
		}
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" shown on " + top() + "\n" + screen());
		}
		tapView(v);
	}

	/** The options menu open (the menu key), and the screen it is of; null when closed. */
	private android.view.Menu menu;
	private Activity menuOf;

	/** The menu key: opens the options menu of the screen shown (a tab's own screen in the main one). */
	public void menu() {
		Activity a = top();
		Activity tab = embedded(a.getWindow().getDecorView());
		a = tab == null ? a : tab;
		android.view.Menu m = new org.robolectric.fakes.RoboMenu(a);
		if (!a.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, m)
				|| !a.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, m) || m.size() == 0) {
			throw new AssertionError("no options menu on " + a);
		}
		menu = m;
		menuOf = a;
		step();
	}

	/** The activity embedded in the top one whose views show under v (a tab's), or null. */
	private Activity embedded(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		Context c = v.getContext();
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		if (c instanceof Activity && ((Activity) c).getParent() == top()) {
			return (Activity) c;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Activity found = embedded(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View findText(View v, String text, boolean part) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && (part ? ((TextView) v).getText().toString().contains(text)
				: text.equals(((TextView) v).getText().toString()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findText(g.getChildAt(i), text, part);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A long press on the view. */
	public void longPress(String idName) {
		need(idName).performLongClick();
		step();
	}

	/** A touch event (MotionEvent action) given to the view at a point of the screen. */
	public void touch(String idName, int action, float x, float y) {
		android.view.MotionEvent e = android.view.MotionEvent.obtain(android.os.SystemClock.uptimeMillis(),
				android.os.SystemClock.uptimeMillis(), action, x, y, 0);
		need(idName).dispatchTouchEvent(e);
		e.recycle();
		step();
	}

	/** The view's bounds in its parent: left, top, right, bottom. */
	public int[] bounds(String idName) {
		View v = need(idName);
		return new int[] { v.getLeft(), v.getTop(), v.getRight(), v.getBottom() };
	}

	/** A tap on the item at position of a list or grid. */
	public void tapItem(String idName, int position) {
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) need(idName);
		fingerOn(list);
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(item, position, list.getItemIdAtPosition(position));
		step();
	}

	/** A swipe to the next page of a pager. */
	public void swipe(String idName) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) need(idName);
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		step();
	}

	/** Types into the field; a number picker (a time picker's android:hour) takes the number typed. */
	public void type(String idName, String text) {
		View v = need(idName);
		if (v instanceof android.widget.NumberPicker) {
			((android.widget.NumberPicker) v).setValue(Integer.parseInt(text.trim()));
			step();
			return;
		}
		EditText e = (EditText) v;
		e.setText(text);
		e.setSelection(e.getText().length()); // the cursor stays after what was typed
		step();
	}

	public String text(String idName) {
		return ((TextView) need(idName)).getText().toString();
	}

	/**
	 * The system's back key, given to the window that has the key focus: the newest dialog or
	 * focusable popup shown over the top activity (a popup window closes on it, a dialog is
	 * cancelled as it decides), else the activity.
	 */
	public void back() {
		if (menu != null) {
			menu = null; // the back key closes the options menu
			step();
			return;
		}
		List<View> roots = roots();
		for (View root : roots.subList(0, Math.max(0, roots.size() - 1))) {
			if (root.getLayoutParams() instanceof WindowManager.LayoutParams && (((WindowManager.LayoutParams)
					root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
				root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				step();
				return;
			}
		}
		Activity top = top();
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		step();
	}

	/** What the screen shows: the options menu when open, one line per visible view with an id or a text (or content description), and each new toast. */
	public String screen() {
		StringBuilder sb = new StringBuilder("== " + (top() == null ? "(nothing)" : top().getClass().getSimpleName())
				+ (inBackground ? " (in the background: reopen)" : "") + "\n");
		for (int i = 0; menu != null && i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				sb.append("MenuItem \"").append(menu.getItem(i).getTitle()).append("\"\n");
			}
		}
		for (View root : roots()) {
			describe(root, "", sb);
		}
		toastsShown();
		for (String toast : toasts) {
			sb.append("toast \"").append(toast).append("\"\n");
		}
		toasts.clear();
		return sb.toString();
	}

	/** The id name of v: the app's own, or "android:" and the platform's; null when it has none. */
	private String idName(View v) {
		if (v.getId() <= 0) {
			return null;
		}
		try {
			String pkg = app.getResources().getResourcePackageName(v.getId());
			return (pkg.equals(app.getPackageName()) ? "" : pkg + ":") + app.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private void describe(View v, String indent, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = idName(v);
		// a view that shows no text says what it is by its content description
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
		boolean hasText = text != null && text.length() > 0;
		if ((name != null && !name.contains(":") && v.getContext().getPackageName().equals(app.getPackageName()))
				|| hasText || (name != null && (v.isClickable() || v instanceof android.widget.NumberPicker))) {
			sb.append(indent).append(v.getClass().getSimpleName());
			if (name != null) {
				sb.append(" #").append(name);
			}
			if (hasText) {
				sb.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
			}
			if (v instanceof Checkable) {
				sb.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
			}
			if (v instanceof com.ixvitro.bossmailQNew.custom.SlipButton) {
				sb.append(((com.ixvitro.bossmailQNew.custom.SlipButton) v).nowChoose ? " [x]" : " [ ]");
			}
			if (v instanceof android.webkit.WebView) {
				sb.append(" <").append(((android.webkit.WebView) v).getUrl()).append('>');
			}
			if (!v.isEnabled()) {
				sb.append(" (disabled)");
			}
			sb.append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				describe(g.getChildAt(i), indent + "  ", sb);
			}
		}
	}
}
