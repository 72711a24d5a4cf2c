package com.ixvitro.bossmailQNew.activity.voip.utils;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQ.csipsimple.api.SipCallSession;
import com.ixvitro.bossmailQ.csipsimple.api.SipProfile;
import com.ixvitro.bossmailQ.csipsimple.api.SipUri;
import com.ixvitro.bossmailQ.csipsimple.models.CallerInfo;
import com.ixvitro.bossmailQ.csipsimple.ui.MarqueeTextView;
import com.ixvitro.bossmailQ.csipsimple.utils.Log;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.voip.entity.CallerInfoMessage;
import com.ixvitro.bossmailQNew.activity.voip.entity.VoipSession;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunication;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.CallRecord;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import org.apache.log4j.Logger;

public class VoipViewUtils {
    private static final String THIS_FILE = "ViewUtils";
	private static Logger logger = Logger.getLogger("");

	/**
     * Set visible an item with an animate fade
     * 
     * @param view The view to animate
     * @param visible visible state to set
     */
    public static void setVisibleWithFade(View view, boolean visible) {
        // Only VISIBLE with true and GONE with false count as already done. An INVISIBLE view
        // asked to hide still fades out and ends GONE.
        if (view.getVisibility() == View.VISIBLE && visible == true) {
            // Already visible
            return;
        }
        if (view.getVisibility() == View.GONE && visible == false) {
            // Already hidden
            return;
        }

        Animation fadeAnim;
        if (visible == true) {
            fadeAnim = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
        } else {
            fadeAnim = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_out);
        }
        // The fixed 1000 ms replaces the duration from the platform fade resources. Visibility
        // changes at once while the animation plays over it.
        fadeAnim.setDuration(1000);
        view.startAnimation(fadeAnim);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Update chronometer if necessary between 2 calls state
     * 
     * @param elapsedTimer The chrometer to update
     * @param call Last call info available
     */
    public static void updateElapsedTimer(Chronometer elapsedTimer, SipCallSession call) {
        // Without a session the timer is frozen on its last value and left visible.
        if (call == null) {
            elapsedTimer.stop();
            elapsedTimer.setVisibility(View.VISIBLE);
            return;
        }

        // The base comes from the session's connect start before any branch, so a later start
        // counts from the real connection time.
        elapsedTimer.setBase(call.getConnectStart());

        switch (call.getCallState()) {
            case SipCallSession.InvState.CALLING:
            case SipCallSession.InvState.INCOMING:
            case SipCallSession.InvState.EARLY:
            case SipCallSession.InvState.CONNECTING:
                elapsedTimer.setVisibility(View.GONE);
                break;
            case SipCallSession.InvState.NULL:
            case SipCallSession.InvState.DISCONNECTED:
                elapsedTimer.stop();
                elapsedTimer.setVisibility(View.VISIBLE);
                break;
            case SipCallSession.InvState.CONFIRMED:
                Log.v(THIS_FILE, "we start the timer now ");
                // A locally held confirmed call stops and hides the timer. It resumes from the
                // same base when the hold ends.
                if (call.isLocalHeld()) {
                    elapsedTimer.stop();
                    elapsedTimer.setVisibility(View.GONE);
                } else {
                    elapsedTimer.start();
                    elapsedTimer.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }
    
    
    /**
     * Update chronometer if necessary between 2 calls state
     * 
     * @param elapsedTimer The chrometer to update
     * @param voipSession Last call info available
     */
    public static void updateElapsedTimer(Chronometer elapsedTimer, VoipSession voipSession) {
    	
    	// Resetting elapsedTime to -1 here and in states 0 and 6 makes the next confirmed call
    	// start from zero instead of continuing this one's count.
    	if (voipSession.isAfterEnded()) {//结束状态
    		elapsedTimer.stop();
    		// 显示通话结束的通话时长
    		VoipQServerCommunication.newInstance().elapsedTime = -1;
    		
    		setVisibleWithFade(elapsedTimer, true);
    		return;
    	}
    	
    	switch (voipSession.getCallState()) {
		  case VoipSession.InvState.NULL:
		  case VoipSession.InvState.DISCONNECTED:
			  elapsedTimer.stop();
			  // 显示通话结束的通话时长
			  VoipQServerCommunication.newInstance().elapsedTime = -1;
			  // The tag holds the false_tag string while the timer is stopped and true_tag while
			  // it runs.
			  elapsedTimer.setTag(elapsedTimer.getResources().getString(R.string.false_tag));
			  setVisibleWithFade(elapsedTimer, true);
			  break;
			  
		  case VoipSession.InvState.CALLING:
		  case VoipSession.InvState.INCOMING:
		  case VoipSession.InvState.EARLY:
		  case VoipSession.InvState.CONNECTING:
			  elapsedTimer.setVisibility(View.GONE);
			  break;
			  
		  case VoipSession.InvState.CONFIRMED:
              Log.v(THIS_FILE, "we start the timer now ");
              elapsedTimer.stop();
              // 已有开始时间时从该时间继续计时，否则从现在开始并记录开始时间
              if (VoipQServerCommunication.newInstance().elapsedTime >= 0) {
            	  // Resumes from the recorded wall-clock start. If the call began 90000 ms ago,
            	  // the base is set 90000 ms before elapsedRealtime, so the timer shows 01:30 at
            	  // once instead of restarting at 00:00.
            	  elapsedTimer.setBase(SystemClock.elapsedRealtime()-(System.currentTimeMillis()-VoipQServerCommunication.newInstance().elapsedTime));
			  }else {
				  elapsedTimer.setBase(SystemClock.elapsedRealtime());
				  VoipQServerCommunication.newInstance().elapsedTime = System.currentTimeMillis();
			}
              elapsedTimer.start();
              
              setVisibleWithFade(elapsedTimer, true);
              
		      elapsedTimer.setTag(elapsedTimer.getResources().getString(R.string.true_tag));
              break;
		  default:
		      break;
      }
    }
    
    /**
     * 添加通话页面联系人信息
     * 
     * @param context
     * @param person
     */
	public static void updateRemoteName(Context context, Person person, ImageView headPicIv, TextView nameTv) {
		// A null person leaves the head picture and name views unchanged and is only logged.
		if(person != null){
			logger.info("updateRemoteName:" + person.toString());
			// 加载头像和名字
			headPicIv.setImageBitmap(BitmapUtil.getCircleHeadPicWithBg(person.personId));
		    nameTv.setText(person.name);
		}
		else{
			logger.info("updateRemoteName:person is null");
		}
	}
    /**
     * Update remote identity indicator on UI logged with sip calls variables
     * 
     * @param context The context to retrieve some service ressources
     * @param call The sip call to retrieve information from 
     * @param numberIndicator The remote number indicator
     * @param remoteNameIndicator The remote contact indicator
     */
    public static String updateRemoteName(final Context context, SipCallSession call,
            TextView numberIndicator, MarqueeTextView remoteNameIndicator) {
        // Handle remote contact name
        String remoteContact = call.getRemoteContact();
        // Kept final so the anonymous thread below can read it.
        final String remoteContactTmp=remoteContact;
		// With no remote contact nothing is updated and null is returned.
		if (remoteContact != null) {
            SipUri.ParsedSipContactInfos parsedInfo;
            parsedInfo = SipUri.parseSipContact(remoteContact);
            String callerPhoneNumber = SipUri.getDisplayedSimpleContact(remoteContact);
            StringBuffer thisBuf = new StringBuffer();
            numberIndicator.setText(callerPhoneNumber);

            // Handle call provider
            SipProfile acc = null;
            // The prefix depends on the account. Id -1 gives "SIP : ", a known account with a
            // display name gives for example "SIP/Work : 1001", and a found account without a name
            // gives just the user name.
            if (call.getAccId() != -1L) {
                acc = SipProfile.getProfileFromDbId(context, call.getAccId(), new String[] {
                        "id", "display_name"
                });

                if (acc != null && acc.display_name != null) {
                    thisBuf.append("SIP/");
                    thisBuf.append(acc.display_name);
                    thisBuf.append(" : ");
                }
            }else{
            	thisBuf.append("SIP : ");
            }
            String display_name = thisBuf.append(parsedInfo.userName).toString();
            remoteNameIndicator.setText(String.format(context.getResources().getString(
                    R.string.to_call_number),display_name));
            // The caller lookup runs off the calling thread. Its result only builds a
            // CallerInfoMessage and never touches the views passed in.
            new Thread() {
            	public void run(){
            		CallerInfo callerInfo = CallerInfo.getCallerInfoFromSipUri(context, remoteContactTmp);
            		if(callerInfo != null && callerInfo.contactExists){
            			new CallerInfoMessage(callerInfo);
            		}
            	}
            }.start();
        }
		return remoteContact;
    }
    
    /**
     * Update state bar indicator on UI logged with sip calls variables
     * 
     * @param call The sip call to retrieve information from 
     * @param stateBarContainer The state bar container to show or hide
     * @param stateTextView The state text to update
     */
    public static void updateCallStateBar(SipCallSession call, View stateBarContainer, TextView stateTextView) {
    	int stateResId = -1;
        // Handle on hold state
        if (call.isAfterEnded()) {// 结束状态
            stateResId = R.string.call_state_disconnected;
        } else if (call.isLocalHeld() || call.isRemoteHeld()) {
        	stateResId = R.string.on_hold;
        } else{
	    	if (call.isBeforeConfirmed()) { // BEFORE CONFIRMED ACTIONS
	    		if (call.isIncoming()) {
	    			stateResId = R.string.call_state_incoming_null;
    			} else {
    				stateResId = R.string.call_state_calling;
    			}
	    	}
        }
        // The bar is hidden for an incoming call not yet answered and for an ended call; && binds
        // before ||.
        if (call.isBeforeConfirmed() && call.isIncoming() || call.isAfterEnded()) {
			stateBarContainer.setVisibility(View.GONE);
		}else{
			stateBarContainer.setVisibility(View.VISIBLE);
		}
        
        
        if (stateResId != -1) {
        	stateTextView.setText(stateResId);
        	setVisibleWithFade(stateTextView, true);
        }else {
        	setVisibleWithFade(stateTextView, false);// 不设置字符，但是状态改变时，view渐变的显示与隐藏。
		}


    }
    
    
    
    /**
	 * 显示callId，此处通话时没有扩展码。
	 */
    public static void updateRemoteName(final Context context
    								, VoipSession voipSession
								    , TextView callId
								    , MarqueeTextView callTo) {
    	callId.setText(String.valueOf(voipSession.getCallId()));
        callTo.setText(String.format(context.getResources().getString(
                R.string.to_call_number), String.valueOf(voipSession.getCallId())));
    }
    
    
    /**
     * Update state bar indicator on UI logged with voip call variables
     * 
     * @param voipSession The voip call to retrieve information from 
     * @param stateTv The state text to update
     */
    public static void updateCallStateBar(VoipSession voipSession, TextView stateTv) {
    	int stateResourceId = -1;
    	
    	switch (voipSession.getCallState()) {
        case VoipSession.InvState.CALLING:
            stateTv.setVisibility(View.VISIBLE);
            stateResourceId = R.string.call_state_calling;
            break;
		case VoipSession.InvState.INCOMING:
			stateTv.setVisibility(View.GONE);
        	stateResourceId = R.string.call_state_incoming_null;
			break;
        case VoipSession.InvState.CONNECTING:
            stateTv.setVisibility(View.VISIBLE);
            stateResourceId = R.string.call_state_connecting;
            break;
        case VoipSession.InvState.CONFIRMED:
        	stateTv.setVisibility(View.GONE);
        	stateResourceId = R.string.call_state_confirmed;
            break;
        case VoipSession.InvState.DISCONNECTED:
        	stateTv.setVisibility(View.VISIBLE);
        	stateResourceId = R.string.call_state_disconnected;
            break;
        default:
			break;
        }
    	

        // States 2 and 5 get a resource id above but are excluded here, so their text is never set
        // and the view fades out. State 3 and unknown states also fade out. Because 1, 4 and 6 set
        // VISIBLE just before, the fade-in call returns early and shows no animation.
        if (stateResourceId != -1 && voipSession.getCallState()!=VoipSession.InvState.INCOMING
        		&& voipSession.getCallState()!=VoipSession.InvState.CONFIRMED) {
        	stateTv.setText(stateResourceId);
        	setVisibleWithFade(stateTv, true);
        }else {
        	setVisibleWithFade(stateTv, false);// 不设置字符，但是状态改变时，view渐变的显示与隐藏。
		}


    }
    
    /**
     * Update call menu state for a given call
     * 
     * @param voipSession The call to update menu from
     * @param callControlMenu Call control container
     * @param notVideoRow Row shown while in call
     * @param holdBtn Can be null if does not exists. Disabled when the call is disconnected
     * @param inCall Electable container to show if in call
     * @param inComing Electable container to show if the call is incoming
     * @param downAnswerBtn Can be null if does not exists. Disabled when the call is disconnected
     */
    public static void updateCallMenu(VoipSession voipSession, 
                                     LinearLayout callControlMenu,
                                     View notVideoRow,
                                     View holdBtn,
                                     View inCall,
                                     View inComing,
                                     View downAnswerBtn
                                     ) {
        final ViewGroup.LayoutParams layoutParams = callControlMenu.getLayoutParams();
        // Incoming calls get a 160 dp menu with only the answer controls. The other handled states
        // use 220 dp with the in-call rows. State 3 and unknown states leave the menu untouched.
        switch (voipSession.getCallState()) {
	    	case VoipSession.InvState.INCOMING:
	            layoutParams.height = ZzyUtil.dip2px(GlobalData.globalContext, 160);
	            callControlMenu.setLayoutParams(layoutParams);
	            notVideoRow.setVisibility(View.GONE);
				inCall.setVisibility(View.GONE);
	            inComing.setVisibility(View.VISIBLE);
	            break;
	    	case VoipSession.InvState.CONNECTING:
	            layoutParams.height = ZzyUtil.dip2px(GlobalData.globalContext, 220);
	            callControlMenu.setLayoutParams(layoutParams);
	            setVisibleWithFade(inCall, true);
	            notVideoRow.setVisibility(View.VISIBLE);
	            inComing.setVisibility(View.GONE);
	            break;
	        case VoipSession.InvState.DISCONNECTED:
	            // Here in case of disconnected, we don't consider multi call, right ?
	            if (holdBtn != null) {
	                holdBtn.setEnabled(false);
	                holdBtn.setBackgroundResource(R.drawable.voip_hold_up_btn_gray);
	            }
	            if (downAnswerBtn != null) {
	                downAnswerBtn.setEnabled(false);
	            }
	            if (inCall != null) {
	                inCall.setEnabled(false);
	            }
	            // falls through to the in-call layout
	    	case VoipSession.InvState.CALLING:
	    	case VoipSession.InvState.CONFIRMED:
	            layoutParams.height = ZzyUtil.dip2px(GlobalData.globalContext, 220);
	            callControlMenu.setLayoutParams(layoutParams);
	            notVideoRow.setVisibility(View.VISIBLE);
				inCall.setVisibility(View.VISIBLE);
	            inComing.setVisibility(View.GONE);
	            break;
	        default:
	            break;
        }

    }


	public static ZzyDialog showDialogForNotNet(final Context context) {
		ZzyDialog notNetDialog = new ZzyDialog(context);
        // Back and outside touches cannot close the dialog; the confirm button is the only way.
        notNetDialog.setCancelable(false);
        notNetDialog.setContentText(R.string.calling_net_fail_dialog_content);
        notNetDialog.hideCancelBtn();
        notNetDialog.setConfirmBtnText(R.string.calling_timeout_dialog_confirm_btn);
        notNetDialog.setConfirmBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				notNetDialog.dismiss();
			}
		});
        // TYPE_SYSTEM_ALERT lets the dialog show without an activity window. Android requires the
        // system alert window permission for this type.
        notNetDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        notNetDialog.show();
		return notNetDialog;
	}
	
	/**
	 * 根据通话状态和主/被方返回不同的通话状态Id。
	 * @param state
	 * @param isSend
	 * @return
	 */
	public static int getVoipAudioResIdByStateAndIsSend(long state ,boolean isSend){
		
		int result;
		// Outgoing calls always get the out icon whatever the state. Incoming ones count as
		// answered only in states 3 and 4.
		if (isSend) {
			result = R.drawable.tel_call_out_icon;
		} else if (state != CallRecord.ALREADY_CALL && state != CallRecord.REJECT_CALL) {
			result = R.drawable.tel_call_in_icon_not_answer;
		} else {
			result = R.drawable.tel_call_in_icon_had_answer;
		}
		return result;
	}
	
	/**
	 * 状态为4时返回已通话图标，否则返回未通话图标。
	 * @param state
	 * @return
	 */
	public static int getVoipAudioResIdByState(long state) {

		// Only state 4 maps to the already-called icon. The video variant below uses the same
		// mapping.
		return (int)state != CallRecord.ALREADY_CALL ? R.drawable.tel_not_call_recently
				: R.drawable.tel_already_call_recently;
	}
	
	/**
	 * 根据通话状态和主/被方返回不同的通话状态Id。
	 * @param state
	 * @param isSend
	 * @return
	 */
	public static int getVoipVideoResIdByStateAndIsSend(long state ,boolean isSend){
		
		int result;
		if (isSend) {
			result = R.drawable.tel_call_out_icon;
		} else if (state != CallRecord.ALREADY_CALL && state != CallRecord.REJECT_CALL) {
			result = R.drawable.tel_call_in_icon_not_answer;
		} else {
			result = R.drawable.tel_call_in_icon_had_answer;
		}
		return result;
	}
	
	/**
	 * 状态为4时返回已通话图标，否则返回未通话图标。
	 * @param state
	 * @return
	 */
	public static int getVoipVideoResIdByState(long state) {

		return (int)state != CallRecord.ALREADY_CALL ? R.drawable.tel_not_call_recently
				: R.drawable.tel_already_call_recently;
	}

   
}
