/*
 * Holds one SIP call's state, direction, timing and media toggles, and drives ringing, speaker and
 * microphone through its own VoipMediaManager. setCallState is the single entry point for state
 * changes. It derives the direction, stamps the start time on CONFIRMED and the end time on
 * DISCONNECTED, and raises isCalling on a VoipQServerCommunicator instance for pre-confirmed
 * states. Because ring and releaseMedia branch on direction, the state should reach CALLING or
 * INCOMING before either is called. Flags about the remote side's camera, microphone and online
 * status are only stored here, for callers to set and read.
 */
package com.ixvitro.bossmailQNew.activity.voip.entity;

import com.ixvitro.bossmailQNew.activity.voip.manager.VoipMediaManager;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunicator;

import java.util.Date;

public class VoipSipSession {

    public static final int INVALID_CALL_ID = -1;
    protected long callId = INVALID_CALL_ID;
    protected int callState = InvState.INVALID;
    protected long mStartTime;
    protected long mEndTime;
    /**
     * Defaults to false, so until a CALLING state is set the session counts as incoming.
     */
    protected boolean isOut = false;
    private boolean isOnlineOther = false;
    /**
     * Local video sending, the remote camera and the remote microphone start as on, the speaker
     * starts as on and mute starts as off.
     */
    private boolean mSendingVideo = true;
    private boolean otherIsOpenCamera = true;
    private boolean mSpeakerOn = true;
    private boolean otherIsOpenMicrophone = true;
    private boolean mMuteOn = false;

    /**
     * Each session owns its own media manager, and releaseMedia releases it.
     */
    private VoipMediaManager mVoipMediaManager = new VoipMediaManager();

    public boolean isOut() {
        return isOut;
    }

    /**
     * Private so that direction follows only from setCallState: CALLING makes the call outgoing
     * and INCOMING makes it incoming.
     */
    private void setOut(boolean isOut) {
        this.isOut = isOut;
    }

    public boolean isOnlineOther() {
        return isOnlineOther;
    }

    public void setOnlineOther(boolean isOnlineOther) {
        this.isOnlineOther = isOnlineOther;
    }

