/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * NgnInviteEventArgs: the arguments of an ACTION_INVITE_EVENT broadcast (session id and event).
 */
package org.doubango.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

public class NgnInviteEventArgs extends NgnEventArgs {
	public static final String ACTION_INVITE_EVENT = NgnInviteEventArgs.class.getName() + ".ACTION_INVITE_EVENT";

	private final long mSessionId;
	private final NgnInviteEventTypes mType;

	public NgnInviteEventArgs(long sessionId, NgnInviteEventTypes type) {
		mSessionId = sessionId;
		mType = type;
	}

	public long getSessionId() {
		return mSessionId;
	}

	public NgnInviteEventTypes getEventType() {
		return mType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mSessionId);
		dest.writeString(mType.name());
	}

	public static final Parcelable.Creator<NgnInviteEventArgs> CREATOR = new Parcelable.Creator<NgnInviteEventArgs>() {
		@Override
		public NgnInviteEventArgs createFromParcel(Parcel in) {
			long id = in.readLong();
			return new NgnInviteEventArgs(id, NgnInviteEventTypes.valueOf(in.readString()));
		}

		@Override
		public NgnInviteEventArgs[] newArray(int size) {
			return new NgnInviteEventArgs[size];
		}
	};
}
