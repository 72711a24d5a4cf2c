package com.ixvitro.bossmailQNew;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The platform's embedding of child activities (what LocalActivityManager asks of ActivityThread),
 * which Robolectric does not run: each child is built, attached to its parent and moved through
 * the parent's lifecycle.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	private Activity parent;
	private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
	private ActivityController<? extends Activity> current;

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@SuppressWarnings("unchecked")
	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> child = children.get(id);
		if (current != null && current != child) {
			current.pause();
		}
		if (child == null) {
			try {
				child = Robolectric.buildActivity(
						(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
				children.put(id, child);
				child.create();
				// attach (in create) leaves no parent; the platform attaches an embedded child to it
				org.robolectric.Shadows.shadowOf(child.get()).setParent(parent);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			child.start().postCreate(null).resume();
		} else if (current != child) {
			child.resume();
		}
		current = child;
		return child.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : current.get();
	}

	@Implementation
	protected void dispatchResume() {
		if (current != null && !current.get().isFinishing()) {
			if (stopped) {
				current.restart(); // back from the parent's stop: onRestart, onStart
			}
			current.resume();
		}
		stopped = false;
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (current != null) {
			current.pause();
		}
	}

	/** The parent was stopped, and with it the child shown. */
	private boolean stopped;

	@Implementation
	protected void dispatchStop() {
		if (current != null && !stopped) {
			current.stop();
			stopped = true;
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> child : children.values()) {
			child.pause().stop().destroy();
		}
		children.clear();
		current = null;
	}
}
