package com.ixvitro.bossmailQNew.activity.voip.service;

import android.content.Context;

import com.ixvitro.bossmailQNew.data.GlobalData;

import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.NgnNativeService;

/**
 * The video call's SIP engine: the doubango engine working on the application's context and
 * starting NativeService, which follows the engine's broadcasts.
 */
public class Engine extends NgnEngine {

	private Engine() {
		super();
	}

	/**
	 * Lazy and not synchronized, like the other VoIP singletons.
	 */
	public static NgnEngine getInstance() {
		if (sInstance == null) {
			sInstance = new Engine();
		}
		return sInstance;
	}

	@Override
	protected Context getContext() {
		return GlobalData.globalContext;
	}

	@Override
	public Class<? extends NgnNativeService> getNativeServiceClass() {
		return NativeService.class;
	}
}
