/*
 * Keeps the current account's feature permissions as boolean flags in shared preferences and
 * refreshes them from the server. sendRequest sends the stored update time. execute reads a reply
 * with one flag per position, commits each flag through its setter and then saves the new update
 * time for the next request. The static getters fall back to built-in defaults until a reply has
 * stored a value. When the mobile flag ends up false, execute schedules a toast and then an exit
 * from the app.
 */
package com.ixvitro.bossmailQNew.manage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.activity.login.LoginOutModel;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.socket.data.SMessagePrivSelect;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.DateUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.Date;

/**
 * 获取各种权限
 *
 */
public class AuthorityManager {
	
	/**
	 * The preference file is chosen once, when the class is initialized, from the account's
	 * singleName. GlobalData.appContext and currentAccount must therefore be set before any member
	 * is used, and a later account change does not reopen the file.
	 */
	private static SharedPreferences preference = GlobalData.appContext.getSharedPreferences(GlobalConstant.SP_AUTH+GlobalData.currentAccount.singleName, Context.MODE_PRIVATE);
	
	public static final String UPDATE_TIME="update_time";//最后更新时间
	public static final String AUTH_MOBILE="auth_mobile";//移动版
	public static final String AUTH_CREATE_GROUP="create_group";//创建群
	public static final String AUTH_MUL_CHAT="mul_chat";//发起多人会话
	public static final String AUTH_SEND_BROADCAST="send_broadcast";//发送广播
	public static final String AUTH_SEND_FRIEND_CIRCLE="send_friendcircle";//发送同事圈
	public static final String AUTH_AUDIO="audio";//语音权限
	public static final String AUTH_VIDEO="video";//视频权限
	public static final String AUTH_WHITE_BOARD="white_board";//电子白板
	public static final String AUTH_VOTE="vote";//发起投票
	public static final String AUTH_MANAGE_GROUP="manage_group";//群管理权限
	public static final String AUTH_DELETE_CIRCLE="delete_circle";//同事圈删除权限
	public static final String AUTH_BULLETIN_BOARD="bulletin_board";//管理电子公告权限
	public static final String AUTH_MODIFY_INFO="auth_modify_info";//允许用户自己修改资料（包括头像）
	public static final String FRIEND_CIRCLE_ABILITY="friend_circle_ability";//允许用户使用同事圈

	
	/**
	 * Defaults to true when nothing is stored; this key is written only through setCircleAbility,
	 * never by execute.
	 */
	public static boolean getCircleAbility(){
		return preference.getBoolean(FRIEND_CIRCLE_ABILITY, true);	
	}
	
	public static void setCircleAbility(boolean circleAbility)
	{
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(FRIEND_CIRCLE_ABILITY, circleAbility);
		// commit writes synchronously, so a get right after returns the new value, as the logging
		// in execute expects.
		editor.commit();
	}
	
	public static boolean getAuthModifyInfo() {
		return preference.getBoolean(AUTH_MODIFY_INFO, true);
	}
	