    public long getCallId() {
        return callId;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public int getCallState() {
        return callState;
    }

    public boolean isSpeakerOn() {
        return mSpeakerOn;
    }

    public boolean isMuteOn() {
        return mMuteOn;
    }

    public void ring() {
        // Incoming calls play the ring tone and vibrate, while outgoing calls play the voice ring;
        // releaseMedia stops whichever was started.
        if (!isOut()) {
            mVoipMediaManager.ringBossmailMusic();
            mVoipMediaManager.vibrator(true);
        } else {
            mVoipMediaManager.voiceRingBossmailMusic(true);
        }
    }

    public void openSpeaker() {
        mVoipMediaManager.openSpeaker();
        mSpeakerOn = true;
    }

    public void toggleMicrophone() {
        if (!mMuteOn) {
            // The request alternates on the stored flag, but the flag is then read back from the
            // manager, so it reflects the actual mute state rather than the requested one.
            mVoipMediaManager.setMicrophoneMute(true);
        } else {
            mVoipMediaManager.setMicrophoneMute(false);
        }
        mMuteOn = mVoipMediaManager.isMicrophoneMute();
    }

    public void toggleSpeakerphone() {
        // Unlike the microphone, this trusts the stored flag and does not query the manager after
        // switching.
        if (mSpeakerOn) {
            mVoipMediaManager.closeSpeaker();
            mSpeakerOn = false;
        } else {
            mVoipMediaManager.openSpeaker();
            mSpeakerOn = true;
        }
    }

    public void closeSpeakerOnForIncall() {
        // Leaves mSpeakerOn unchanged, so isSpeakerOn keeps reporting the previous value after
        // this call.
        mVoipMediaManager.closeSpeaker();
    }

    public void setSpeakerOn(boolean mSpeakerOn) {
        this.mSpeakerOn = mSpeakerOn;
    }

    public boolean isSendingVideo() {
        return mSendingVideo;
    }

    public void setSendingVideo(boolean mSendingVideo) {
        this.mSendingVideo = mSendingVideo;
    }

    public boolean isOtherIsOpenMicrophone() {
        return otherIsOpenMicrophone;
    }

    public void setOtherIsOpenMicrophone(boolean otherIsOpenMicrophone) {
        this.otherIsOpenMicrophone = otherIsOpenMicrophone;
    }

    public boolean isOtherIsOpenCamera() {
        return otherIsOpenCamera;
    }

    public void setOtherIsOpenCamera(boolean otherIsOpenCamera) {
        this.otherIsOpenCamera = otherIsOpenCamera;
    }

    public void releaseMedia() {
        // Mirrors ring: an incoming call stops ring and vibration, an outgoing call closes the
        // voice ring, and both release the manager.
        if (!isOut()) {
            mVoipMediaManager.stopRing();
            mVoipMediaManager.stopVibrator();
        } else {
            mVoipMediaManager.closeVoiceRing();
        }
        mVoipMediaManager.release();
    }

    public void setCallState(int callState) {
        // Example: CALLING sets isCalling and makes the call outgoing. A later CONFIRMED stamps a
        // start of 1000 ms, and DISCONNECTED stamps an end of 61000 ms, so end minus start gives a
        // 60000 ms call. Setting CONFIRMED again overwrites the start time.
        this.callState = callState;
        if (isBeforeConfirmed()) {
            VoipQServerCommunicator.newInstance().isCalling = true;
        }
        if (isConfirmed()) {
            // Timestamps are epoch milliseconds from Date.getTime.
            setmStartTime((new Date()).getTime());
        }
        if (callState == InvState.DISCONNECTED) {
            setmEndTime((new Date()).getTime());
        }
        if (InvState.INCOMING == callState) {
            setOut(false);
        }
        if (InvState.CALLING == callState) {
            setOut(true);
        }
    }

    public long getmStartTime() {
        return mStartTime;
    }

    public void setmStartTime(long mStartTime) {
        this.mStartTime = mStartTime;
    }

    public long getmEndTime() {
        return mEndTime;
    }

    public void setmEndTime(long mEndTime) {
        this.mEndTime = mEndTime;
    }

    public boolean isAfterEnded() {
        return callState == InvState.DISCONNECTED || callState == InvState.INVALID || callState == InvState.NULL;
    }

    public boolean isBeforeConfirmed() {
        return callState == InvState.CALLING || callState == InvState.INCOMING || callState == InvState.EARLY
                || callState == InvState.CONNECTING;
    }

    /**
     * Same three states as isBeforeConfirmedToRegister; CONNECTING is excluded, unlike in
     * isBeforeConfirmed.
     */
    public boolean isBeforeSipCall() {
        return callState == InvState.CALLING || callState == InvState.INCOMING || callState == InvState.EARLY;
    }

    public boolean isBeforeConfirmedToRegister() {
        return callState == VoipSipSession.InvState.CALLING || callState == VoipSipSession.InvState.INCOMING
                || callState == VoipSipSession.InvState.EARLY;
    }

    public boolean isActive() {
        // Pre-confirmed states plus CONFIRMED, the exact complement of isAfterEnded over codes -1
        // to 6.
        return callState == InvState.INCOMING || callState == InvState.EARLY || callState == InvState.CALLING
                || callState == InvState.CONFIRMED || callState == InvState.CONNECTING;
    }

    public boolean isConnecting() {
        return callState == InvState.CONNECTING;
    }

    public boolean isConfirmed() {
        return callState == InvState.CONFIRMED;
    }

    public String toString() {
        return "VoipSipSession [" + "callId=" + callId + ", callState=" + callState + ", isOut=" + isOut + "]";
    }

    /**
     * Same codes as VoipSession.InvState but a separate class, so both must be changed together to
     * stay consistent.
     */
    public static class InvState {
        public static final int INVALID = -1;
        public static final int NULL = 0;
        public static final int CALLING = 1;
        public static final int INCOMING = 2;
        public static final int EARLY = 3;
        public static final int CONNECTING = 4;
        public static final int CONFIRMED = 5;
        public static final int DISCONNECTED = 6;

        private InvState() {
            // Nothing to do here
        }
    }
}
