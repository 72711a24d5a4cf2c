/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * NgnAVSession: an audio/video call. Each state change is broadcast as ACTION_INVITE_EVENT (posted to
 * the main looper). makeCall() goes INPROGRESS and sends the INVITE through the server
 * (NgnSipStack); the far end's RINGING makes it REMOTE_RINGING and its ANSWER INCALL. An INVITE the
 * server brings is a receiveCall() (INCOMING, RINGING sent back; the app accepts it, acceptCall()
 * sends ANSWER). hangUpCall() sends BYE and ends the call (TERMINATED), the far end's BYE is a
 * remoteHangUp(). Video views are plain SurfaceViews; camera, speaker and microphone calls only
 * flip flags.
 */
package org.doubango.ngn.sip;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.media.NgnMediaType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NgnAVSession extends NgnInviteSession {

	private static final Map<Long, NgnAVSession> sSessions = new LinkedHashMap<Long, NgnAVSession>();
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private final NgnMediaType mMediaType;
	/** The call's id in the signalling (null for a session the server did not bring). */
	private String mCallId;
	private Context mContext;
	private boolean mSendingVideo = true;
	private boolean mMicrophoneMute = false;
	private boolean mSpeakerOn = false;
	private boolean mFrontCamera = true;
	private boolean mLocalHold = false;
	private int mRotation = 0;

	private NgnAVSession(NgnSipStack sipStack, NgnMediaType mediaType) {
		super(sipStack);
		mMediaType = mediaType;
		synchronized (sSessions) {
			sSessions.put(getId(), this);
		}
	}

	public static NgnAVSession createOutgoingSession(NgnSipStack sipStack, NgnMediaType mediaType) {
		return new NgnAVSession(sipStack, mediaType);
	}

	public static NgnAVSession getSession(long id) {
		synchronized (sSessions) {
			return sSessions.get(id);
		}
	}

	/** The first session in a call other than the one with this id. */
	public static NgnAVSession getFirstActiveCallAndNot(long id) {
		synchronized (sSessions) {
			for (NgnAVSession session : sSessions.values()) {
				if (session.getId() != id && session.isActive()) {
					return session;
				}
			}
		}
		return null;
	}

	/** An INVITE from the server on this stack; the session stays INCOMING until acceptCall(). */
	public static NgnAVSession receiveCall(NgnSipStack sipStack, String remotePartyUri,
			NgnMediaType mediaType) {
		NgnAVSession session = new NgnAVSession(sipStack, mediaType);
		session.setRemotePartyUri(remotePartyUri);
		session.changeState(InviteState.INCOMING, NgnInviteEventTypes.INCOMING);
		return session;
	}

	/** A line the server brought: "<VERB> <from user> <call id> ...". */
	static void onServerLine(NgnSipStack sipStack, final String[] w) {
		if (w[0].equals("INVITE")) {
			NgnAVSession session = new NgnAVSession(sipStack, w.length > 3 && w[3].equals("audio")
					? NgnMediaType.Audio : NgnMediaType.AudioVideo);
			session.mCallId = w[2];
			session.setRemotePartyUri("sip:" + w[1] + "@" + sipStack.getServerHostPort());
			session.tell("RINGING", "");
			session.changeState(InviteState.INCOMING, NgnInviteEventTypes.INCOMING);
			return;
		}
		final NgnAVSession session = getSessionByCallId(w[2]);
		if (session == null) {
			return;
		}
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean calling = session.mState == InviteState.INPROGRESS
						|| session.mState == InviteState.REMOTE_RINGING;
				if (w[0].equals("RINGING") && session.mState == InviteState.INPROGRESS) {
					session.changeState(InviteState.REMOTE_RINGING, NgnInviteEventTypes.RINGING);
				} else if (w[0].equals("ANSWER") && calling) {
					session.changeState(InviteState.INCALL, NgnInviteEventTypes.CONNECTED);
				} else if (w[0].equals("BYE")) {
					session.remoteHangUp();
				}
			}
		});
	}

	private static NgnAVSession getSessionByCallId(String callId) {
		synchronized (sSessions) {
			for (NgnAVSession session : sSessions.values()) {
				if (callId.equals(session.mCallId)) {
					return session;
				}
			}
		}
		return null;
	}

	/** Sends "<VERB> <remote user> <user> <call id><rest>" to the server, for a call it knows. */
	private void tell(String verb, String rest) {
		if (mCallId == null) {
			return;
		}
		String user = getRemotePartyUri().replaceFirst("^sips?:", "");
		user = user.indexOf('@') < 0 ? user : user.substring(0, user.indexOf('@'));
		mSipStack.send(verb + " " + user + " " + mSipStack.getUser() + " " + mCallId + rest);
	}

	/** The stack is torn down: every session ends. */
	public static void hangUpAll() {
		List<NgnAVSession> sessions;
		synchronized (sSessions) {
			sessions = new ArrayList<NgnAVSession>(sSessions.values());
		}
		for (NgnAVSession session : sessions) {
			session.changeState(InviteState.TERMINATED, NgnInviteEventTypes.TERMINATED);
		}
	}

	private boolean isActive() {
		return mState == InviteState.INPROGRESS || mState == InviteState.REMOTE_RINGING
				|| mState == InviteState.EARLY_MEDIA || mState == InviteState.INCALL;
	}

	private void changeState(final InviteState state, final NgnInviteEventTypes event) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mState == InviteState.TERMINATED) {
					return;
				}
				mState = state;
				if (state == InviteState.TERMINATED) {
					synchronized (sSessions) {
						sSessions.remove(getId());
					}
				}
				Intent intent = new Intent(NgnInviteEventArgs.ACTION_INVITE_EVENT);
				intent.putExtra(NgnEventArgs.EXTRA_EMBEDDED, new NgnInviteEventArgs(getId(), event));
				mSipStack.getContext().sendBroadcast(intent);
			}
		});
	}

	public boolean makeCall(String remoteUri) {
		if (mSipStack == null) {
			return false;
		}
		setRemotePartyUri(remoteUri);
		mCallId = mSipStack.getUser() + "-" + getId() + "-" + System.currentTimeMillis();
		changeState(InviteState.INPROGRESS, NgnInviteEventTypes.INPROGRESS);
		tell("INVITE", mMediaType == NgnMediaType.Audio ? " audio" : " video");
		return true;
	}

	public boolean acceptCall() {
		if (mState != InviteState.INCOMING) {
			return false;
		}
		changeState(InviteState.INCALL, NgnInviteEventTypes.CONNECTED);
		tell("ANSWER", "");
		return true;
	}

	public boolean hangUpCall() {
		if (mState == InviteState.TERMINATED) {
			return false;
		}
		tell("BYE", "");
		changeState(InviteState.TERMINATING, NgnInviteEventTypes.TERMWAIT);
		changeState(InviteState.TERMINATED, NgnInviteEventTypes.TERMINATED);
		return true;
	}

	/** The far end hung up. */
	public void remoteHangUp() {
		changeState(InviteState.TERMINATED, NgnInviteEventTypes.TERMINATED);
	}

	public boolean holdCall() {
		mLocalHold = true;
		return true;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public View startVideoConsumerPreview() {
		return mContext == null || mMediaType != NgnMediaType.AudioVideo ? null : new SurfaceView(mContext);
	}

	public View startVideoProducerPreview() {
		return mContext == null || mMediaType != NgnMediaType.AudioVideo ? null : new SurfaceView(mContext);
	}

	public void setSendingVideo(boolean sendingVideo) {
		mSendingVideo = sendingVideo;
	}

	public void pushBlankPacket() {
	}

	public void toggleCamera() {
		mFrontCamera = !mFrontCamera;
	}

	/** The rotation the camera needs; no device rotation here, so the one last set. */
	public int compensCamRotation(boolean preview) {
		return mRotation;
	}

	public void setRotation(int rotation) {
		mRotation = rotation;
	}

	public boolean setMicrophoneMute(boolean mute) {
		mMicrophoneMute = mute;
		return true;
	}

	public boolean isMicrophoneMute() {
		return mMicrophoneMute;
	}

	public void toggleSpeakerphone() {
		mSpeakerOn = !mSpeakerOn;
	}

	public boolean isSpeakerOn() {
		return mSpeakerOn;
	}
}
