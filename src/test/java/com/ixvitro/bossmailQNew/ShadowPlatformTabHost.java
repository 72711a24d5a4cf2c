package com.ixvitro.bossmailQNew;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the platform's own TabHost run, as on a device: Robolectric's built-in TabHost shadow only
 * records the tabs and never shows their content (a view or, with ShadowLocalActivityManager, a
 * child activity). Use together with {@link Spec}:
 * {@code @Config(shadows = {ShadowPlatformTabHost.class, ShadowPlatformTabHost.Spec.class})}.
 */
@Implements(TabHost.class)
public class ShadowPlatformTabHost extends ShadowViewGroup {

	/** The platform's own TabSpec, for the same reason. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
