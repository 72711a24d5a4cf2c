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
	 * The device's media store, as far as apps use it: the gallery's pictures by content Uri (column
	 * _data = the file), and the scan of a file Uri handed to the camera app (kept as it is).
	 */
	public static final class MediaStoreProvider extends android.content.ContentProvider {
		private final List<String> files = new ArrayList<>();

		/** Puts a picture file into the gallery; returns its content Uri, as a gallery app returns it. */
		public android.net.Uri add(java.io.File f) {
			files.add(f.getAbsolutePath());
			return android.net.Uri.parse("content://media/external/images/media/" + files.size());
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(
					new String[] { android.provider.MediaStore.Images.Media._ID, android.provider.MediaStore.Images.Media.DATA });
			int n = (int) android.content.ContentUris.parseId(uri);
			if (n >= 1 && n <= files.size()) {
				c.addRow(new Object[] { n, files.get(n - 1) });
			}
			return c;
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
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection,
				String[] selectionArgs) {
			return 0;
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

	/** Opens the activity that the system picks for this intent (a link, a share, ...). */
	public Activity open(Intent intent) {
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

	/** Runs the app until the top activity is of class c, or fails after timeoutMs. */
	public <T extends Activity> T waitFor(Class<T> c, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			step();
			if (c.isInstance(top())) {
				return c.cast(top());
			}
		}
		throw new AssertionError("no " + c.getSimpleName() + " on top, but " + top());
	}

	/** Runs the app until cond holds, or fails after timeoutMs. */
	public void waitUntil(String what, long timeoutMs, java.util.function.BooleanSupplier cond) {
		long end = System.currentTimeMillis() + timeoutMs;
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
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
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
		controller.setup();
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

	private static void invokeResult(Activity to, int requestCode, int resultCode, Intent data) {
		try {
			java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onActivityResult",
					int.class, int.class, Intent.class);
			m.setAccessible(true);
			m.invoke(to, requestCode, resultCode, data);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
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
		// the other app's screen covered the asking one, which comes back with the result
		ActivityController<? extends Activity> asking = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		boolean covered = asking != null && asking.get() == from;
		if (covered) {
			asking.pause().stop();
		}
		try {
			java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onActivityResult",
					int.class, int.class, Intent.class);
			m.setAccessible(true);
			m.invoke(from, request, resultCode, data);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		if (covered && top() == from) {
			asking.restart().resume();
		}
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
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
			android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 20, action, points[i][0], points[i][1], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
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
	private List<View> roots() {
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
		View v = need(idName);
		// a touch goes to the innermost view that takes clicks
		while (!v.isClickable() && !v.hasOnClickListeners() && !(v instanceof Checkable)
				&& v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		if (v instanceof Checkable && !v.hasOnClickListeners()) {
			((Checkable) v).toggle();
		} else {
			v.performClick();
		}
		step();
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

	/** Taps the view showing this text (exactly, else containing it); a list row taps as its item unless the row itself listens for clicks. */
	public void tapText(String text) {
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
		for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
			if (c.getParent() instanceof android.widget.AdapterView && !c.hasOnClickListeners()) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				step();
				return;
			}
			if (c.isClickable() || c.hasOnClickListeners()) {
				c.performClick();
				step();
				return;
			}
		}
		v.performClick();
		step();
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

	public void type(String idName, String text) {
		EditText e = (EditText) need(idName);
		e.setText(text);
		e.setSelection(e.getText().length()); // the cursor stays after what was typed
		step();
	}

	public String text(String idName) {
		return ((TextView) need(idName)).getText().toString();
	}

	/** The system's back key, given to the window shown. */
	public void back() {
		Activity top = top();
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		step();
	}

	/** What the screen shows: one line per visible view with an id or a text, and a new toast. */
	public String screen() {
		StringBuilder sb = new StringBuilder("== " + (top() == null ? "(nothing)" : top().getClass().getSimpleName()) + "\n");
		for (View root : roots()) {
			describe(root, "", sb);
		}
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (toast != null && toast != lastToast) {
			lastToast = toast;
			sb.append("toast \"").append(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).append("\"\n");
		}
		return sb.toString();
	}

	private android.widget.Toast lastToast;

	private void describe(View v, String indent, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = null;
		if (v.getId() > 0) {
			try {
				name = app.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException e) {
				name = null;
			}
		}
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
		boolean hasText = text != null && text.length() > 0;
		if ((name != null && v.getContext().getPackageName().equals(app.getPackageName())
				&& app.getResources().getResourcePackageName(v.getId()).equals(app.getPackageName()))
				|| hasText) {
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
