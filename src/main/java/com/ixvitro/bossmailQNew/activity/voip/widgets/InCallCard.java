/*
 * Renders one SIP call session as a card showing the remote party's name, a status line, a call
 * timer and the answer, reject, hang-up, mute and speaker controls. setCallState is the single
 * entry point. It runs the session through updateRemoteName, updateCallStateBar,
 * updateQuickActions and updateElapsedTimer, then refreshes a cached snapshot of the session. Most
 * of those methods compare the session with that snapshot and redraw only what changed. Clicks
 * become integer action codes, which are handed to the IOnCallActionTrigger listener together with
 * the current session. The caller's contact name is looked up on a background thread and applied
 * through a static Handler.
 */
package com.ixvitro.bossmailQNew.activity.voip.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQ.csipsimple.api.SipCallSession;
import com.ixvitro.bossmailQ.csipsimple.api.SipProfile;
import com.ixvitro.bossmailQ.csipsimple.api.SipUri;
import com.ixvitro.bossmailQ.csipsimple.inf.IOnCallActionTrigger;
import com.ixvitro.bossmailQ.csipsimple.models.CallerInfo;
import com.ixvitro.bossmailQ.csipsimple.utils.ExtraPlugins;
import com.ixvitro.bossmailQ.csipsimple.utils.Log;
import com.ixvitro.bossmailQNew.R;

import java.util.Map;

/**
 * A view that shows the remote party, call state and controls of a call.
 */
