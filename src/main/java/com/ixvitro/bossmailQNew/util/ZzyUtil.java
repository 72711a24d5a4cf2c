/*
 * Gathers static helpers used across the app: Base64 string conversion, foreground and lock-screen
 * checks, choosing storage paths between external and internal storage, dialog builders, network
 * and server reachability checks that may show toasts, do-not-disturb evaluation for incoming
 * chats, and chat background lookup. The helpers keep no mutable state of their own; they read and
 * write global state in GlobalData, SystemSetting, the person and group caches and the database
 * helpers. Most need a Context; some fall back to GlobalData.globalContext when it is null or not
 * passed.
 */
package com.ixvitro.bossmailQNew.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.CursorLoader;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.PersonInfoActivity;
import com.ixvitro.bossmailQNew.custom.ZzyProgressDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.ChatBgData;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.ChatBgDB;
import com.ixvitro.bossmailQNew.database.CustomGroupDB;
import com.ixvitro.bossmailQNew.database.DatabaseHelper;
import com.ixvitro.bossmailQNew.feedDatabase.FeedDatabaseHelper;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.qroute.ServiceMode;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.kobjects.base64.Base64;

public class ZzyUtil {
	private static final Logger logger = Logger.getLogger("");
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes; ToastForSdcardSpaceEnough requires strictly more free
	 * external space than this.
	 */
	public static final int MIN_SDCARD_AVAILABLE_SIZE = 5 * 1024 * 1024;
	public static String decodeFun(String content) {
		// The decoded bytes are turned into a String with the platform default charset.
		return new String(Base64.decode(content));
	}

	public static String encodeFun(byte[] bs) {
		return Base64.encode(bs);
	}

	/**
	 * 判断客户端是否运行在顶端
	 * 
	 * @param context
	 * @return
	 */
	
	public static boolean isClientRunTop(Context context) {
		// The cheap checks come first: the lock screen and the back-pressed flag return false
		// without querying tasks.
		if (isInKeyguardRestrictedInputMode(context)) {
			return false;
		}
		if(GlobalData.isBackPressed){
			return false;
		}
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<android.app.ActivityManager.RunningTaskInfo> listTasks = am
				.getRunningTasks(20);
		// Only the topmost of up to 20 running tasks is examined, and the result is true only when
		// its top activity belongs to this app's package.
		if (listTasks != null && listTasks.size() > 0) {
			ComponentName cn = listTasks.get(0).topActivity;
			if (cn != null) {
				if ("com.ixvitro.bossmailQNew".equals(cn.getPackageName().trim())) {
					return true;
				}
			}
		}

		return false;

	}
	public static String getBaseActivity(Context cxt) {
		ActivityManager am = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<android.app.ActivityManager.RunningTaskInfo> listTasks = am
				.getRunningTasks(20);
		// Returns the class name of the base activity in the most recent task, or an empty string
		// when the task list is null or empty.
		if (listTasks != null && listTasks.size() > 0) {
			ComponentName cn = listTasks.get(0).baseActivity;
			return cn.getClassName();
		}
		return "";
	}

	/**
	 * 返回true，代表处于锁屏状态
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static boolean isInKeyguardRestrictedInputMode(Context context) {
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);

		if (km.inKeyguardRestrictedInputMode()) {
			return true;
		}

		return false;
	}

	public static String getPath_Space(Context context) {
		// Prefers external storage when it exists and reports more than zero free space, creating
		// the BossMailQ folder if absent; otherwise it falls back to internal storage, which
		// returns null when space is short, so callers must handle null.
		if(getExternalPath() != null && FileUtil.getExternalStorageSize() > 0){
			File bossFile = new File(getExternalPath() + "/BossMailQ");
			if(!bossFile.exists()){
				bossFile.mkdirs();
			}
			return getExternalPath() +"/BossMailQ";
		}
		return getInternalPath_Space(context);
	}

	public static String getPath_NoSpace(Context context) {
		// Unlike getPath_Space, this neither checks free space nor creates the folder.
		if(getExternalPath() != null){
			return getExternalPath() +"/BossMailQ";
		}
		return getInternalPath_NoSpace(context);
	}
	
	
	public static String getExternalPath(){
		return FileUtil.getExternalStorageDirectory() == null ? null : FileUtil.getExternalStorageDirectory().getPath();

	}
	
	public static String getInternalPath_Space(Context context){
		// 1<<20 is 1,048,576 bytes, and the free space is measured on the parent of the files
		// directory.
		if(FileUtil.getInternalStorageSizeByPath(context.getFilesDir().getParent())<1<<20){
			return null;
		}
		return context.getFilesDir().getPath();
	}
	
	public static String getInternalPath_NoSpace(Context context){
		return context.getFilesDir().getPath();
	}
	
	/**
	 * This is a very simplified way to get the stack trace of this
	 * Throwable.
	 * 
	 * @param throwable the Throwable to log.
	 * @return string of the stack trace
	 */
	public static String dumpThrowable(Throwable throwable) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The trace is printed into an in-memory StringWriter, so the result holds the text
		// printStackTrace would write to stderr.
		throwable.printStackTrace(pw);

