/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * NgnMediaPluginEventArgs: the arguments of an ACTION_MEDIA_PLUGIN_EVENT broadcast.
 */
package org.doubango.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

public class NgnMediaPluginEventArgs extends NgnEventArgs {
	public static final String ACTION_MEDIA_PLUGIN_EVENT = NgnMediaPluginEventArgs.class.getName() + ".ACTION_MEDIA_PLUGIN_EVENT";

	private final NgnMediaPluginEventTypes mType;

	public NgnMediaPluginEventArgs(NgnMediaPluginEventTypes type) {
		mType = type;
	}

	public NgnMediaPluginEventTypes getEventType() {
		return mType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mType.name());
	}

	public static final Parcelable.Creator<NgnMediaPluginEventArgs> CREATOR = new Parcelable.Creator<NgnMediaPluginEventArgs>() {
		@Override
		public NgnMediaPluginEventArgs createFromParcel(Parcel in) {
			return new NgnMediaPluginEventArgs(NgnMediaPluginEventTypes.valueOf(in.readString()));
		}

		@Override
		public NgnMediaPluginEventArgs[] newArray(int size) {
			return new NgnMediaPluginEventArgs[size];
		}
	};
}