public class InCallCard extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "InCallCard";

    private TextView callStatusText;
    private TextView remoteName;
    private IOnCallActionTrigger onTriggerListener;
    private View holdUpView;

    /**
     * This is the session last passed to setCallState and may be null. onClick and the trigger
     * listener receive it as it is.
     */
    private SipCallSession callInfo;

    private RelativeLayout speakerRly;
    private RelativeLayout muteRly;

    private View inCallMenu;
    private View takeCallButton;
    private View dontTakeCallBtn;
    private View callCtrlMenu;
    private Chronometer elapsedTime;
    private ImageView photo;

    /**
     * This is the contact URI last looked up. A new lookup starts only when the session's contact
     * differs from it, ignoring case.
     */
    private String cachedRemoteUri = "";
    /**
     * Snapshot of the last session applied by setCallState. The update methods redraw only when
     * the new session differs from it. setCallState resets it to these starting values when it is
     * given null.
     */
    private int cachedInvState = SipCallSession.InvState.INVALID;
    private int cachedMediaState = SipCallSession.MediaState.ERROR;
    private boolean cachedIsHold = false;
    private boolean cachedZrtpActive;
    private boolean cachedZrtpVerified;

    // Plugins
    private Map<String, ExtraPlugins.DynActivityPlugin> incallPlugins;
    private static final int LOAD_CALLER_INFO = 0;


    public InCallCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates the card's layout into this view as its child before initControllerView runs,
        // because that method's findViewById calls need the inflated children.
        LayoutInflater.from(context).inflate(R.layout.in_call_card, this, true);

        initControllerView();

        incallPlugins = ExtraPlugins.getDynActivityPlugins(context,
                "com.ixvitro.bossmailQ.csipsimple.sipcall.action.HANDLE_CALL_PLUGIN");
    }

    private void initControllerView() {

        photo = (ImageView) findViewById(R.id.to_call_icon);
        remoteName = (TextView) findViewById(R.id.to_call_name_tv);

        elapsedTime = (Chronometer) findViewById(R.id.elapsedTime);
        callStatusText = (TextView) findViewById(R.id.to_call_state_tv);
        holdUpView = findViewById(R.id.out_call_close_ctrl_ll);

        speakerRly = (RelativeLayout) findViewById(R.id.speakerRly);
        muteRly = (RelativeLayout) findViewById(R.id.muteRly);

        callCtrlMenu = findViewById(R.id.out_call_ctrl_ll);
        inCallMenu = findViewById(R.id.alter_unlk_ly);

        dontTakeCallBtn = findViewById(R.id.dontTakeCallButton);
        takeCallButton = findViewById(R.id.takeCallButton);


        // All five clickable views use this card as their listener, so onClick tells them apart by
        // view id.
        holdUpView.setOnClickListener(this);
        takeCallButton.setOnClickListener(this);
        dontTakeCallBtn.setOnClickListener(this);
        speakerRly.setOnClickListener(this);
        muteRly.setOnClickListener(this);

    }

    /**
     * Sets the state of the in-call status.
     *
     * @param aCallInfo call to set the state for
     */
    synchronized public void setCallState(SipCallSession aCallInfo) {

        // The update methods read this field rather than taking a parameter, so the session is
        // stored before they run.
        callInfo = aCallInfo;

        // A null session stops the timer and resets the snapshot, so the next session is compared
        // against INVALID, ERROR and false.
        if (callInfo == null) {
            updateElapsedTimer();
            cachedInvState = SipCallSession.InvState.INVALID;
            cachedMediaState = SipCallSession.MediaState.ERROR;
            cachedIsHold = false;

            cachedZrtpActive = false;
            cachedZrtpVerified = false;

        } else {
            // The update calls must run before the snapshot below is refreshed. They detect
            // changes by comparing callInfo with the cached values, and once the cache is
            // refreshed nothing would look changed.
            Log.d(TAG, "Set call state : " + callInfo.getCallState());

            // Remote state
            updateRemoteName();
            // Call state
            updateCallStateBar();
            // Quick actions
            updateQuickActions();
            // Timer
            updateElapsedTimer();

            // Update cached state for reminder
            cachedInvState = callInfo.getCallState();
            // cachedRemoteUri is not refreshed here, because updateRemoteName keeps that value
            // itself.
            cachedMediaState = callInfo.getMediaStatus();
            cachedIsHold = callInfo.isLocalHeld();

            cachedZrtpActive = callInfo.getHasZrtp();
            cachedZrtpVerified = callInfo.isZrtpSASVerified();
        }
    }

    /**
     * Update quick action controls
     */
    private void updateQuickActions() {

        // Any single difference among the five snapshot values is enough to redraw. For example, a
        // call that goes from locally held to unheld, with nothing else changed, still redraws.
        if ((cachedInvState != callInfo.getCallState())
                || (cachedMediaState != callInfo.getMediaStatus())
                || (cachedIsHold != callInfo.isLocalHeld())
                || (cachedZrtpActive != callInfo.getHasZrtp())
                || (cachedZrtpVerified != callInfo.isZrtpSASVerified())) {

            // Check if we are ringing
            // ------
            boolean isRinging = callInfo.isBeforeConfirmed() && callInfo.isIncoming();

            // A ringing call is an incoming call that is not yet confirmed. While ringing, the
            // answer/reject menu replaces the in-call controls and the timer is hidden.
            // updateElapsedTimer runs after this and sets the timer's visibility again from the
            // call state.
            callCtrlMenu.setVisibility(isRinging ? View.GONE : View.VISIBLE);
            inCallMenu.setVisibility(isRinging ? View.VISIBLE : View.GONE);
            elapsedTime.setVisibility(isRinging ? View.GONE : View.VISIBLE);

            // Component availability
            // ------
            boolean canHoldUnhold = !callInfo.isAfterEnded()
                    && (!callInfo.isBeforeConfirmed()
                    || (!callInfo.isIncoming() && callInfo.isBeforeConfirmed()));
            boolean canTransfer = !callInfo.isAfterEnded() && !callInfo.isBeforeConfirmed();

            // Archive
            // ------
            boolean canArchive = callInfo.isActive()
                    && (callInfo.getMediaStatus() == SipCallSession.MediaState.ACTIVE
                    || (callInfo.getMediaStatus() == SipCallSession.MediaState.REMOTE_HOLD));

            // Zrtp
            // ------
            boolean canSas = callInfo.getHasZrtp() && !callInfo.isAfterEnded();

            // Plugins
            for (ExtraPlugins.DynActivityPlugin callPlugin : incallPlugins.values()) {
                // Each plugin can narrow the call states it applies to through its meta-data.
                // Without that meta-data it covers EARLY through CONFIRMED.
                int minState = callPlugin.getMetaDataInt("com.ixvitro.bossmailQ.csipsimple.sipcall.MIN_STATE",
                        SipCallSession.InvState.EARLY);
                int maxState = callPlugin.getMetaDataInt("com.ixvitro.bossmailQ.csipsimple.sipcall.MAX_STATE",
                        SipCallSession.InvState.CONFIRMED);
                // 1 = incoming, 2 = outgoing
                int way = callPlugin.getMetaDataInt("com.ixvitro.bossmailQ.csipsimple.sipcall.CALL_WAY", 1 | 2);

                // Check appropriate state
                if (!((callInfo.getCallState() >= minState) && (callInfo.getCallState() <= maxState))) {
                    continue;
                }

                // Check appropriate way
                if (((callInfo.isIncoming() && ((way & 1) == 0)) ||
                        (!callInfo.isIncoming() && ((way & 2) == 0)))) {
                    continue;
                }
            }
        } else {
            Log.d(TAG, "Nothing changed, ignore this update");
        }
    }

    /**
     * Runs only when the call state or media state changed. It picks the status text by priority:
     * ended first, then held on either side, then not yet confirmed (incoming or calling). Any
     * other state, such as a confirmed call that is not held, leaves ci at -1, and the status text
     * fades out.
     */
    private void updateCallStateBar() {
        //if any state has changed, update the whole elements statue
        if ((cachedInvState != callInfo.getCallState())
                || (cachedMediaState != callInfo.getMediaStatus())) {

            int ci = -1;
            if (callInfo.isAfterEnded()) {
                ci = R.string.call_state_disconnected;
            } else if (callInfo.isLocalHeld() || callInfo.isRemoteHeld()) {
                ci = R.string.on_hold;
            } else if (callInfo.isBeforeConfirmed()) {
                if (callInfo.isIncoming()) {
                    ci = R.string.call_state_incoming;
                } else {
                    ci = R.string.call_state_calling;
                }
            }

            // hide hold up button if it is before confirm and incoming or
            // already disconnect
            if ((callInfo.isBeforeConfirmed() && callInfo.isIncoming())
                    || callInfo.isAfterEnded()) {
                holdUpView.setVisibility(View.GONE);
            } else {
                holdUpView.setVisibility(View.VISIBLE);
            }

            if (ci != -1) {
                callStatusText.setText(ci);
                setVisibleWithFade(callStatusText, true);
            } else {
                setVisibleWithFade(callStatusText, false);

            }
        }

    }

    @SuppressWarnings("deprecation")
    private void updateRemoteName() {
        // A null contact, or the same contact as last time ignoring case, skips the lookup, so
        // calling setCallState again with an unchanged contact starts no new thread.
        String aRemoteUri = callInfo.getRemoteContact();

        // If same remote contact
        if ((aRemoteUri != null) && !aRemoteUri.equalsIgnoreCase(this.cachedRemoteUri)) {
            // look up the contact/the number
            cachedRemoteUri = aRemoteUri;
            SipUri.ParsedSipContactInfos uriInfos = SipUri.parseSipContact(cachedRemoteUri);
            String text = SipUri.getDisplayedSimpleContact(aRemoteUri);

            StringBuffer statusTextBuffer = new StringBuffer();

            // info from the call
            remoteName.setText(text);

            // Update status text
            if (callInfo.getAccId() != SipProfile.INVALID_ID) {
                SipProfile acc = SipProfile.getProfileFromDbId(getContext(),
                        callInfo.getAccId(), new String[]{
                                SipProfile.FIELD_ID, SipProfile.FIELD_DISPLAY_NAME
                        });
                if (acc != null && acc.display_name != null) {
                    statusTextBuffer.append("SIP/" + acc.display_name + " : ");
                }
            } else {
                statusTextBuffer.append("SIP : ");
            }
            statusTextBuffer.append(uriInfos.userName);

            String remoteSipAddressFormat = getResources().getString(
                    R.string.to_call_number);
            String.format(remoteSipAddressFormat, statusTextBuffer.toString());

            // load the caller info
            Thread t = new Thread() {
                @Override
                public void run() {
                    // This runs off the UI thread. Only a lookup that found an existing contact is
                    // posted, paired with this card so the static handler knows which views to
                    // update.
                    CallerInfo callerInfo = CallerInfo.getCallerInfoFromSipUri(
                            getContext(), cachedRemoteUri);
                    if ((callerInfo != null) && (callerInfo.contactExists)) {
                        LoadCallerInfoMessage lci = new LoadCallerInfoMessage(
                                InCallCard.this, callerInfo);
                        userHandler.sendMessage(userHandler.obtainMessage(
                                LOAD_CALLER_INFO, lci));
                    }
                }
            };

            // Kick off the other thread
            t.start();
        }

        if ((cachedInvState != callInfo.getCallState())
                || (cachedMediaState != callInfo.getMediaStatus())) {

        }
    }

    /**
     * The chronometer counts from the session's connect start. It runs only while the call is
     * confirmed and not held locally. After NULL or DISCONNECTED it stays visible but stopped, and
     * it is hidden while the call is being set up. States not listed leave it unchanged.
     */
    private void updateElapsedTimer() {
        // update elapsed time
        if (callInfo == null) {
            // Without a session, the last reading stays on screen, frozen.
            elapsedTime.stop();
            elapsedTime.setVisibility(View.VISIBLE);
        } else {
            // Just set the chronometer ticking or not depending on the current status.

            elapsedTime.setBase(callInfo.getConnectStart());
            int state = callInfo.getCallState();

            switch (state) {
                case SipCallSession.InvState.NULL:
                case SipCallSession.InvState.DISCONNECTED: {
                    elapsedTime.stop();
                    elapsedTime.setVisibility(View.VISIBLE);
                    break;
                }

                case SipCallSession.InvState.CALLING:
                case SipCallSession.InvState.INCOMING:
                case SipCallSession.InvState.EARLY:
                case SipCallSession.InvState.CONNECTING: {
                    elapsedTime.setVisibility(View.GONE);
                    break;
                }
                case SipCallSession.InvState.CONFIRMED: {
                    Log.v(TAG, "we start the timer now ");
                    // Chronometer.stop only halts display updates, and elapsed time is still
                    // measured from the base. After the call is unheld, the timer therefore shows
                    // a time that includes the hold.
                    if (callInfo.isLocalHeld()) {
                        elapsedTime.stop();
                        elapsedTime.setVisibility(View.GONE);
                    } else {
                        elapsedTime.start();
                        elapsedTime.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The listener receives the action codes from onClick. While it is unset, dispatchTriggerEvent
     * drops every click.
     */
    public void setOnTriggerListener(IOnCallActionTrigger listener) {
        onTriggerListener = listener;
    }

    /**
     * Passes the code to the listener together with the current session, which may be null.
     */
    private void dispatchTriggerEvent(int whichHandle) {
        if (onTriggerListener != null) {
            onTriggerListener.onTrigger(whichHandle, callInfo);
        }
    }

    /**
     * Fades a view in or out over 1000 ms. It returns at once when the view is already VISIBLE
     * (for in) or GONE (for out), so repeated calls do not replay the animation. Visibility is set
     * immediately, and the animation plays over the new state.
     */
    private void setVisibleWithFade(View v, boolean in) {
        if ((v.getVisibility() == View.VISIBLE && in)
                || (v.getVisibility() == View.GONE && !in)) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(getContext(),
                in ? android.R.anim.fade_in : android.R.anim.fade_out);
        anim.setDuration(1000);
        v.startAnimation(anim);
        v.setVisibility(in ? View.VISIBLE : View.GONE);
    }

    /**
     * The handler is static, so it holds no reference to any card. Each message names its own
     * target card.
     */
    private static final Handler userHandler = new ContactLoadedHandler();

    private static class ContactLoadedHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case LOAD_CALLER_INFO:
                    // Messages are sent only after a contact was found, so callerInfo is set. The
                    // caller's name is also used as the photo's content description.
                    LoadCallerInfoMessage lci = (LoadCallerInfoMessage) msg.obj;
                    lci.target.remoteName.setText(lci.callerInfo.name);
                    lci.target.photo.setContentDescription(lci.callerInfo.name);
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * Pairs a lookup result with the card it belongs to, since one static handler serves every
     * card.
     */
    private class LoadCallerInfoMessage {
        CallerInfo callerInfo;
        InCallCard target;

        LoadCallerInfoMessage(InCallCard callCard, CallerInfo ci) {
            this.callerInfo = ci;
            this.target = callCard;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.out_call_close_ctrl_ll:
                // The close control rejects a call that is still ringing in and hangs up any other
                // call that has not ended. It does nothing when there is no session or the call
                // has already ended.
                if (callInfo != null && callInfo.isBeforeConfirmed() && callInfo.isIncoming()) {
                    // reject the incoming call
                    dispatchTriggerEvent(4);
                } else if (callInfo != null && !callInfo.isAfterEnded()) {
                    // hang up
                    dispatchTriggerEvent(1);
                }
                break;

            case R.id.dontTakeCallButton:
                // don't take the call
                dispatchTriggerEvent(3);
                break;

            case R.id.takeCallButton:
                // take the call
                dispatchTriggerEvent(2);
                break;

            case R.id.muteRly:
                // The view's tag holds the current on/off state as the true_tag string. Any other
                // tag, including no tag on the first click, counts as off. The first click
                // therefore sends mute on and stores true_tag.
                String tagMute = (String) v.getTag();

                if (getResources().getString(R.string.true_tag).equals(tagMute)) {

                    v.setTag(getResources().getString(R.string.false_tag));

                    // mute off
                    dispatchTriggerEvent(6);

                } else {
                    // mute on
                    dispatchTriggerEvent(5);
                    v.setTag(getResources().getString(R.string.true_tag));
                }

                break;
            case R.id.speakerRly:

                // This uses the same tag toggle as mute: true_tag means the speaker is on, and no
                // tag means it is off.
                String tagSpeaker = (String) v.getTag();

                if (getResources().getString(R.string.true_tag).equals(tagSpeaker)) {

                    // speaker off
                    dispatchTriggerEvent(10);

                    v.setTag(getResources().getString(R.string.false_tag));

                } else {

                    // speaker on
                    dispatchTriggerEvent(9);

                    v.setTag(getResources().getString(R.string.true_tag));
                }
                break;
            default:
                break;
        }
    }
}
