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
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void startRequested() {
		ShadowApplication shadowApp = shadowOf(app);
		Intent service;
		while ((service = shadowApp.getNextStartedService()) != null) {
			startService(service);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			org.robolectric.shadows.ShadowActivity shadow = shadowOf(stack.get(i).get());
			Intent next;
			while ((next = shadow.getNextStartedActivity()) != null) {
				org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
						shadow.peekNextStartedActivityForResult();
				Integer requestCode = null;
				if (forResult != null && forResult.intent == next) {
					requestCode = shadow.getNextStartedActivityForResult().requestCode;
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
					stack.get(i).newIntent(intent).resume();
					return;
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

	/** The view with this id name on the screen shown, or null. */
	public View find(String idName) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		if (id == 0 || top() == null) {
			return null;
		}
		return findShown(top().getWindow().getDecorView(), id);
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

	/** A swipe to the next page of a pager. */
	public void swipe(String idName) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) need(idName);
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		step();
	}

	public void type(String idName, String text) {
		((EditText) need(idName)).setText(text);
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

	/** What the screen shows: one line per visible view with an id or a text. */
	public String screen() {
		StringBuilder sb = new StringBuilder("== " + (top() == null ? "(nothing)" : top().getClass().getSimpleName()) + "\n");
		if (top() != null) {
			describe(top().getWindow().getDecorView(), "", sb);
		}
		return sb.toString();
	}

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
