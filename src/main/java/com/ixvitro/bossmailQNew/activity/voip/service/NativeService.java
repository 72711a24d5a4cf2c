/*
 * Listens for SIP registration, invite and media-plugin broadcasts from the native engine and
 * turns them into state changes on the VoipQServerCommunicator singleton. onCreate registers one
 * receiver for all three actions. Each broadcast is dropped unless the communicator reports a call
 * in progress, and otherwise goes to a handler for its type. The invite handler adopts the event's
 * AV session when none is held, ignores events for other sessions, accepts incoming calls, moves
 * the UI into the call once connected and ends the call on termination. onDestroy stops the engine
 * and unregisters the receiver.
 */
package com.ixvitro.bossmailQNew.activity.voip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.ixvitro.bossmailQNew.activity.voip.CallVoipVideoActivity;
import com.ixvitro.bossmailQNew.activity.voip.entity.VoipSipSession;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipVideoCallUtils;
import com.ixvitro.bossmailQNew.activity.voip.widgets.VoipVideoNotifications;

import org.apache.log4j.Logger;
import org.doubango.ngn.NgnNativeService;
import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.events.NgnMediaPluginEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.doubango.ngn.sip.NgnAVSession;

public class NativeService extends NgnNativeService{
	private final Logger logger = Logger.getLogger(NativeService.class);
	private BroadcastReceiver mBroadcastReceiver;
	@Override
	public void onCreate() {
		super.onCreate();
		logger.debug("onCreate()");
		
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				
				// While no call is in progress, every event is discarded, including registration
				// events, so RegisterState is not updated then.
				if (!VoipQServerCommunicator.newInstance().isCalling()) {
					return;
				}
				
				if(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT.equals(action)){
					handleRegisterEvent(intent);
				} else if(NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(action)){
					handleSipEvent(intent);
				} else if (NgnMediaPluginEventArgs.ACTION_MEDIA_PLUGIN_EVENT.equals(intent.getAction())){
					handleMediaEvent(intent);
				}
			}
		};
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT);
		intentFilter.addAction(NgnInviteEventArgs.ACTION_INVITE_EVENT);
		intentFilter.addAction(NgnMediaPluginEventArgs.ACTION_MEDIA_PLUGIN_EVENT);
				
		// The receiver is kept in a field so onDestroy can unregister the same instance.
		registerReceiver(mBroadcastReceiver, intentFilter);
		
		
	}
	
	@Override
	public void onStart(Intent paramIntent, int paramInt){
		super.onStart(paramIntent, paramInt);
		
		logger.debug("onStart()");
		
		
	}
	
	private void handleSipEvent(Intent intent) {
		logger.debug("handleSipEvent.....");

		// The event payload travels as a parcelable extra; a null here means the broadcast carried
		// no usable payload, so nothing is changed.
		final NgnInviteEventArgs args = intent
				.getParcelableExtra(NgnInviteEventArgs.EXTRA_EMBEDDED);
		if (args == null) {
			logger.error("Invalid event args");
			return;
		}

		// When the communicator holds no session yet, it takes the one matching the event's
		// session id. If the engine has no session under that id, the call cannot go on and is
		// ended.
		if (VoipQServerCommunicator.newInstance().isSipSessionNull()) {
			VoipQServerCommunicator.newInstance().mAVSession =
					NgnAVSession.getSession(args.getSessionId());
			if (VoipQServerCommunicator.newInstance().isSipSessionNull()) {
				logger.error("Invalid session object...");
				VoipQServerCommunicator.newInstance().exitCall();
				return;
			}
		}

		NgnAVSession session = VoipQServerCommunicator.newInstance().mAVSession;
		// Events for any other session id are ignored. A remote-transfer-in-progress event is only
		// logged; the current session is not replaced.
		if (args.getSessionId() != session.getId()) {
			if (args.getEventType() == NgnInviteEventTypes.REMOTE_TRANSFER_INPROGESS) {
				logger.error("Native code created new session handle to be used to replace the current one (event = 'tsip_i_ect_newcall')");
			}
			return;
		}

		// The switch is on the session's own state, not on the event type, so every event for this
		// session re-runs the handling for its current state. For example, each event that arrives
		// while INCALL loads the view and reapplies the camera rotation again.
		switch (session.getState()) {
		case INCOMING:
			// Incoming calls are accepted here directly, without any prompt in this handler.
			session.acceptCall();
			break;
		case REMOTE_RINGING:
			logger.info("REMOTE_RINGING...");
			break;
		case INPROGRESS:
			logger.info("INPROGRESS...");
			break;
		case EARLY_MEDIA:
			logger.info("EARLY_MEDIA...");
			break;
		case INCALL:
			logger.info("sip call begin,switch to incall.....");
			VoipQServerCommunicator.newInstance().setVoipSessionState(VoipSipSession.InvState.CONFIRMED);
			// If the call activity is alive, it loads its in-call view. Otherwise the notification
			// is cancelled and VoipVideoCallUtils.backToBossmailQ is called instead.
			if (CallVoipVideoActivity.instance != null) {
				CallVoipVideoActivity.instance.loadView(false);
			} else {
				VoipVideoNotifications.cancelNotification();
				VoipVideoCallUtils.backToBossmailQ(this);
			}
			// The compensated rotation is applied through applyCamRotation, which reads the
			// session from the communicator again and does nothing if it has since become null.
			int rotation = session.compensCamRotation(true);
			applyCamRotation(rotation);
			switch (args.getEventType()) {
			case REMOTE_DEVICE_INFO_CHANGED:
				logger.debug(String.format(
						"Remote device info changed: orientation: %s",
						session.getRemoteDeviceInfo().getOrientation()));
				break;
			default:
				break;
			}
			break;
		// TERMINATING and TERMINATED share one path. The session time is updated before exitCall,
		// and the activity's video is destroyed only if the activity still exists.
		case TERMINATING:
		case TERMINATED:
			logger.info("sip call terminated.....");
			VoipQServerCommunicator.newInstance().updateVoipSessionTime();
			if (CallVoipVideoActivity.instance != null) {
				CallVoipVideoActivity.instance.destorySipVideo();
			}
			VoipQServerCommunicator.newInstance().exitCall();
			break;
		default:
			break;
		}
	}
	
	private void applyCamRotation(int rot) {
        if (VoipQServerCommunicator.newInstance().mAVSession != null) {
            VoipQServerCommunicator.newInstance().mAVSession.setRotation(rot);
        }
    }
	
	/**
	 * Media-plugin events are only logged; they change no call state.
	 */
	private void handleMediaEvent(Intent intent){
		final NgnMediaPluginEventArgs args = intent.getParcelableExtra(NgnMediaPluginEventArgs.EXTRA_EMBEDDED);
		if(args == null){
			logger.debug("Invalid event args");
			return;
		}
		Log.d("handleMediaEvent:",args.getEventType()+"....................");
		switch(args.getEventType()){
		case STARTED_OK:
			Log.d("handleMediaEvent:","STARTED_OK....");
			break;
		case PREPARED_OK:
			Log.d("handleMediaEvent:","PREPARED_OK....");
			break;
		case PREPARED_NOK:
			Log.d("handleMediaEvent:","PREPARED_NOK....");
			break;
		default:
			break;
		}
	}

	protected void handleRegisterEvent(Intent intent){	
		logger.debug("handleRegisterEvent.....");
		final NgnRegistrationEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
		if(args == null){
			logger.debug("Invalid event args");
			return;
		}
		// Each registration event type sets the RegisterState of the same name. Only
		// REGISTRATION_NOK and REGISTRATION_OK also call registerFail or registerSucc.
		switch(args.getEventType()){
			case REGISTRATION_NOK:
				logger.debug("Failed to register");
				VoipQServerCommunicator.newInstance().setRegisterState(VoipQServerCommunicator.RegisterState.REGISTRATION_NOK);
				VoipQServerCommunicator.newInstance().registerFail();
				break;
			case UNREGISTRATION_OK:
				logger.debug("You are now unregistered");
				VoipQServerCommunicator.newInstance().setRegisterState(VoipQServerCommunicator.RegisterState.UNREGISTRATION_OK);
				break;
			case REGISTRATION_OK:
				VoipQServerCommunicator.newInstance().setRegisterState(VoipQServerCommunicator.RegisterState.REGISTRATION_OK);
				logger.debug("You are now registered :)");
				VoipQServerCommunicator.newInstance().registerSucc();
				break;
			case REGISTRATION_INPROGRESS:
				VoipQServerCommunicator.newInstance().setRegisterState(VoipQServerCommunicator.RegisterState.REGISTRATION_INPROGRESS);
				logger.debug("Trying to register...");
				
				break;
			case UNREGISTRATION_INPROGRESS:
				VoipQServerCommunicator.newInstance().setRegisterState(VoipQServerCommunicator.RegisterState.UNREGISTRATION_INPROGRESS);
				logger.debug("Trying to unregister...");
				break;
			case UNREGISTRATION_NOK:
				VoipQServerCommunicator.newInstance().setRegisterState(VoipQServerCommunicator.RegisterState.UNREGISTRATION_NOK);
				logger.debug("Failed to unregister :(");
				
				break;
			default:
				break;
		}
	}
	@Override
	public void onDestroy() {
		logger.debug("onDestroy()");
		// Stop Engine
		if (!Engine.getInstance().stop()) {
			logger.error("Failed to stop engine");
		}
		
		// unregister the broadcast receiver
		if (mBroadcastReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered. Catching it lets super.onDestroy still run, and nulling the field makes
			// any later call skip this block.
			try {
				unregisterReceiver(mBroadcastReceiver);
			} catch (IllegalArgumentException e) {
				// do nothing
			}
			mBroadcastReceiver = null;
		}
		super.onDestroy();
	}
}