		return sw.toString();
	}

	/**
	 * 按照固定字体顺序排序
	 * @param string0
	 * @param string1
	 * @return  返回-1，则第一个参数在第二个参数之前；
	 */
	public static int compareFixedString(String string0, String string1) {
		// Orders two strings with a Chinese-locale Collator by sorting a two-element array and
		// checking which one lands first: -1 if string0 comes first, 1 otherwise, 0 only when
		// equals is true. The object sort is stable, so two unequal strings the collator ranks
		// equal keep their order and give -1; a null string0 throws.
		if (string0.equals(string1)) {
			return 0;
		}
		Collator compare = Collator.getInstance(Locale.CHINA);
		String[] strs = new String[] { string0, string1 };
		Arrays.sort(strs, compare);
		int idx = 0;
		if (!string0.equals(strs[idx])) {
			idx = 1;
		}
		return idx == 0 ? -1 : 1;
	}

	public static void backToHome(Context context) {
		Intent home = new Intent(Intent.ACTION_MAIN);
		// FLAG_ACTIVITY_NEW_TASK lets this launch the home screen even from a non-Activity
		// context.
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		home.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(home);
	}


	// 创建AlertDialog.Builder
	public static AlertDialog.Builder createADBuilder(Context context,
			int titleResId, int messageResId) {
		// These builders set only title and message; buttons and show are left to the caller.
		return new AlertDialog.Builder(context).setTitle(titleResId)
				.setMessage(messageResId);
	}

	// 创建AlertDialog.Builder
	public static AlertDialog.Builder createADBuilder(Context context,
			String title, int messageResId) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(
				messageResId);
	}
	public static AlertDialog.Builder createADBuilder(Context context,
			String title, String message) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(
				message);
	}

	// 获取大转轮等待的progressDialog
	public static ZzyProgressDialog getProcessDialog(Context context,
			String message, boolean cancel) {
		// The dialog is returned without being shown.
		ZzyProgressDialog progressDialog = new ZzyProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancel);
		return progressDialog;
	}
	
	public static void closeDatabase() {
		logger.info("close database,..");
		DatabaseHelper dbh = DatabaseHelper.getDatabaseHelper();
		// Each helper is closed only if it has been created; a null helper is skipped.
		if(dbh != null){
			dbh.close();
		}
		FeedDatabaseHelper feedDBH = FeedDatabaseHelper.getFeedDatabaseHelper();
		if(feedDBH != null){
			feedDBH.close();
		}
	}
	
	public static boolean isWifi(Context context){
		return NetUtil.isWifi(context);
	}

	/**
	 * 判断当前系统网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isSystemNetAvailable(Context context){
		// With a null context it falls back to GlobalData.globalContext and, if that is also null,
		// returns true, so the network counts as available when it cannot be checked.
		if(context == null){
			if(GlobalData.globalContext != null){
				context = GlobalData.globalContext;
			}else{
				return true;
			}
		}
		ConnectivityManager connManager = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// The network counts only when one is active, available and connected.
		if (info == null || !info.isAvailable() || !info.isConnected()) {
			return false;
		}
		return true;
	}
	
	public static String getVersion(Context context)
	{
	    try {
	        PackageManager manager = context.getPackageManager();
	        PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0x00004000);
	        return info.versionName;
	        
	    } catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	    	logger.error(dumpThrowable(e));
	        return "";
	    }
	  }

	/**
	 * 获取系统锁屏的时间值
	 * @param context
	 * @return
	 */
	public static int getSCREEN_OFF_TIMEOUT(Context context){
		// 获取系统设置的休眠时长,获取失败时为0
		int scrOff = 0;
		try {
			// The stored value is the screen timeout in milliseconds.
			scrOff = android.provider.Settings.System.getInt(context.getContentResolver(),android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return scrOff;
	}
	
	/**
	 * 设置系统锁屏的时间值
	 * @param context
	 */
	public static void setSCREEN_OFF_TIMEOUT(Context context,int screenOffTime){
		// Writes the raw value in the same units getSCREEN_OFF_TIMEOUT returns; on newer Android
		// this needs permission to modify system settings.
		android.provider.Settings.System.putInt(context.getContentResolver(),
				android.provider.Settings.System.SCREEN_OFF_TIMEOUT, screenOffTime);
	}
	
	public static void printMessage(Object msg){
		// Output goes to stdout only while GlobalData.isDebug is set.
		if(GlobalData.isDebug){
			System.out.println(msg);
		}
	}
    
    /**
     * Case-insensitive indexOf starting at index: each start position is tried in turn and the
     * first where s2 matches ignoring case is returned, else -1. Example: ("Hello", "LL", 0)
     * returns 2.
     */
    public static int ignoreIndexOf(String s1, String s2, int index) {
		if (s1 == null || s2 == null) {
			throw new NullPointerException("输入的参数为空");
		}
		// An empty s2 with index at or past the end returns s1.length(); with a smaller index the
		// loop returns index itself, since an empty region always matches.
		if (index >= s1.length()) {
			if (s2.equals(""))
				return s1.length();
	
		}
		boolean ignoreCase = true;
		for (int i = index; i < s1.length(); i++) {
			if (s1.regionMatches(ignoreCase, i, s2, 0, s2.length())) {
				return i;
			}
		}
		return -1;
	}
    /**
     * @param ip
     * @return
     * 转换ip地址
     */
    public static String iplongToIp(long ip) {
        int[] b = new int[4]; 
        b[0] = (int)((ip >> 24) & 0xff); 
        b[1] = (int)((ip >> 16) & 0xff); 
        b[2] = (int)((ip >> 8 ) & 0xff); 
        b[3] = (int)(ip & 0xff);   
        return Integer.toString(b[0]) + "." + Integer.toString(b[1]) + "." + Integer.toString(b[2]) + "." +Integer.toString(b[3]);
    }
    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 100 px at density
        // 3.0 is 33.33 + 0.5 → 33.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dipValue) {
    	// 获取屏幕密度
    	final float scale = context.getResources().getDisplayMetrics().density;   
        // Same rounding as px2dip: 11 dp at density 1.5 is 16.5 + 0.5 → 17.
        return (int) (dipValue * scale + 0.5f);
    }
    /**
     * 检查系统网络和服务器连接状态
     * 
     * @param context 
     * @param toast 是否弹出吐司
     * @return true 没有断开\连接服务器
     */
    public static boolean ToastForNetState(Context context, boolean toast) {
    	
    	// Returns false if there is no system network; otherwise it returns false when
    	// IS_ACCOUNT_ONLINE is anything but 0. The optional toast shows which case applied.
    	if(!isSystemNetAvailable(context)){
			if(toast) AndroidUtil.showShortToast(context, R.string.fail_to_connect);
			return false;
		}
		
		if(GlobalData.IS_ACCOUNT_ONLINE != 0){
			if(toast) AndroidUtil.showShortToast(context, R.string.offline_login_cue);
			return false;
			
		}
    	
        return true;
    }
    
    /**
     * 检查系统网络和AppServer连接状态
     * @param context
     * @param toast 是否弹出Toast
     * @return
     */
    public static boolean ToastForFeedNetState(Context context, boolean toast){
    	if(!isSystemNetAvailable(context)){
			if(toast) AndroidUtil.showShortToast(context, R.string.fail_to_connect);
			return false;
		}
		
		// Server reachability here comes from the AppServer send queue's connection state, not the
		// account flag that ToastForNetState uses.
		if(!BQQueueManager.getInstance().getSendMessageList("AppServer").isConnected()){
			if(toast) AndroidUtil.showShortToast(context, R.string.offline_login_cue);
			return false;
		}
    	
        return true;
    }
    
    /**
     * true代表校验通过没有静音或者没有消息免打扰。
     * @param receiverType
     * @param rid
     * @return
     */
    public static boolean doNotDisturb(short receiverType, long rid) {
		boolean judge = true;  //true代表校验通过，代表要弹通知
		// Type 1 checks the person's forbidden flag and type 5 the group's; other types skip this
		// step, and a person or group not in the cache does not block the notification.
		if(receiverType == 1){
			Person person = PersonCache.getPersonById(rid);
			if((person != null && person.isforbidden)){
				judge = false;
			}
		}else if(receiverType == 5){
			Group group = GroupCache.getInstance().findGroupById(rid);
			if(group != null && group.isforbidden){
				judge = false;
			}
		}
		
		// Quiet hours apply only when both isProgramStop and isSetDoNotDisturb are set, and the
		// times are compared as strings, so the current time and the built HH:mm bounds must share
		// the same fixed-width format.
		if(judge && SystemSetting.getInstance().isProgramStop && SystemSetting.getInstance().isSetDoNotDisturb){
			//当前时间
			String currentTimeStr = DateUtil.DateToString2(new Date());
			//设置的开始时间
			String startTimeStr = DateUtil.convertTimeToStr(SystemSetting.getInstance().doNotDisturb_startTime_hour)+":"+DateUtil.convertTimeToStr(SystemSetting.getInstance().doNotDisturb_startTime_minute);
			//设置的结束时间
			String endTimeStr = DateUtil.convertTimeToStr(SystemSetting.getInstance().doNotDisturb_endTime_hour)+":"+DateUtil.convertTimeToStr(SystemSetting.getInstance().doNotDisturb_endTime_minute);
			// If start ≤ end the window lies within one day with both bounds inclusive; otherwise
			// it wraps past midnight, e.g. 22:00–07:00 covers 23:30 and 06:15 but not 12:00.
			if(startTimeStr.compareTo(endTimeStr)<=0){
				if(currentTimeStr.compareTo(startTimeStr)>=0 && currentTimeStr.compareTo(endTimeStr)<=0){
					//在设置范围之中，就要静音和没有通知
					judge = false;
				}
			}else{
				if(currentTimeStr.compareTo(startTimeStr)>=0 || currentTimeStr.compareTo(endTimeStr)<=0){
					//在设置范围之中，就要静音和没有通知
					judge = false;
				}
			}
		}
		return judge;
	}
    
    /**
     * SD卡剩余空间是否足够
     * 
     * 
     * @param isToast
     * @return
     */
    public static boolean ToastForSdcardSpaceEnough(boolean isToast){
    	if(FileUtil.getExternalStorageSize() > MIN_SDCARD_AVAILABLE_SIZE){
    		return true;
    	}
    	if(isToast){
    		AndroidUtil.showShortToastNotUi(R.string.sdcard_is_full);
    	}
    	return false;
    }
    
    /** 
     * 检查packageName应用包有没有安装 
     * @param packageName 
     * @param context 
     * @return 
     */  
	public static boolean isPackageExist(String packageName,Context context)
	{
		PackageInfo pi = null;
		try 
		{
			// A NameNotFoundException leaves pi null, so a missing package prints the trace and
			// returns false.
			pi = context.getPackageManager().getPackageInfo(packageName, 0);  
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		return pi != null;
	}  
	
	/** 
	 * 判断service服务是否在运行中
	 * @param context 
	 * @param serviceName
	 * @return 
	 */  
	public static boolean isServiceRunning(Context context ,String serviceName){  
		// Checks up to 30 running services and compares class names exactly, so serviceName must
		// be the fully qualified name.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        
        //通过遍历完所有的服务，以服务的类名进行判断
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(30);  
        if(services.size() <= 0)return false;   
        boolean isWork = false;
        for (int i = 0; i < services.size(); i++) {      
            if (services.get(i).service.getClassName().equals(serviceName)) {  
                isWork = true;  
                break;  
            }  
        }  
        return isWork;  
    } 
	
	/**
	 * 合并两个集合,并排序,最后返回前limit个说有的id
	 * 
	 * @param oldList
	 * @param nowList
	 * @param limit
	 * @return
	 */
	public static List<Long> getDownloadList(List<Long> oldList, List<Long> nowList, int limit){
		// Treats both lists as sorted in descending order and merges nowList into oldList in
		// place, collecting the new ids that land in the top limit positions. Example: old
		// [9,7,5], now [8,6,4], limit 4: 8 goes in before 7, 6 before 5, giving [8,6] since the
		// merged top four are 9,8,7,6.
		List<Long> downloadList = new ArrayList<Long>();
		int oldListSize = oldList.size(), nowListSize = nowList.size();
		
		// 两个集合的大小加起来还未达到limit
		if(oldListSize + nowListSize < limit || oldList.size() < 1){
			// Returns the caller's nowList itself, not a copy, when the combined sizes are below
			// limit or oldList is empty.
			return nowList;
		}
		
		for(int i = 0, j = 0; i < limit && (i <= oldList.size() - 1 || j <= nowListSize - 1); i++){
			while(j <= nowListSize - 1){
				// A new id is inserted at i when the old list is exhausted or the old id there is
				// smaller; i then advances past the inserted id so the positions stay in step with
				// the growing oldList.
				if(i >= oldList.size() || oldList.get(i) < nowList.get(j)){
					oldList.add(i, nowList.get(j));
					i++;
					downloadList.add(nowList.get(j));
					if(i >= limit){
						return downloadList;
					}
					j++;
				}else{
					break;
				}
			}
			
			if(i>= limit){
				return downloadList;
			}
		}
		
		return downloadList;
	}
	
	/**
	 * 根据URI获得相对应文件的真实路径
	 * 
	 * @param contentUri
	 * @return
	 */
	@SuppressLint("NewApi")
	public static String getRealPathFromURI(Uri contentUri) { 
		String[] proj = { MediaStore.Images.Media.DATA };
		// loadInBackground is called directly, so the query runs on the calling thread using the
		// global context.
		CursorLoader loader = new CursorLoader(GlobalData.globalContext, contentUri, proj, null, null, null);  
		Cursor cursor = loader.loadInBackground();
		if(cursor==null){
			return null;
		}
		// Returns null when there is no cursor or no row; the finally block closes the cursor on
		// every path, including when the DATA column is missing and the lookup throws.
		try {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if(!cursor.moveToFirst()){
				return null;
			}
			return cursor.getString(column_index);
		} finally {
			cursor.close();
		}
	  }
	
	public static String getPhpInterfaceUrl(String mailAddr){
		// Auto-register mode takes priority over serverType; serverType 1 prefixes "bim." and 2
		// prefixes "mail." to mailAddr, and any other value gives an empty string.
		if(ServiceMode.getInstance().IS_MODE_AUTO_REGISTER()){
			return "bqapi.service.example";  
		}else if(GlobalData.serverType == 1){
			return "bim." + mailAddr;
		}else if(GlobalData.serverType == 2){
			return "mail."+mailAddr;
		}
		return "";
	}
	
	/**
	  * 分割长整形字符串，并放到List里面
	  */
	public static List<Long> splitStringToLong(String forMessage){
		List<Long> ids = new ArrayList<Long>();
		// Tokens that fail to parse are dropped, so "12,ab,,34" gives [12, 34]; tokens with spaces
		// such as " 5" are dropped too.
		String[] forMessages = forMessage.split(",");
		 for(String buddy : forMessages){
			try {
				ids.add(Long.parseLong(buddy));
			}catch (Exception e) {
				
			}
		 }
		return ids;
	}
	
	/**
	 * type:是  0代表被禁言了。   1代表被激活了。
	 */
	public static void showTipMessage(int type, String name, Context context){
		String message = null;
		// Any type other than 0 builds the message from two resource strings with the name and a
		// comma between them.
		if(type == 0){
			message = context.getResources().getString(R.string.chat_forbin);
		}else{
			message = context.getResources().getString(R.string.chat_to_forbiddenperson_1) + name +","+ context.getResources().getString(R.string.chat_to_forbiddenperson_2);
		}
		AndroidUtil.showShortToast(context, message);
	}
	
	public static void toPersonInfo(Context context, long personId, int type){
		Intent personInfoIntent = new Intent();
		personInfoIntent.setClass(context, PersonInfoActivity.class);
		// The extras are stored under the keys personId and type.
		personInfoIntent.putExtra("personId", personId);
		personInfoIntent.putExtra("type", type);
		context.startActivity(personInfoIntent);
	}
	
	/**
	 * 得到聊天背景地址,chatId(分组Id 或者 昵称Id)
	 */
	public static String getChatBgPath(short type, long groupId, long chatId){
		ChatBgDB chatBgDB = new ChatBgDB();
		CustomGroupDB customGroupDB = new CustomGroupDB();
		ChatBgData chatBgData = null;
		// Types 1 and 5 match by groupId and type; for other types a custom group found by chatId
		// is looked up by its sId, otherwise the lookup uses groupId and chatId. Any exception is
		// printed and leaves chatBgData null.
		try {
			chatBgDB.beginTransaction();
			if(type == 1 || type == 5){//表示是个人或组聊天
				chatBgData = chatBgDB.findSingleChatByCreateId(groupId, type);
			}else{
				CustomGroup customGroup = customGroupDB.findCustomSidByChatId(chatId);
				if(customGroup == null){//表示是内部群聊
					chatBgData = chatBgDB.findMuliChatByCreateId(groupId, chatId, type);
				}else{//表示群发单聊
					chatBgData = chatBgDB.findCustomChatByGid(customGroup.sId, type);
				}
			}
			chatBgDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			chatBgDB.endTransaction();
		}
		// A missing, null or empty stored path falls back to the global background path from
		// SystemSetting.
		if(chatBgData != null && chatBgData.chatBg != null && !chatBgData.chatBg.equals("")){
			return chatBgData.chatBg;
		}
		return SystemSetting.getInstance().getChatBgPath();
	}
}
