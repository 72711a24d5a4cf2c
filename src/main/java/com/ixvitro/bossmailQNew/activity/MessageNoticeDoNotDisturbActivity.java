/*
 * Lets the user turn do-not-disturb on or off and pick its start and end times, sending each
 * change to the server through ContactConfManager. Every change sends a six-slot integer list plus
 * a request code (3 for the switch, 4 for start, 5 for end), with the changed slot filled and
 * every other slot set to -1. The result comes back as a message on doNotDisturbHandler. Only a
 * success message writes the new value into the SystemSetting singleton and refreshes the view; a
 * failure hides the wait dialog, shows a toast, and for the switch flips it back. Time pickers are
 * shown through the Activity managed-dialog calls showDialog(int), onCreateDialog and
 * onPrepareDialog.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.callback.OnChangedCallBack;
import com.ixvitro.bossmailQNew.custom.SlipButton;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.manage.ContactConfManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.DateUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MessageNoticeDoNotDisturbActivity extends CoreActivity implements OnChangedCallBack{
	private SlipButton do_not_disturb_set_chb;
	private Button leftBtn;
	private Button rightBtn;
	private TextView titleName;
	private RelativeLayout do_not_disturb_set;
	private RelativeLayout titleLayout;
	private RelativeLayout disturb_set_time;
	private RelativeLayout disturb_set_startTime;//开始时间
	private RelativeLayout disturb_set_endTime;//结束时间
	private TextView disturb_set_startTimeCodeTv;
	private TextView disturb_set_endTimeCodeTv;
	/**
	 * Holds the switch state that was requested and not yet confirmed; the handler reads it on
	 * success to save the setting, and on failure to restore the opposite state.
	 */
	private boolean isChecked;
	/**
	 * A "please wait" dialog that is created lazily and reused; it is shown before each request
	 * and hidden when any result message arrives.
	 */
	private Dialog pd;
    /**
     * The start and end listeners share these two fields, so a success message saves whichever
     * time was picked last; a second pick made before the first reply arrives overwrites them.
     */
    private int hourOfDay_Tmp;
    private int minute_Tmp;
    
    /**
     * The 0 and 2 values are message codes for doNotDisturbHandler, while 1 and 3 are dialog ids
     * for showDialog(int). The two sets are used in different places.
     */
    private static final int SHOW_START_TIMEPICK = 0;
    private static final int SHOW_END_TIMEPICK = 2;
    private static final int START_TIME_DIALOG_ID = 1;
    private static final int END_TIME_DIALOG_ID = 3;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.more_message_notice_do_not_disturb);
		initView();
		loadSetting();
	}

	

	public void initView(){
		leftBtn = (Button)findViewById(R.id.common_titlebar_leftBtn);
		titleName = (TextView)findViewById(R.id.common_titlebar_titleName);
		rightBtn = (Button)findViewById(R.id.common_titlebar_rightBtn);
		leftBtn.setText(R.string.goback);
		titleName.setText(R.string.message_notice_do_not_disturb);
		rightBtn.setVisibility(View.INVISIBLE);
		
		do_not_disturb_set_chb = (SlipButton)findViewById(R.id.do_not_disturb_set_chb);
		do_not_disturb_set = (RelativeLayout)findViewById(R.id.do_not_disturb_set);
		disturb_set_time = (RelativeLayout)findViewById(R.id.disturb_set_time);
		disturb_set_startTime = (RelativeLayout)findViewById(R.id.disturb_set_startTime);
		disturb_set_startTimeCodeTv = (TextView)findViewById(R.id.disturb_set_startTimeCodeTv);
		disturb_set_endTime = (RelativeLayout)findViewById(R.id.disturb_set_endTime);
		disturb_set_endTimeCodeTv = (TextView)findViewById(R.id.disturb_set_endTimeCodeTv);
		
		leftBtn.setOnClickListener(MessageNoticeDoNotDisturbClickListener);
		do_not_disturb_set_chb.setNeedNet(true);
		do_not_disturb_set_chb.setOnChangedCallBack(this);
		do_not_disturb_set.setOnClickListener(MessageNoticeDoNotDisturbClickListener);
		disturb_set_startTime.setOnClickListener(MessageNoticeDoNotDisturbClickListener);
		disturb_set_endTime.setOnClickListener(MessageNoticeDoNotDisturbClickListener);
	}
	
	private void loadSetting(){
		// The switch starts from the saved setting; the time rows are shown or hidden in onStart,
		// which runs after doOnCreate.
		do_not_disturb_set_chb.setChecked(SystemSetting.getInstance().isSetDoNotDisturb);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The title bar skin and the time-row visibility are refreshed every time the screen
		// becomes visible, not only on first creation.
		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		leftBtn = (Button)findViewById(R.id.common_titlebar_leftBtn);
		setDisturb_set_timeVisibility(SystemSetting.getInstance().isSetDoNotDisturb);
		if(SystemSetting.getInstance().isSetDoNotDisturb){
			updateTimeDisplay();
		}
	}

	private View.OnClickListener MessageNoticeDoNotDisturbClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.do_not_disturb_set:
				// When ToastForNetState returns false, the click is dropped before any dialog is
				// shown or any request is sent.
				if(! ZzyUtil.ToastForNetState(MessageNoticeDoNotDisturbActivity.this, true)){
					break;
				}
				showDialog();
					// Slot 2 carries the switch value and slots 3 and 4 the times; this request
					// code (3) fills only slot 2.
					List<Integer> list = new ArrayList<Integer>();
					list.add(-1);
					list.add(-1);
					// 1 turns do-not-disturb on, 2 turns it off
					if(do_not_disturb_set_chb.nowChoose){
						isChecked = false;
						list.add(2);
						// The switch is flipped at once, before the server answers; the FAILURE
						// case in the handler flips it back using !isChecked.
						do_not_disturb_set_chb.setChecked(false);
					}else{
						isChecked = true;
						list.add(1);
						do_not_disturb_set_chb.setChecked(true);
					}
					list.add(-1);
					list.add(-1);
					list.add(-1);
					try {
						new ContactConfManager().sendRequest(list, (short) 3,doNotDisturbHandler);
					} catch (IOException e) {
						e.printStackTrace();
						// A send that fails locally is routed through the same handler case as a
						// server failure, so the dialog is hidden and the switch is restored.
						doNotDisturbHandler.sendEmptyMessage(GlobalConstant.MESSAGE_NOTICE_DONOTDISTURB_SET_FAILURE);
					}
				break;
			case R.id.disturb_set_startTime:
				if(! ZzyUtil.ToastForNetState(MessageNoticeDoNotDisturbActivity.this, true)){
					break;
				}
				Message startTimeMessage = new Message();
				startTimeMessage.what = SHOW_START_TIMEPICK;
				doNotDisturbHandler.sendMessage(startTimeMessage);
				break;
			case R.id.disturb_set_endTime:
				if(! ZzyUtil.ToastForNetState(MessageNoticeDoNotDisturbActivity.this, true)){
					break;
				}
				Message endTimeMessage = new Message();
				endTimeMessage.what = SHOW_END_TIMEPICK;
				doNotDisturbHandler.sendMessage(endTimeMessage);
				break;
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			}
		}
	};	

	@Override
	public void OnChanged(View v, boolean checkState) {
		switch(v.getId()){
		case R.id.do_not_disturb_set_chb:
			if(! ZzyUtil.ToastForNetState(MessageNoticeDoNotDisturbActivity.this, true)){
				break;
			}	
			isChecked = checkState;
			showDialog();
			do_not_disturb_set_chb.setChecked(checkState);
			List<Integer> list = new ArrayList<Integer>();
			list.add(-1);
			list.add(-1);
			if(checkState){
				list.add(1);
			}else{
				list.add(2);
			}
			list.add(-1);
			list.add(-1);
			list.add(-1);
			try {
				new ContactConfManager().sendRequest(list, (short) 3,doNotDisturbHandler);
			} catch (IOException e) {
				e.printStackTrace();
				doNotDisturbHandler.sendEmptyMessage(GlobalConstant.MESSAGE_NOTICE_DONOTDISTURB_SET_FAILURE);
			}
			break;
		}
				
	}
	/**
	 * 免打扰
	 * @param isDisturb 是否开启
	 */
	private void setDisturb_set_timeVisibility(boolean isDisturb){
		if (isDisturb) {
			disturb_set_time.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE keeps the time rows' space in the layout while do-not-disturb is off.
			disturb_set_time.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * A picked time is sent as minutes past midnight in slot 3 with request code 4. For example,
	 * 22:30 gives 22*60+30 = 1350. The picked hour and minute are kept in the Tmp fields until the
	 * reply arrives.
	 */
	private TimePickerDialog.OnTimeSetListener mStartTimeSetListener =
			new TimePickerDialog.OnTimeSetListener(){
				public void onTimeSet(TimePicker view, int hourOfDay, int minute){
					if(! ZzyUtil.ToastForNetState(MessageNoticeDoNotDisturbActivity.this, true)){
						return;
					}
					hourOfDay_Tmp = hourOfDay;
					minute_Tmp = minute;
					showDialog();
					List<Integer> list = new ArrayList<Integer>();
					list.add(-1);
					list.add(-1);
					list.add(-1);
					list.add(hourOfDay_Tmp*60 + minute_Tmp);//开始免打扰时间(Hour * 60 + Minute)
					list.add(-1);
					list.add(-1);
					try {
						new ContactConfManager().sendRequest(list, (short) 4,doNotDisturbHandler);
					} catch (IOException e) {
						e.printStackTrace();
						doNotDisturbHandler.sendEmptyMessage(GlobalConstant.MESSAGE_NOTICE_DONOTDISTURB_SET_STARTTIME_FAILURE);
					}
			  }
			};
	/**
	 * Same as the start listener, except that the minutes go in slot 4 and the request code is 5.
	 */
	private TimePickerDialog.OnTimeSetListener mEndTimeSetListener =
			new TimePickerDialog.OnTimeSetListener(){
				public void onTimeSet(TimePicker view, int hourOfDay, int minute){
					if(! ZzyUtil.ToastForNetState(MessageNoticeDoNotDisturbActivity.this, true)){
						return;
					}
					hourOfDay_Tmp = hourOfDay;
					minute_Tmp = minute;
					showDialog();
					List<Integer> list = new ArrayList<Integer>();
					list.add(-1);
					list.add(-1);
					list.add(-1);
					list.add(-1);
					list.add(hourOfDay_Tmp*60 + minute_Tmp);//结束免打扰时间(Hour * 60 + Minute)
					list.add(-1);
					try {
						new ContactConfManager().sendRequest(list, (short) 5,doNotDisturbHandler);
					} catch (IOException e) {
						e.printStackTrace();
						doNotDisturbHandler.sendEmptyMessage(GlobalConstant.MESSAGE_NOTICE_DONOTDISTURB_SET_ENDTIME_FAILURE);
					}
			  }
			};
	
	/**
	 * Both labels are drawn from SystemSetting, not from the Tmp fields, so they show only values
	 * that a success reply has saved.
	 */
	private void updateTimeDisplay(){
		updateStartTimeDisplay();
		updateEndTimeDisplay();
	}
	private void updateStartTimeDisplay(){
		disturb_set_startTimeCodeTv.setText(
				new StringBuilder()
				.append(DateUtil.convertTimeToStr(SystemSetting.getInstance().doNotDisturb_startTime_hour))
				.append(":")
				.append(DateUtil.convertTimeToStr(SystemSetting.getInstance().doNotDisturb_startTime_minute)));
	}
	private void updateEndTimeDisplay(){
		disturb_set_endTimeCodeTv.setText(
				new StringBuilder()
				.append(DateUtil.convertTimeToStr(SystemSetting.getInstance().doNotDisturb_endTime_hour))
				.append(":")
				.append(DateUtil.convertTimeToStr(SystemSetting.getInstance().doNotDisturb_endTime_minute)));
	}

	/**
	 * The Activity framework calls this only the first time each dialog id is shown and then
	 * reuses the dialog; its initial time comes from the saved setting.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case START_TIME_DIALOG_ID:
	        return new TimePickerDialog(
	            this,
	            mStartTimeSetListener,
	            SystemSetting.getInstance().doNotDisturb_startTime_hour,
	            SystemSetting.getInstance().doNotDisturb_startTime_minute,
	            true);
	    case END_TIME_DIALOG_ID:
	        return new TimePickerDialog(
	            this,
	            mEndTimeSetListener,
	            SystemSetting.getInstance().doNotDisturb_endTime_hour,
	            SystemSetting.getInstance().doNotDisturb_endTime_minute,
	            true);
	    }
	    // Any other id gets no managed dialog.
	    return null;
	}
	
	/**
	 * Called before every display of a managed dialog, this resets the picker to the saved time so
	 * a rejected or cancelled pick is not left showing.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	    switch (id) {
	        case START_TIME_DIALOG_ID:
	            ((TimePickerDialog) dialog).updateTime(
	                	SystemSetting.getInstance().doNotDisturb_startTime_hour,
	                	SystemSetting.getInstance().doNotDisturb_startTime_minute);
	            break;
	        case END_TIME_DIALOG_ID:
	            ((TimePickerDialog) dialog).updateTime(
	                	SystemSetting.getInstance().doNotDisturb_endTime_hour,
	                	SystemSetting.getInstance().doNotDisturb_endTime_minute);
	            break;
	    }
	}
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the activity. It handles the picker-show requests posted by the click listener as
	 * well as the success and failure results for the three request kinds.
	 */
	Handler doNotDisturbHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SHOW_START_TIMEPICK:
				showDialog(START_TIME_DIALOG_ID);
				break;
			case SHOW_END_TIMEPICK:
				showDialog(END_TIME_DIALOG_ID);
				break;
			case GlobalConstant.MESSAGE_NOTICE_DONOTDISTURB_SET_SUCCESS:
				hideDialog();
				// SystemSetting is only changed here, after the server confirms; if the switch
				// turned on, the time rows become visible and are filled in.
				SystemSetting.getInstance().setIsSetDoNotDisturb(isChecked);
				setDisturb_set_timeVisibility(isChecked);
				if (isChecked) {
					updateTimeDisplay();
				}
				break;
			case GlobalConstant.MESSAGE_NOTICE_DONOTDISTURB_SET_FAILURE:
				hideDialog();
				// Restores the switch to the state it had before the optimistic flip. isChecked
				// itself stays set to the rejected value until the next request.
				do_not_disturb_set_chb.setChecked(!isChecked);
				AndroidUtil.showShortToast(MessageNoticeDoNotDisturbActivity.this, R.string.set_param_failed);
				break;
			case GlobalConstant.MESSAGE_NOTICE_DONOTDISTURB_SET_STARTTIME_SUCCESS:
				hideDialog();
				// The hour and minute saved by the start listener become the stored start time;
				// the end-time case below does the same for the end.
				SystemSetting.getInstance().setDoNotDisturb_startTime_hour(hourOfDay_Tmp);
				SystemSetting.getInstance().setDoNotDisturb_startTime_minute(minute_Tmp);
				updateStartTimeDisplay();
				break;
			case GlobalConstant.MESSAGE_NOTICE_DONOTDISTURB_SET_STARTTIME_FAILURE:
				hideDialog();
				AndroidUtil.showShortToast(MessageNoticeDoNotDisturbActivity.this, R.string.set_param_failed);
				break;
			case GlobalConstant.MESSAGE_NOTICE_DONOTDISTURB_SET_ENDTIME_SUCCESS:
				hideDialog();
				SystemSetting.getInstance().setDoNotDisturb_endTime_hour(hourOfDay_Tmp);
				SystemSetting.getInstance().setDoNotDisturb_endTime_minute(minute_Tmp);
				updateEndTimeDisplay();
				break;
			case GlobalConstant.MESSAGE_NOTICE_DONOTDISTURB_SET_ENDTIME_FAILURE:
				hideDialog();
				AndroidUtil.showShortToast(MessageNoticeDoNotDisturbActivity.this, R.string.set_param_failed);
				break;
			}
		}
	};

	/**
	 * This no-argument overload is this class's own wait dialog and is separate from
	 * Activity.showDialog(int), which shows the managed time pickers.
	 */
	private void showDialog(){
		if(pd==null){
			pd = AndroidUtil.createCustomeDialog(this,getResources().getString(R.string.please_wait));
		}
		pd.show();
	}
	
	/**
	 * Safe to call when the dialog was never created or is already hidden, so every result case
	 * can call it without checking.
	 */
	private void hideDialog(){
		if(pd!=null&&pd.isShowing()){
			pd.dismiss();
		}
	}
	
}