	private static void setAuthModifyInfo(boolean authModifyInfo) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(AUTH_MODIFY_INFO, authModifyInfo);
		editor.commit();
	}
	
	/**
	 * Defaults to true, so the app stays usable before the first permission reply has been stored.
	 */
	public static boolean getAuthMobile()
	{
		return preference.getBoolean(AUTH_MOBILE, true);
	}
	
	private static void setAuthMobile(boolean authMobile)
	{
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(AUTH_MOBILE, authMobile);
		editor.commit();
	}
	
	public static boolean getAuthCreateGroup()
	{
		return preference.getBoolean(AUTH_CREATE_GROUP, true);
	}
	
	private static void setAuthCreateGroup(boolean authCreateGroup)
	{
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(AUTH_CREATE_GROUP, authCreateGroup);
		editor.commit();
	}
	
	public static boolean getAuthMulChat()
	{
		return preference.getBoolean(AUTH_MUL_CHAT, true);
	}
	
	private static void setAuthMulChat(boolean authMulChat)
	{
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(AUTH_MUL_CHAT, authMulChat);
		editor.commit();
	}
	
	public static boolean getAuthSendBoadCast()
	{
		return preference.getBoolean(AUTH_SEND_BROADCAST, true);
	}
	
	private static void setAuthSendBoadCast(boolean authSendBoadCast)
	{
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(AUTH_SEND_BROADCAST, authSendBoadCast);
		editor.commit();
	}
	
	public static boolean getAuthSendFriendCircle()
	{
		return preference.getBoolean(AUTH_SEND_FRIEND_CIRCLE, true);
	}
	
	private static void setAuthSendFriendCircle(boolean authSendFriendCircle)
	{
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(AUTH_SEND_FRIEND_CIRCLE, authSendFriendCircle);
		editor.commit();
	}
	
	public static boolean getAuthAudio()
	{
		return preference.getBoolean(AUTH_AUDIO, true);
	}
	
	private static void setAuthAudio(boolean authAudio)
	{
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(AUTH_AUDIO, authAudio);
		editor.commit();
	}
	
	public static boolean getAuthVideo()
	{
		return preference.getBoolean(AUTH_VIDEO, true);
	}
	
	private static void setAuthVideo(boolean authVideo)
	{
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(AUTH_VIDEO, authVideo);
		editor.commit();
	}
	
	/**
	 * Unlike the flags above, the white board, vote, group management, circle delete and bulletin
	 * flags default to false until a reply turns them on.
	 */
	public static boolean getAuthWhiteBoard()
	{
		return preference.getBoolean(AUTH_WHITE_BOARD, false);
	}
	
	private static void setAuthWhiteBoard(boolean authWhiteBoard)
	{
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(AUTH_WHITE_BOARD, authWhiteBoard);
		editor.commit();
	}
	
	public static boolean getAuthVote()
	{
		return preference.getBoolean(AUTH_VOTE, false);
	}
	
	private static void setAuthVote(boolean authVote)
	{
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(AUTH_VOTE, authVote);
		editor.commit();
	}
	
	public static boolean getAuthManageGroup()
	{
		return preference.getBoolean(AUTH_MANAGE_GROUP, false);
	}
	
	private static void setAuthManageGroup(boolean authManageGroup)
	{
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(AUTH_MANAGE_GROUP, authManageGroup);
		editor.commit();
	}
	
	public static boolean getAuthDeleteCircle()
	{
		return preference.getBoolean(AUTH_DELETE_CIRCLE, false);
	}
	
	private static void setAuthDeleteCircle(boolean authDeleteCircle)
	{
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(AUTH_DELETE_CIRCLE, authDeleteCircle);
		editor.commit();
	}

	public static boolean getAuthBulletinBoard() {
		return preference.getBoolean(AUTH_BULLETIN_BOARD, false);
	}

	private static void setAuthBulletinBoard(boolean authBulletinBoard) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(AUTH_BULLETIN_BOARD, authBulletinBoard);
		editor.commit();
	}

	/**
	 * Parser state for the latest reply; both fields are replaced on each execute call.
	 */
	private SMessagePacket smp;
	private DataParser dp;

	/**
	 * After the packet header, the reply holds an update time, a flag count, then one short per
	 * flag in a fixed order starting at position 1. Only a short equal to 1 turns a flag on; 0, 2
	 * or any other value turns it off. Flags beyond the count keep their stored value: a count of
	 * 3 updates only mobile, create group and multi-chat.
	 */
	public void execute(byte[] bytes) throws ConvertDataException {
		System.out.println("收到获取权限消息");
		dp = new DataParser(bytes);
		smp = new SMessagePacket();
		// fromBytes reads the common header from dp first, so the fields below are parsed from
		// where it stops.
		smp.fromBytes(dp);

		long updateTime = dp.parseLong();
		System.out.println("update time = " + updateTime);
		// The update time is in seconds; it is multiplied by 1000 to build a millisecond Date for
		// the log.
		System.out.println(""+DateUtil.formatDate2(new Date(updateTime*1000)));
		// The count arrives as a long and is narrowed to int; a count of 0 or less skips the loop.
		int privCount = (int) dp.parseLong();
		System.out.println("count = "+privCount);
		// Positions above 12 reach the default branch and read nothing from the parser.
		for(int i=1; i<=privCount; i++)
		{
			boolean show = false;
			switch (i) {
				case 1: // 移动版
					short mobil = dp.parseShort();
					show = (mobil == 1 ? true : false);
					setAuthMobile(show);
					System.out.println("移动版权限:"+getAuthMobile());
					break;
				case 2:// 创建群
					short createGroup = dp.parseShort();
					show = (createGroup == 1 ? true : false);
					setAuthCreateGroup(show);
					System.out.println("创建群权限："+getAuthCreateGroup());
					break;
				case 3: // 多人会话
					short mulChat = dp.parseShort();
					show = (mulChat == 1 ? true : false);
					setAuthMulChat(show);
					System.out.println("发起多人会话权限："+getAuthMulChat());
					break;
				case 4: // 群发广播
					short sendBroadcast = dp.parseShort();
					show = (sendBroadcast == 1 ? true : false);
					setAuthSendBoadCast(show);
					System.out.println("发送广播权限："+getAuthSendBoadCast());
					break;
				case 5: // 同事圈
					short sendFriendcircle = dp.parseShort();
					show = (sendFriendcircle == 1 ? true : false);
					setAuthSendFriendCircle(show);
					System.out.println("发送同事圈权限："+getAuthSendFriendCircle());
					break;
				case 6: // 语音
					short audio = dp.parseShort();
					show = (audio == 1 ? true : false);
					setAuthAudio(show);
					System.out.println("语音权限："+getAuthAudio());
					break;
				case 7: // 视频
					short video = dp.parseShort();
					show = (video == 1 ? true : false);
					setAuthVideo(show);
					System.out.println("视频权限："+getAuthVideo());
					break;
				case 8: // 电子白板
					short whiteboard = dp.parseShort();
					show = (whiteboard == 1 ? true : false);
					setAuthWhiteBoard(show);
					System.out.println("电子白板权限："+getAuthWhiteBoard());
					break;
				case 9: // 投票
					short vote = dp.parseShort();
					show = (vote == 1 ? true : false);
					setAuthVote(show);
					System.out.println("发起投票权限："+getAuthVote());
					break;
				case 10: // 群管理
					short manageGroup = dp.parseShort();
					show = (manageGroup == 1 ? true : false);
					setAuthManageGroup(show);
					System.out.println("群管理权限："+getAuthManageGroup());
					break;
				case 11: // 同事圈删除
					short deleteCircle = dp.parseShort();
					show = (deleteCircle == 1 ? true : false);
					setAuthDeleteCircle(show);
					System.out.println("同事圈删除权限："+getAuthDeleteCircle());
					break;
				case 12: // 电子公告
					short bulletinBoard = dp.parseShort();
					show = (bulletinBoard == 1 ? true : false);
					setAuthBulletinBoard(show);
					System.out.println("管理电子公告权限："+getAuthBulletinBoard());
					break;
				default:
					break;
			}
		}

		// If a parse step throws before this point, flags that were already committed stay, but
		// the update time is not advanced.
		setAuthUpdateTime(updateTime);

		// 若无移动版权限，程序退出
		if(!getAuthMobile())
		{
			System.out.println("无移动版权限，退出应用");
			// A separate thread waits for MainActivity.instance, polling every 200 ms, so execute
			// returns without blocking while the activity is still null.
			Thread t = new Thread() {
				@Override
				public void run() {
					while(MainActivity.instance==null)
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					MainActivity.instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AndroidUtil.showShortToast_All(MainActivity.instance, GlobalData.appContext.getString(R.string.no_auth_mobile));

							// The exit runs on the activity's handler 2000 ms after the toast is
							// queued, so the message is visible before the app closes.
							MainActivity.instance.getHandler().postDelayed(new Runnable(){

								@Override
								public void run() {
									LoginOutModel.exitAndStopServiceWithoutTip(MainActivity.instance);
								}
								
							}, 2000);
						}
					});
				}
			};
			t.start();
		}
	}

    public void sendRequest() throws IOException {
    	System.out.println("发送获取权限消息");
        // Sends the stored update time through the QServer send queue; that time is 0 before any
        // reply has been saved.
        SMessagePrivSelect sms =  new SMessagePrivSelect(getAuthUpdateTime());
        BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(sms);
    }
    
    /**
     * 获取更新的时间戳
     */
    public static long getAuthUpdateTime()
    {
    	return preference.getLong(UPDATE_TIME, 0);
    }
    
    public static void setAuthUpdateTime(long time)
    {
    	// Called by execute after each reply; the saved value is what sendRequest sends next.
    	SharedPreferences.Editor editor = preference.edit();
		editor.putLong(UPDATE_TIME, time);
		editor.commit();
    }
}
