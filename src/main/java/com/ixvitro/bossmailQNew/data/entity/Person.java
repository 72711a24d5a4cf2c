/*
 * Models one contact: identity and profile fields, department or domain membership, PC and mobile
 * online states, head picture data, and selection flags. The selection methods flip isCheck or
 * isEnable and push a +1 or -1 delta into department or domain counters and into the custom group
 * and group caches, which keeps the parent totals in step. The head picture methods choose between
 * a downloaded custom file (headPic "10000") and bundled asset pictures. They ask for a download
 * when headPicSearchTime is newer than headPicUpdateTime, and they cache composed bitmaps under
 * keys from getHeadBitmapKey. The chat and VoIP entry points run isAllowSend first. Equality uses
 * personId alone.
 */
package com.ixvitro.bossmailQNew.data.entity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChatRecordListActivity;
import com.ixvitro.bossmailQNew.activity.voip.CallVoipActivity;
import com.ixvitro.bossmailQNew.activity.voip.CallVoipVideoActivity;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunication;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunicator;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipNotifications;
import com.ixvitro.bossmailQNew.activity.voip.widgets.VoipDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.cache.DomainGroupCache;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.cache.PersonHeadPicDownCache;
import com.ixvitro.bossmailQNew.data.cache.SeperatedInfoCache;
import com.ixvitro.bossmailQNew.manage.SelftDefinePicManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.FileUtil;
import com.ixvitro.bossmailQNew.util.NetUtil;
import com.ixvitro.bossmailQNew.util.PersonHeadPicUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class Person implements Serializable
{
	
	private static final long serialVersionUID = 3694276485349878945L;

	/**
	 * The PERSON_* codes are the raw pcState and mobileState values, while the STATE_* codes are
	 * the combined result of getState.
	 */
	public static final int PERSON_OFFLINE = 0;//离线
	
	public static final int PERSON_ONLINE = 2;
	
	public static final int STATE_PC_ONLINE = 1;
	
	public static final int STATE_PC_LEFT = 3;
	
	public static final int STATE_MOBILE_ONLINE = 2;
	
	public static final int STATE_MOBILE_LEFT = 4;
	
	public static final int STATE_OFFLINE = 5;
	
	/**
	 * Target width in pixels when a custom head picture is decoded from storage.
	 */
	private static final  int  HEAD_PIC_WIDTH = 60;

	public long personId;
	
	public String account;

	public String domainName = "";

	public String name;
	
	public String remark;
	
	public String headPic;
	
	public long updateTime;
	
	public long deptId;
	
	/**
	 * When true, check and enable changes are ignored, no head picture download is requested, and
	 * getChatIntent only opens past records; initUnExistPerson sets it.
	 */
	public boolean type;
	
	/**
	 * The stored custom picture is used only while headPicUpdateTime is at least
	 * headPicSearchTime; a newer search time triggers a download request instead.
	 */
	public long headPicUpdateTime;
	
	public long headPicSearchTime;
	
	public long groupid;
	
	public boolean isfriend;
	
	public String pinyin;
	
	public boolean isforbidden;
	
	public boolean isfeedforbidden;
	
	public String mobile;
	
	public String tel;
	
	public long friend_updatetime;
	
	public String bindEmail;
	
	public String bindMobile;

	public String alias = ""; //编号
	
	public boolean isEnable = true;
	
	public boolean isSafeDeptShow = false;
	
	/**
	 * Each holds 0 offline, 1 left or 2 online, as read by getState, getCompareState and isOnline.
	 */
	public short mobileState;
	
	public short pcState;
	
	public boolean isCheck;
	
	
	/**
	 * Hashes personId alone, which matches equals, so hash collections keep one entry per id.
	 */
	@Override
	public int hashCode() {
		return new Long(personId).hashCode();
	}


	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (!(o instanceof Person))
			return false;
		if (o == this) // 如果是同一个对象返回true，提高效率
		{
			return true;
		}
		Person o2 = (Person) o;
		if (o2.personId == personId) {
			return true;
		}
		return false;
	}
	
	/**
	 * Fills a placeholder for an id that has no data: for id 42 the name and pinyin become "42",
	 * headPic becomes "0", and the text fields become empty.
	 */
	public void initUnExistPerson(long id)
	{
		this.personId = id;
		this.headPic="0";
		this.type = true;
		this.name = personId+"";
		this.domainName = "";
		this.account = "";
		this.remark = "";
		this.pinyin = name;
		this.tel = "";
		this.mobile = "";
	}

	/**
	 * True when domainName is found in DomainGroupCache.
	 */
	public boolean isIntDomainPerson()
	{
		return DomainGroupCache.getDomainByName(this.domainName) != null;
	}
	
	/**
	 * Returns the change in the checked count: +1 when checked, -1 when unchecked, and 0 when the
	 * person is disabled, the flag does not change, or type is true. The type check comes before
	 * the flag is written, so such persons stay unchanged. The given custom group and group ids
	 * are skipped when their counts are updated.
	 */
	public int setCheckByCustomGroup(boolean isCheck,long customGroupId,long groupId)
	{
		if (isEnable && isCheck != this.isCheck)
		{
			if (type)
			{
				return 0;
			}
			this.isCheck = isCheck;
			int addCount = 0;
			if (isCheck)
			{
				addCount = 1;
			}else
			{
				addCount = -1;
			}
			// A deptId of 0 means the person sits directly under the domain, so the domain counter
			// receives the delta instead of a department.
			if (deptId != 0)
			{
				Department dept =  DepartmentCache.getDeptById(deptId);
				if (dept !=  null)
				{
					dept.addParentChechCount(addCount);
				}
			}else
			{
				Domain domain = DomainGroupCache.getDomainByName(domainName);
				if (domain != null)
				{
					domain.addParentChechCount(addCount);
				}
			}
			CustomGroupCache.getInstance().addCustomGroupCountByPersonIdExceptCgId(this.personId,isCheck,customGroupId);
			if (GlobalData.IS_NEED_GROUP_CHECK)
			{
				GroupCache.getInstance().addGroupCountByPersonIdExceptCgId(this.personId,isCheck,groupId);
			}
			return addCount;
		}
		return 0;
	}
	
	/**
	 * Unlike the other setters, this one does not check type, leaves department, domain and group
	 * counters alone, and updates only the custom group counts; the caller receives the +1, -1 or
	 * 0 delta.
	 */
	public int setCheckByDept(boolean isCheck)
	{
		if (isEnable && isCheck != this.isCheck)
		{
			this.isCheck = isCheck;
			int addCount = 0;
			if (isCheck)
			{
				addCount = 1;
			}else
			{
				addCount = -1;
			}
			CustomGroupCache.getInstance().addCustomGroupCountByPersonId(this.personId,isCheck);
			return addCount;
		}
		return 0;
	}
	
	/**
	 * Changes the flag alone and touches no cache or counter.
	 */
	public void setOnlySelfCheck(boolean isCheck)
	{
		this.isCheck = isCheck;
	}
	
	/**
	 * Custom group and group counts change before the deptId check, so a person with deptId -1
	 * still updates those caches but no department or domain counter.
	 */
	public void setCheck(boolean isCheck)
	{
		if (isCheck != this.isCheck && !type && isEnable)
		{
			this.isCheck = isCheck;
			CustomGroupCache.getInstance().addCustomGroupCountByPersonId(this.personId,isCheck);
			if (GlobalData.IS_NEED_GROUP_CHECK)
			{
				GroupCache.getInstance().addGroupCountByPersonId(this.personId,isCheck);
			}
			int addCount = 0;
			if (isCheck)
			{
				addCount = 1;
			}else
			{
				addCount = -1;
			}
			if (deptId ==  -1)
			{
				return;
			}
			
			// The department or domain count changes only for persons shown as friends; see
			// isFriendShow.
			if (isSafeDeptShow || isfriend)
			{
				if (deptId != 0)
				{
					Department dept = DepartmentCache.getDeptById(deptId);
					if (dept != null)
					{
						dept.addParentChechCount(addCount);
					}
				}else
				{
					Domain domain = DomainGroupCache.getDomainByName(domainName);
					if (domain != null)
					{
						domain.addParentChechCount(addCount);
					}
				}
			}
		}
	}
	
	/**
	 * The delta is inverted because it feeds an unEnable count: enabling gives -1 and disabling
	 * gives +1. A deptId of 0 or -1 sends the delta to the domain.
	 */
	public void setEnable(boolean isEx)
	{
		if (isEx != this.isEnable && !type)
		{
			this.isEnable = isEx;
			CustomGroupCache.getInstance().addCustomGroupEnableCountByPersonId(this.personId,isEx);
			if (GlobalData.IS_NEED_GROUP_CHECK)
			{
				GroupCache.getInstance().addGroupEnableCountByPersonId(this.personId,isEx);
			}
			int addCount = 0;
			if (isEx)
			{
				addCount = -1;
			}else
			{
				addCount = 1;
			}
			if (deptId != 0 && deptId != -1L)
			{
				Department dept =DepartmentCache.getDeptById(deptId);
				if (dept != null)
				{
					dept.addParentUnEnableCount(addCount);
				}
			}else
			{
				Domain domain = DomainGroupCache.getDomainByName(domainName);
				if (domain != null)
					domain.addParentUnEnableCount(addCount);
			}
			
		}
	}
	
	/** pcState/mobileState: 0 离线, 1 离开, 2 在线 */
	public int getState()
	{
		// PC state wins over mobile state: with pcState 1 and mobileState 2 the result is
		// STATE_PC_LEFT (3), even though mobile is online.
		if (pcState == Person.PERSON_ONLINE)
		{
			return Person.STATE_PC_ONLINE;
		}else if (pcState == 1)
		{
			return Person.STATE_PC_LEFT;
		}else if (mobileState == Person.PERSON_ONLINE)
		{
			return Person.STATE_MOBILE_ONLINE;
		}else if (mobileState == 1)
		{
			return Person.STATE_MOBILE_LEFT;
		}else
		{
			return Person.STATE_OFFLINE;
		}
	}
	
	/**
	 * Appends a non-empty remark in parentheses, for example name "Li" with remark "sales" gives
	 * "Li(sales)"; a null or empty remark returns the name alone.
	 */
	public String getShowRemark()
	{
		if (this.remark != null && this.remark.length() > 0)
		{
			return name + "(" + remark + ")";
		}
		return name;
	}
	
	
	/**
	 * Returns the higher of the two raw states, for example pcState 1 and mobileState 2 gives 2.
	 */
	public int getCompareState()
	{
		if (pcState <= mobileState )
		{
			return mobileState;
		}
		return pcState;
	}
	
	/**
	 * A state of 1 (left) counts as online, because only 0 is treated as offline.
	 */
	public boolean isOnline()
	{
		return pcState != Person.PERSON_OFFLINE || mobileState != Person.PERSON_OFFLINE;
	}
	
	/**
	 * Sends at most one download request per person: this needs GlobalData.IS_ACCOUNT_ONLINE at 0,
	 * a search time newer than the update time, type false, Wi-Fi or the isGetHeadPic setting, and
	 * the id not already in PersonHeadPicDownCache, which it is then added to.
	 */
	private void checkDownloadPic()
	{
		if (GlobalData.IS_ACCOUNT_ONLINE == 0)
		{
			if (headPicUpdateTime < headPicSearchTime && !type)
			{
				if (!PersonHeadPicDownCache.isInPersonIds(personId))
				{
					if (NetUtil.isWifi(GlobalData.globalContext) || SystemSetting.getInstance().isGetHeadPic)
					{
						//发请求
						SelftDefinePicManager sdpm = new SelftDefinePicManager(personId,domainName);
						sdpm.sendDownPicRequest();
						PersonHeadPicDownCache.addPersonId(personId);
					}
				}
			}
		}
	}

	
	public Bitmap getHeadPic(Context context)
	{
		Bitmap bitmap = null;
		// headPic must be null, empty or numeric; any other text makes Integer.parseInt throw
		// NumberFormatException out of this method.
		if (this.headPic != null && !this.headPic.equals("") && Integer.parseInt(this.headPic) == 10000)//头像万能id
		{
			//有自定义头像
			//检查是否需要下载头像
			checkDownloadPic();
			File folder = FileUtil.getExternalStorageDirectory();
			if (folder != null && headPicUpdateTime >= headPicSearchTime)
			{
                // The custom picture is read from <external storage>/BossMailQ/<account
                // singleName>/head/<personId>.png.
                String file = folder+ File.separator+ "BossMailQ"+ File.separator+ GlobalData.currentAccount.singleName +"/head/"+ this.personId + ".png";
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file, options);
                // A bounds-only decode reads the width first; at exactly 60 the file is decoded to
                // 60x60, otherwise it is scaled by 60/width, so a 120-pixel file gets scale 0.5.
                if(options.outWidth == HEAD_PIC_WIDTH)
                {
                	bitmap = BitmapUtil.decodeFile(file, null, HEAD_PIC_WIDTH, HEAD_PIC_WIDTH);
                }else
                {
                	float scale = (float)HEAD_PIC_WIDTH/(float)options.outWidth;
                    bitmap = BitmapUtil.decodeFile(file,scale);
                }
			}
			if (bitmap == null)
			{
				// Resetting the update time to 0 makes the search time newer again, so
				// checkDownloadPic may request the file again; asset "0.jpg" is shown meanwhile.
				headPicUpdateTime = 0;
				checkDownloadPic();
				try {

					bitmap = BitmapUtil.decodeAssertFile("0.jpg");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else
		{
			// Non-custom ids map to a bundled asset; a null decode or any exception falls back to
			// "0.jpg".
			try {

				String picname = PersonHeadPicUtil.getInstance().getPicName(this.headPic);
				bitmap = BitmapUtil.decodeAssertFile(picname);
                if(bitmap==null){
                    bitmap = BitmapUtil.decodeAssertFile("0.jpg");
                }
			} catch (Exception e) {
				e.printStackTrace();
                try {
                    bitmap = BitmapUtil.decodeAssertFile("0.jpg");
                } catch (IOException e2) {
                    e2.printStackTrace();
                }

            }
		}
		return bitmap;
	} 
	
	public boolean shouldUpdateHeadPic()
	{
		return false;
	}


	public boolean isUnderHeadDomain()
	{
		return deptId == 0;
	}

	
	/**
	 * For type persons this starts ChatRecordListActivity itself, or shows a toast, and returns
	 * null. Otherwise it returns a ChatActivity intent for the caller to start. A BaseChat of type
	 * 1 is created only when PersonCache knows the id, else null is returned.
	 */
	public Intent getChatIntent(Context context)
	{
		BaseChat basechat = BaseChatCache.getBaseChatByCreateId(this.personId, (short) 1);
		if (type)
		{
			if (basechat != null)
			{
				Intent it = new Intent(context,ChatRecordListActivity.class);
				it.putExtra("basechatId",basechat.id);
				it.putExtra("createId", basechat.createId);
				context.startActivity(it);
			}else
			{
				AndroidUtil.showShortToast(context, R.string.chat_person_is_not_exist);
			}
			return null;
		}
		
		if (basechat == null)
		{
			Person person = PersonCache.getPersonById(this.personId);
			if (person == null)
			{
				AndroidUtil.showShortToast(context, R.string.chat_person_is_not_exist);
				return null;
			}
			basechat = new BaseChat();
			basechat.createId = this.personId;
			basechat.type = 1;
		}
		Intent intent = new Intent(context, ChatActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("basechat", basechat);
		return intent;
		
	}
	
	/**
	 * Picks the picture the same way as getHeadPic, but a failed custom file does not reset
	 * headPicUpdateTime. The result is wrapped by getRectHeadPicWithBg and not cached.
	 */
	public Bitmap getHeadPicWithBg(Context context)
	{
		Bitmap bitmap1 = null;
		if (this.headPic != null && !this.headPic.equals("") && Integer.parseInt(this.headPic) == 10000)//头像万能id
		{
			//有自定义头像
			//检查是否需要下载头像
			if (GlobalData.IS_ACCOUNT_ONLINE == 0)
			{
				if (headPicUpdateTime < headPicSearchTime && !type)
				{
					if (!PersonHeadPicDownCache.isInPersonIds(personId))
					{
						if (NetUtil.isWifi(GlobalData.globalContext) || SystemSetting.getInstance().isGetHeadPic)
						{
							//发请求
							SelftDefinePicManager sdpm = new SelftDefinePicManager(personId,domainName);
							sdpm.sendDownPicRequest();
							PersonHeadPicDownCache.addPersonId(personId);
						}
					}
				}
			}
			File folder = FileUtil.getExternalStorageDirectory();
			if (folder != null && headPicUpdateTime >= headPicSearchTime)
			{
                String file = folder+ File.separator+ "BossMailQ"+ File.separator+ GlobalData.currentAccount.singleName +"/head/"+ this.personId + ".png";

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file, options);
                if(options.outWidth == HEAD_PIC_WIDTH)
                {
                	bitmap1 = BitmapUtil.decodeFile(file, null, HEAD_PIC_WIDTH, HEAD_PIC_WIDTH);
                }else
                {
                	float scale = (float)HEAD_PIC_WIDTH/(float)options.outWidth;
                	bitmap1 = BitmapUtil.decodeFile(file,scale);
                }
			}
			if (bitmap1 == null)
			{
				try {

					bitmap1 = BitmapUtil.decodeAssertFile("0.jpg");
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}	
		}else
		{
			try {

				String picname = PersonHeadPicUtil.getInstance().getPicName(this.headPic);
				bitmap1 = BitmapUtil.decodeAssertFile(picname);
                if(bitmap1==null){
                    bitmap1 = BitmapUtil.decodeAssertFile("0.jpg");
                }
			} catch (Exception e)
			{
				e.printStackTrace();
                try {
                    bitmap1 = BitmapUtil.decodeAssertFile("0.jpg");
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
		}
		
		Bitmap bitmap = BitmapUtil.getRectHeadPicWithBg(bitmap1);
		return bitmap;
	}
	
	
	/**
	 * getHeadPic runs before the cache lookup, so its download check happens even on a cache hit.
	 */
	public Bitmap getDeleteHeadPic(Context context)
	{
		Bitmap bitmap = getHeadPic(context);
		// Its own key, so the grayed picture and the one getPersonStateBitmap caches under
		// getHeadBitmapKey do not replace each other.
		String key = getHeadBitmapKey() + "_delete";
		Bitmap cacheBitmap = BitmapUtil.getFromCache(key);
		if (cacheBitmap != null)
		{
			return cacheBitmap;
		}
		// The output is 16 pixels larger each way (60 becomes 76): the grayscale picture is drawn
		// at offset 8 and the state_delete mark is added on top.
		Bitmap bitmapOut = BitmapUtil.createBitmap(bitmap.getWidth()+16, bitmap.getHeight()+16);
		Canvas cas = new Canvas(bitmapOut);
		Paint paint = new Paint();
		cas.drawBitmap(AndroidUtil.toGrayscale(bitmap),8,8, paint);
		AndroidUtil.addBmToHeadPic(cas, paint, bitmapOut, context, R.drawable.state_delete);
		cas.save(Canvas.ALL_SAVE_FLAG);
		BitmapUtil.addBitmap(key, bitmapOut);
		return bitmapOut;
	}
	
	/**
	 * The download check runs before the cache lookup, so a cached bitmap still lets a newer
	 * picture be requested.
	 */
	public Bitmap getPersonStateBitmap(Context context)
	{
		if (GlobalData.IS_ACCOUNT_ONLINE == 0)
		{
			if (headPicUpdateTime < headPicSearchTime && !type)
			{
				if (!PersonHeadPicDownCache.isInPersonIds(personId))
				{
					if (NetUtil.isWifi(GlobalData.globalContext) || SystemSetting.getInstance().isGetHeadPic)
					{
						//发请求
						SelftDefinePicManager sdpm = new SelftDefinePicManager(personId,domainName);
						sdpm.sendDownPicRequest();
						PersonHeadPicDownCache.addPersonId(personId);
					}
				}
			}
		}
		
		// The key includes getState, so a state change builds and caches a new bitmap instead of
		// reusing the old one.
		String key = getHeadBitmapKey();
		Bitmap cacheBitmap = BitmapUtil.getFromCache(key);
		if (cacheBitmap != null)
		{
			return cacheBitmap;
		}
		Bitmap bitmap = getHeadPic(context);
		// Draws the head picture at offset 8 on a canvas 16 pixels larger each way, leaving an
		// 8-pixel margin.
		Bitmap bitmapOut = BitmapUtil.createBitmap(bitmap.getWidth()+16, bitmap.getHeight()+16);
		Canvas cas = new Canvas(bitmapOut);
		Paint paint = new Paint();
		cas.drawBitmap(bitmap,8,8, paint);
		cas.save(Canvas.ALL_SAVE_FLAG);
		cas.restore();
		BitmapUtil.addBitmap(key, bitmapOut);
		return bitmapOut;	
	}
	
	
	public boolean isFriendShow()
	{
		return this.isSafeDeptShow || isfriend;
	}
	
	/**
	 * Examples: type true with headPic "3" gives "_3-d-1"; headPic "10000" with id 42 online on PC
	 * gives "_42_1"; headPic "5" online on mobile gives "5_2"; a null or empty headPic while
	 * offline gives "0_5".
	 */
	public String getHeadBitmapKey()
	{
		if (type)
		{
			return "_"+ headPic+"-d-1";
		}else {
			if (this.headPic != null && !this.headPic.equals("")) 
			{
				// Every custom picture shares id 10000, so the key uses personId to keep different
				// persons apart.
				if(Integer.parseInt(headPic) == 10000)
				{
					return "_"+ personId+"_"+this.getState();
				}else
				{
					return headPic+"_"+this.getState();
				}
			}
		}
		return "0_"+ getState();
	}
	
	/**
	 * Only non-type persons shown as friends are moved in DepartmentCache.
	 */
	public void updatePersonDept(long otherId)
	{
		if (!this.type && isFriendShow())
		{
			DepartmentCache.updatePersonDept(this, otherId);
		}
	}
	
	public void removePersonDept()
	{
		DepartmentCache.removeDeptPerson(this);
	}
	
	
	/**
	 * Returns false when sending is not allowed, when the other communicator is busy, or when
	 * there is no network. During an ongoing call it reopens CallVoipActivity for the same person
	 * or shows a dialog for anyone else, and returns true. callVoipVideo checks the two
	 * communicators in mirrored roles.
	 */
	public boolean callVoip(Context context)
	{
		if (!isAllowSend(context))
		{
			return false;
		}
		if (VoipQServerCommunicator.newInstance().isCalling())
		{
			AndroidUtil.showShortToastNotUi(R.string.voip_video_do_otherthing_hint);
			return false;
		}
		if (VoipQServerCommunication.newInstance().isCalling)
		{
			if (VoipQServerCommunication.newInstance().callSamePerson(this.personId))
			{
				Intent intent = new Intent(context, CallVoipActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("intent_from_notification", true);
				context.startActivity(intent);
			}else
			{
				VoipDialog.callOtherInCall();
			}
			return true;
		}
		// The current instance is cleared before CallVoipActivity starts with to_call_key set to
		// this personId.
		if (VoipNotifications.isNet(context))
		{
			VoipQServerCommunication.newInstance().setInstanceNull();
			Intent intent = new Intent(context, CallVoipActivity.class);
			intent.putExtra("to_call_key", this.personId);
			intent.putExtra("is_from_user_to_call", true);
			context.startActivity(intent);
			return true;
		}
		return false;
	}


	/**
	 * Beyond the checks in callVoip, this also refuses 2G networks. Without Wi-Fi it shows a
	 * dialog for this person instead of starting the call, and still returns true.
	 */
	public boolean callVoipVideo(Context context)
	{
		if (!isAllowSend(context))
		{
			return false;
		}
		if (VoipQServerCommunication.newInstance().isCalling)
		{
			AndroidUtil.showShortToastNotUi(R.string.voip_video_do_otherthing_hint);
			return false;
		}
		if (NetUtil.is2G(context))
		{
			AndroidUtil.showShortToastNotUi(R.string.voip_video_net_cannot_support);
			return false;
		}
		if (VoipQServerCommunicator.newInstance().isCalling())
		{
			if (VoipQServerCommunicator.newInstance().callSamePerson(this.personId))
			{
				Intent intent = new Intent(context, CallVoipVideoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);
			}else
			{
				VoipDialog.callOtherInCall();
			}
			return true;
		}
		if (VoipNotifications.isNet(context))
		{
			if (!NetUtil.isWifi(context))
			{
				VoipDialog.voipNotWifiForDialog(this.personId);
			}else
			{
				VoipQServerCommunication.newInstance().setInstanceNull();
				Intent intent = new Intent(context, CallVoipVideoActivity.class);
				intent.putExtra("to_call_key", this.personId);
				context.startActivity(intent);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Global send or forbid flags show tip 0; a removed person shows a toast; a deleted department
	 * or person shows tip 1 with the name. Each of these returns false.
	 */
	public boolean isAllowSend(Context context)
	{
		if (GlobalData.isAllowSend && !GlobalData.isAllPersonForbid && !GlobalData.isAllDeptForbid)
		{
			if (PersonCache.isRemovePerson(personId))
			{
				AndroidUtil.showShortToast_All(context, R.string.chat_person_is_deleted);
				return false;
			}
			if (SeperatedInfoCache.isDeletedDept(deptId) || SeperatedInfoCache.isDeletedPerson(personId))
			{
				ZzyUtil.showTipMessage(1, name, context);
				return false;
			}
			return true;
		}
		ZzyUtil.showTipMessage(0, null, context);
		return false;
	}
	
	
	/**
	 * Copies profile fields and friend_updatetime, but not personId, head picture times, online
	 * states or flags.
	 */
	public void clonePerson(Person tempperson)
	{
		this.account = tempperson.account;
		this.domainName = tempperson.domainName;
		this.name = tempperson.name;
		this.remark = tempperson.remark;
		this.headPic = tempperson.headPic;
		this.deptId = tempperson.deptId;
		this.type = tempperson.type;
		updateTime = tempperson.updateTime;
		groupid = tempperson.groupid;
		pinyin = tempperson.pinyin;
		tel = tempperson.tel;
		mobile = tempperson.mobile;
		this.friend_updatetime = tempperson.friend_updatetime;
		bindEmail = tempperson.bindEmail;
		bindMobile = tempperson.bindMobile;
		alias = tempperson.alias;
	}
	
	/**
	 * Same as clonePerson, except that it copies the head picture times and leaves
	 * friend_updatetime untouched.
	 */
	public void clonePersonWithOutFriTime(Person tempperson)
	{
		this.account = tempperson.account;
		this.domainName = tempperson.domainName;
		this.name = tempperson.name;
		this.remark = tempperson.remark;
		this.headPic = tempperson.headPic;
		this.deptId = tempperson.deptId;
		this.type = tempperson.type;
		updateTime = tempperson.updateTime;
		headPicUpdateTime = tempperson.headPicUpdateTime;
		headPicSearchTime = tempperson.headPicSearchTime;
		groupid = tempperson.groupid;
		pinyin = tempperson.pinyin;
		tel = tempperson.tel;
		mobile = tempperson.mobile;
		bindEmail = tempperson.bindEmail;
		bindMobile = tempperson.bindMobile;
		alias = tempperson.alias;
	}

	@Override
	public String toString() {
		return "Person [personId=" + personId + ", account=" + account
				+ ", domainName=" + domainName + ", name=" + name + ", remark="
				+ remark + ", headPic=" + headPic + ", updateTime="
				+ updateTime + ", deptId=" + deptId + ", type=" + type
				+ ", headPicUpdateTime=" + headPicUpdateTime
				+ ", headPicSearchTime=" + headPicSearchTime + ", groupid="
				+ groupid + ", isfriend=" + isfriend + ", pinyin=" + pinyin
				+ ", isforbidden=" + isforbidden + ", isfeedforbidden="
				+ isfeedforbidden + ", mobile=" + mobile + ", tel=" + tel
				+ ", friend_updatetime=" + friend_updatetime + ", bindEmail="
				+ bindEmail + ", bindMobile=" + bindMobile + ", alias=" + alias
				+ ", mobileState=" + mobileState + ", pcState=" + pcState
				+ ", isCheck=" + isCheck + ", isEnable=" + isEnable
				+ ", isSafeDeptShow=" + isSafeDeptShow + "]";
	}

	/**
	 * Adds two persons with different ids to a HashSet, so equals and hashCode keep both; it
	 * prints nothing.
	 */
	public static void main(String[] args){
		Set<Person> persons = new HashSet<Person>();
		Person person = new Person();
		person.personId = 1;
		Person person2 = new Person();
		person2.personId = 2;
		persons.add(person);
		persons.add(person2);
	}
	
}
