/*
 * Stand-in for ExtraPlugins of the SIP library (CSipSimple-style utils): in-call plugin activities
 * found through the package manager by intent action. Only the members the app uses.
 */
package com.ixvitro.bossmailQ.csipsimple.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtraPlugins {

	/** One activity answering the plugin action, with its meta-data. */
	public static class DynActivityPlugin {
		private final String name;
		private final ComponentName component;
		private final Bundle metaDataBundle;

		public DynActivityPlugin(String name, ComponentName component, Bundle metaDataBundle) {
			this.name = name;
			this.component = component;
			this.metaDataBundle = metaDataBundle;
		}

		public int getMetaDataInt(String key, int defaultValue) {
			if (metaDataBundle == null) {
				return defaultValue;
			}
			return metaDataBundle.getInt(key, defaultValue);
		}
	}

	public static Map<String, DynActivityPlugin> getDynActivityPlugins(Context ctxt, String action) {
		Map<String, DynActivityPlugin> plugins = new HashMap<String, DynActivityPlugin>();
		PackageManager packageManager = ctxt.getPackageManager();
		List<ResolveInfo> availables = packageManager.queryIntentActivities(new Intent(action),
				PackageManager.GET_META_DATA);
		for (ResolveInfo resInfo : availables) {
			ComponentName cmp = new ComponentName(resInfo.activityInfo.packageName,
					resInfo.activityInfo.name);
			String name = String.valueOf(resInfo.loadLabel(packageManager));
			plugins.put(cmp.flattenToString(),
					new DynActivityPlugin(name, cmp, resInfo.activityInfo.metaData));
		}
		return plugins;
	}
}
