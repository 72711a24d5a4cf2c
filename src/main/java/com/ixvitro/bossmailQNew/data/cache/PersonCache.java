/*
 * Keeps one process-wide in-memory set of contact Person objects, loaded from PersonDB by initData
 * and then kept in step with server User records, friend and group changes, online states and the
 * two forbidden flags. Most reads and writes take the monitor of that set. Some updates write to
 * PersonDB or ContactInfoDB on the caller's thread, while others hand the write to a new
 * background thread once the in-memory change is done. After a change, the registered listener
 * lists are called so screens can refresh. initData must run before the other methods, because the
 * set and contactInfoDB start out null.
 */
package com.ixvitro.bossmailQNew.data.cache;

import com.ixvitro.bossmailQNew.activity.customgroup.OrganCustomGroup;
import com.ixvitro.bossmailQNew.activity.customgroup.OrganGroup;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendItem;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendNotice;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendPersonItem;
import com.ixvitro.bossmailQNew.activity.iupdate.IContactChange;
import com.ixvitro.bossmailQNew.activity.iupdate.IContactConfChange;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonForbidNotice;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonLoginOut;
import com.ixvitro.bossmailQNew.activity.organ.AllPersonFragment;
import com.ixvitro.bossmailQNew.activity.organ.OrgFragment;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganFactory;
import com.ixvitro.bossmailQNew.activity.perInfo.PersonInfo;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.User;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.data.entity.Department;
import com.ixvitro.bossmailQNew.data.entity.Domain;
import com.ixvitro.bossmailQNew.data.entity.EmptyPerson;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.database.ContactInfoDB;
import com.ixvitro.bossmailQNew.database.PersonDB;
import com.ixvitro.bossmailQNew.feedDatabase.FeedDB;
import com.ixvitro.bossmailQNew.manage.ContactSingleManager;
import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;
import com.ixvitro.bossmailQNew.util.ChangeToPinYin;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.qroute.ServiceMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class PersonCache{
	
	private static final Logger logger = Logger.getLogger("");	
	/**
	 * Null until initData assigns it. The set is also the lock object for nearly every method
	 * here, and lookups by id or account scan it linearly. It is public, so the same monitor can
	 * be taken from outside, as updateContactGroup does through PersonCache.personList.
	 */
	public static Set<Person> personList;	
	/**
	 * Holds only one listener at a time. updatePersonNoHint and updatePersonHint skip the callback
	 * while it is null.
	 */
	private static IPersonForbidNotice iPersonForbidNotice = null;
	
	/** 消息回调监听*/
	private static IMessageCallBack iMessageCallBack = null;	
	/**
	 * Assigned only in initData. updatePersonByPersonInfo, updateCurPersonHeadById and
	 * updatePersonById use it directly, so they rely on initData having run.
	 */
	private static ContactInfoDB contactInfoDB=null;
	/** 通知联系人上下线*/
	private static List<IPersonLoginOut> iPersonOffLineList = new ArrayList<IPersonLoginOut>();
	/** 通知联系人变化*/
	private static List<IContactChange> iContactChangeList = new ArrayList<IContactChange>();
	/** 通知联系人信息变化*/
	private static List<IPersonChange> iPersonChangeList = new ArrayList<IPersonChange>();
	/** 群发选择组件监听*/
	private static List<IContactConfChange> iContactConfChangeList = new ArrayList<IContactConfChange>();
	
	/**
	 * 初始化联系人
	 * 
	 * 加载数据
	 */
	public static void initData(){
		PersonDB personDB = new PersonDB();
		contactInfoDB = new ContactInfoDB();
		// Replaces the whole set with a new one from the database, so any reference obtained
		// earlier through getData points at the old set from here on.
		personList = personDB.findAllPersons();
		logger.info("init person Data>>>>person size....:"+personList.size());
		/**
		 * 初始化当前账户
		 */
		GlobalData.currentAccount.person = getPersonByAccount2(GlobalData.currentAccount.singleName);
		if(GlobalData.currentAccount.person!= null) {
			GlobalData.currentPersonId = GlobalData.currentAccount.person.personId;
		}
	}
	
	/**
	 * 获取员工列表
	 * @return
	 */
	public static Set<Person> getData(){
		// Returns the live set itself. Callers that iterate it must synchronize on it the way the
		// methods here do.
		return personList;
	}
	
	/**
	 * 获取对象集合的长度
	 * @return
	 */
	public static int getSize(){
		synchronized (personList) {//多线程处理 谨慎查询
			return personList.size();
		}
	}
	
	/**
	 * Reads GlobalData.currentAccount.person, so it needs initData to have set the current person.
	 * The user's own entry is left out of the count even if it is marked as a friend.
	 */
	public static int getFriendNum() {
		synchronized (personList) {
			int num = 0;
			for (Person p:personList) {
				if (p.personId != GlobalData.currentAccount.person.personId) {
					if (p.isfriend) {
						num ++;
					}
				}
			}
			return num;
		}
	}
	
	/**
	 * Resets selection state in every cache that takes part in recipient picking: persons,
	 * departments, domains, custom groups and groups.
	 */
	public static void clearCheckCount(){
		PersonCache.clearCheckPerson();
		DepartmentCache.clearCheckDept();
		DomainGroupCache.clearCheckDomain();
		CustomGroupCache.getInstance().clearCheckCustomGroup();
		GroupCache.getInstance().clearCheckGroup();
	}
	
	/**
	 * 通过域查询人员列表
	 * @param domainName
	 * @return
	 */
	public static List<Person> getPersonsByDomain(String domainName) {
		Domain d = DomainGroupCache.getDomainByName(domainName);
		// The domain must be known to DomainGroupCache, because its allCount is read to size the
		// result list. The extra 2 is only spare capacity.
		List<Person> pList = new ArrayList<Person>(d.allCount+2);
		synchronized (personList) {
			for (Person p : personList) {
				if(p.domainName.equals(domainName)){
					pList.add(p);
				}
			}
			return pList;
		}
	}
	
	public static int getPersonsCountByDomain(String domainName){
		int count = 0;
		synchronized (personList) {
			for(Person p : personList){
				// A person whose type is true is one convertPerson built from a User of type "0"
				// and that isRemovePerson reports as removed, so only active persons are counted.
				if(p.domainName.equals(domainName) && !p.type) {
					count ++;
				}
			}
			return count;
		}
	}
	/**
	 * Clears isSafeDeptShow on every person. getUnCheckPersonsByDomain and getCheckPersonsByDomain
	 * require that flag, so both return empty lists until it is set again.
	 */
	public static void setAllPersonNotShow(){
		synchronized (personList) {
			for (Person p : personList) {
				p.isSafeDeptShow = false;
			}
		}
	}

	/**
	 * 通过域得到没有选中的联系人的ID集合
	 * 
	 * @param domainName
	 * @return
	 */
	public static List<Long> getUnCheckPersonsByDomain(String domainName) {
		List<Long> pList = new ArrayList<Long>();
		synchronized (personList) {
			for (Person p : personList) {
				// A person qualifies only if it belongs to the domain, is unchecked, enabled,
				// active and currently shown. Checked persons go to the sibling method instead.
				if (p.domainName.equals(domainName)&& !p.isCheck && p.isEnable && !p.type && p.isSafeDeptShow) {
					pList.add(p.personId);
				}
			}
			return pList;
		}
	}
	
	/**
	 * 通过域得到选中的联系人的ID集合
	 * 
	 * @param domainName
	 * @return
	 */
	public static List<Long> getCheckPersonsByDomain(String domainName) {
		List<Long> pList = new ArrayList<Long>();
		synchronized (personList) {
			for (Person p : personList) {
				if (p.domainName.equals(domainName) && p.isCheck && p.isEnable && !p.type&& p.isSafeDeptShow) {
					pList.add(p.personId);
				}
			}
			return pList;
		}
	}	
	
	/**
	 * 更新人员数据
	 * @param users
	 */
	public static void updateData(List<User> users){
		// All four collections are filled while the lock is held, then read only by the background
		// thread started after the lock is released.
		final List<Person> updatePersonList = new ArrayList<Person>();//持久化到数据库
		final Set<Person> insertPersonList = new HashSet<Person>();//持久化到数据库
		final List<Long> insertFeedList = new ArrayList<Long>();//拉取人员的动态
		final List<Long> delPersonFeedList = new ArrayList<Long>();//删除相关人的动态
		
		synchronized (personList) {
			// An empty cache means a first full load. Every user is then inserted without a
			// per-user lookup, and no feed pulls are queued in that branch.
			if (personList.size() > 0) {
				for (User u : users) {
					// getPersonById takes the same monitor again. Java monitors are reentrant, so
					// the nested lock does not block.
					Person p = PersonCache.getPersonById(Long.valueOf(u.getId()));
					if (p == null) {// 插入
						p = convertPerson(u);
						p.pinyin = ChangeToPinYin.getPinYin(p.name);
						p.isfriend = false;
						p.friend_updatetime = 0;
						// Feeds are pulled only for newly added persons who are active.
						if(!p.type) insertFeedList.add(p.personId);
						insertPersonList.add(p);
						personList.add(p);
					} else {// 修改
						Person temp = convertPerson(u);
						// A change of type drives the feed lists. Going from removed (p.type true)
						// to active (temp.type false) queues a feed pull. Going the other way
						// queues deletion of that person's feeds and comments.
						if(p.type && !temp.type){
							insertFeedList.add(temp.personId);
						}else if(!p.type && temp.type){
							delPersonFeedList.add(temp.personId);
						}
						// The cached instance is updated in place rather than swapped, so objects
						// already holding p see the new values.
						p.clonePerson(temp);
						p.pinyin = ChangeToPinYin.getPinYin(temp.name);
						updatePersonList.add(p);
					}
				}
			} else {
				// 插入
				for (User u : users) {
					Person p = convertPerson(u);
					p.pinyin = ChangeToPinYin.getPinYin(p.name);
					p.isfriend = false;
					p.friend_updatetime = 0;
					insertPersonList.add(p);
					personList.add(p);
				}
			}
		}
 
		// Order matters: persist persons first, then drop feeds of newly deleted persons, then
		// pull feeds. A failing sendFriendFeedSync is logged and the remaining ids are still
		// requested.
		new Thread(){
			public void run() {
				PersonDB personDB = new PersonDB();
				// Updated and inserted persons are written in one call, off the thread that
				// changed the cache.
				personDB.updatePersonList(updatePersonList, insertPersonList);
				
				FeedCache.getInstance().deletePersonsFeedAndComment(delPersonFeedList);
				// 拉取人员动态
				FeedHandlerManager fcm = new FeedHandlerManager();
				for(Long personId : insertFeedList){
					try {
						fcm.sendFriendFeedSync(personId, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();;

	}
	
	/**
	 * 根据个人信息更新
	 * 
	 * @param personInfo
	 * @param name
	 * @param remark
	 * @param pic
	 * @param sex
	 * @param post
	 * @param email
	 * @param mobile
	 * @param tel
	 */
	public static void updatePersonByPersonInfo(PersonInfo personInfo,String name, String remark, String pic, short sex,
			String post, String email, String mobile,String tel) {
		// Persons that are not cached are ignored entirely: nothing is written and no listener is
		// called.
		Person p = PersonCache.getPersonById(personInfo.person.personId);
		if(p == null) {
			return;
		}
		p.name = name;
		p.remark = remark;
		p.headPic = pic;

		p.mobile = mobile;
		p.tel = tel;

		// Pinyin is derived from the new name, so name search and sorting follow the edit.
		p.pinyin = ChangeToPinYin.getPinYin(p.name);
		// The ContactInfo held by personInfo is changed in place and then stored.
		// personInfo.contact must be non-null.
		ContactInfo contactInfo = personInfo.contact;
		contactInfo.sex = sex;
		contactInfo.post = post;
		contactInfo.email = email;
		PersonDB personDB = new PersonDB();
		personDB.updatePersonById(p);
		// Both writes run on the caller's thread before listeners are told.
		contactInfoDB.updateContackInfoById(contactInfo);
		// 通知个人信息更新
		notifyUpdateContactInfo(p, contactInfo);
	}
	
	/**
	 * 更新个人头像
	 * @param id
	 * @param photoTime
	 */
	public static void updateCurPersonHeadById(long id,long photoTime) {
		Person p = PersonCache.getPersonById(id);
		if(p == null) {
			return;
		}
		// All three timestamps take the same photoTime value.
		p.headPicSearchTime = photoTime;
		p.headPicUpdateTime = photoTime;
		p.updateTime = photoTime;
		p.headPic = "10000";
		
		PersonDB personDB = new PersonDB();
		personDB.updatePersonById(p);
		
		// Reads the stored contact row for the id, writes it back through the shared contactInfoDB
		// and passes it to listeners together with the person.
		ContactInfo ci = new ContactInfoDB().findContackInfoByPersonId(id);
		contactInfoDB.updateContackInfoById(ci);
		// 通知个人信息更新
		notifyUpdateContactInfo(p, ci);
	}
	
	/**
	 * 根据用户ID查询用户并进行修改
	 * @param user
	 */
	public static void updatePersonById(User user){
		Person p = PersonCache.getPersonById(Long.valueOf(user.getId()));	
		Person temp = convertPerson(user);
		String account = temp.account;
		int index = account.indexOf("@");
		temp.domainName = account.substring(index+1);
		temp.pinyin = ChangeToPinYin.getPinYin(temp.name);
		boolean isNotify = false;// 人员的部门变化？
		if (p != null) {
			if (p.type) {
				// A cached person that is marked removed is left untouched, with no database
				// write, no contact-info write and no notification.
				return;// 删除人员直接返回
			}
			p.domainName = temp.domainName;
			// The department move runs before clonePerson overwrites deptId, so updatePersonDept
			// still sees the old value on p. The add-contact notice is sent only after the copy,
			// once the fields are current.
			if (temp.deptId != p.deptId) {
				p.updatePersonDept(temp.deptId);
				isNotify = true;
			}
			p.clonePerson(temp);				
			if (isNotify) {
				notifyAddContactChange(p);
			}
		}
		ContactInfo ci = convertContactInfo(user);
		PersonDB personDB = new PersonDB();
		if (p != null) {
			personDB.updatePersonById(p);
		} else {
			// A person not yet cached is added as a non-friend, attached to its department and
			// inserted into the database.
			temp.isfriend = false;
			temp.friend_updatetime = 0;
			synchronized (personList) {
				personList.add(temp);
			}
			temp.updatePersonDept(temp.deptId);
			personDB.insertPerson(temp);
		}
		// Updates the contact-info row if one exists for the id, and inserts it otherwise.
		if (contactInfoDB.isExistContackInfoByPersonId(Long.valueOf(user.getId()))) {
			contactInfoDB.updateContackInfoById(ci);
		}else{
			contactInfoDB.insertContackInfo(ci);
		}
		
		// 通知个人信息更新
		if (p != null) {
			notifyUpdateContactInfo(p, ci);
		} else {
			notifyUpdateContactInfo(temp, ci);
		}		
	}
	
	/**
	 * 更新好友列表
	 * @param curPage
	 * @param pageSize
	 * @param totalSize
	 * @param users
	 */
	public static void updatePersonByUsers(int curPage,int pageSize,int totalSize,List<User> users){
		// fList collects one FindFriendPersonItem per user, new or updated, in the order of the
		// input, and is handed to FindFriendNotice once the cache is updated.
		List<FindFriendItem> fList = new ArrayList<FindFriendItem>();
		
		final List<Person> updatePersonList = new ArrayList<Person>();//持久化到数据库
		final Set<Person> insertPersonList = new HashSet<Person>();//持久化到数据库
		if(users != null && users.size() > 0){
			synchronized (personList) {
				if (personList.size() > 0) {					
					for (User u : users) {
						Person p = PersonCache.getPersonById(Long.valueOf(u.getId()));
						if (p == null) {// 插入
							p = convertPerson(u);
							p.pinyin = ChangeToPinYin.getPinYin(p.name);
							p.friend_updatetime = 0;
							p.isfriend = false;
							insertPersonList.add(p);
							fList.add(new FindFriendPersonItem(p));
							// New persons found while the cache is non-empty are attached to their
							// department right away.
							p.updatePersonDept(p.deptId);
							personList.add(p);
						} else {// 修改
							Person temp = convertPerson(u);
							//部门变化时更新所属部门
							if(temp.deptId!= p.deptId){
								p.updatePersonDept(temp.deptId);
							}
							// Unlike updateData, this path uses clonePersonWithOutFriTime on
							// existing persons.
							p.clonePersonWithOutFriTime(temp);
							p.pinyin = ChangeToPinYin.getPinYin(temp.name);
							updatePersonList.add(p);
							fList.add(new FindFriendPersonItem(p));
						}
					}
				} else {
					// 插入
					for (User u : users) {
						Person p = convertPerson(u);
						p.pinyin = ChangeToPinYin.getPinYin(p.name);
						p.friend_updatetime = 0;
						p.isfriend = false;
						insertPersonList.add(p);
						fList.add(new FindFriendPersonItem(p));
						personList.add(p);
					}
				}
			}
			
			new Thread() {
				public void run() {
					PersonDB personDB = new PersonDB();
					// The database write runs on its own thread, so the notifyLoadFriend call
					// below can reach listeners before the rows are stored.
					personDB.updatePersonList(updatePersonList,insertPersonList);
				}
			}.start();

			FindFriendNotice.getInstance().notifyLoadFriend(curPage, pageSize, totalSize, fList);
		} else {
			// A null or empty page still passes on the paging totals, with a null item list.
			FindFriendNotice.getInstance().notifyLoadFriend(curPage, pageSize, totalSize, null);
		}
	}
	

	/**
	 * 根据ID获取联系人
	 * 
	 * @param personId
	 * @return
	 */
	public static Person getPersonById(long personId) {
		// Returns null when the id is absent. Deleted persons are returned as well, since type is
		// not checked.
		synchronized (personList) {
			for (Person p : personList) {
				if (p.personId == personId) {
					return p;
				}
			}
		}
		return null;
	}
	
	/**
	 * Never returns null. For an unknown id it builds a placeholder through initUnExistPerson,
	 * which is not added to the set.
	 */
	public static Person getPersonNotNullById(long personId){
		synchronized (personList) {
			for (Person p : personList) {
				if(p.personId == personId){
					return p;
				}
			}
		}
		Person p = new Person();
		p.initUnExistPerson(personId);
		return p;
	}
	
	/**
	 * 通过名称获取联系人，包括已删除的人员
	 * 
	 * @param account
	 * @return
	 */
	public static Person getPersonByAccount(String account) {
		// Persons whose account is null are skipped, and the first match is returned whatever its
		// type.
		synchronized (personList) {
			for (Person p : personList) {
				if (p.account != null && p.account.equals(account)) {
					return p;
				}
			}
			return null;
		}
	}
	
	/**
	 * For the logged-in account's own name, removed entries are passed over, so an active
	 * duplicate later in the set wins. For any other account the first match is returned. Unlike
	 * getPersonByAccount, every cached account must be non-null here.
	 */
	public static Person getPersonByAccount2(String account) {
		synchronized (personList) {
			for (Person p : personList) {
				if (p.account.equals(account)) {
					if (GlobalData.currentAccount != null && GlobalData.currentAccount.singleName.trim().equals(account.trim())) {
						if (!p.type) {
							return p;
						}
					} else {
						return p;
					}
				}
			}
		}		
		return new EmptyPerson(GlobalData.currentAccount);
	}
	
	/** 判断联系人列表是否有删除该人员,没有删除为false，删除为true*/
	public static boolean isRemovePerson(long personId){
		Person p = getPersonById(personId);
		if(p==null){
			return true;
		}else{
			if(p.type){
				return true;
			}
		}
		return false;
	}
	
	/** 清除选中的联系人*/
	public static void clearCheckPerson(){
		// Besides clearing selection, this also re-enables every person.
		synchronized (personList) {
			for (Person p : personList) {
				p.isCheck = false;
				p.isEnable = true;
			}
		}
	}
	
	/** 得到已经选中的联系人*/
	public static ArrayList<Person> getCheckedPersons(){
		ArrayList<Person> checkedPersonList = new ArrayList<Person>();
		synchronized (personList) {
			for (Person p : personList) {
				// A person counts only if it is checked, enabled and active. Disabled checked
				// persons are left out.
				if (p.isCheck && p.isEnable && !p.type) {
					checkedPersonList.add(p);
				}
			}
		}		
		return checkedPersonList;
	}
	
	/** 得到已经选中的联系人ID*/
	public static List<Long> getCheckedPersonIds(){
		List<Long> checkedPersonList = new ArrayList<Long>();
		synchronized (personList) {
			for (Person p : personList) {
				if (p.isCheck && p.isEnable && !p.type) {
					checkedPersonList.add(p.personId);
				}
			}
		}		
		return checkedPersonList;
	}
	
	/**
	 * 获取所有选中的联系人数量
	 */
	public static int getAllCheckedPersons(){
		// Stops counting once 200 is exceeded. The pre-increment makes the 201st hit return 201,
		// so 250 checked persons also yield 201, and any result above 200 only means "more than
		// 200".
		synchronized (personList) {
			int count = 0;
			for (Person p : personList) {
				if (p.isCheck && !p.type ) {
					if(++count > 200){
						break;
					}
				}
			}
			return count;
		}		
	}
	
	/**
	 * 获取所有选中的人员数量（含已删除人员）
	 */
	public static int getAllPersonsChecked() {
		// Counts checked persons whether removed or not, with no cap.
		synchronized (personList) {
			int count = 0;
			for (Person p : personList) {
				if (p.isCheck) {
					count ++;
				}
			}
			return count;
		}
	}
	
	/**
	 * 判断是否选中不可编辑的联系人
	 * @return
	 */
	public static boolean getCannotCheckedPersons(){
		// True as soon as one checked person is marked removed.
		synchronized (personList) {
			boolean hasCantChecked = false;
			for (Person p : personList) {
				if (p.isCheck && p.type) {
					hasCantChecked = true;
					break;
				}
			}
			if (hasCantChecked) {
				return true;
			}
			return false;
		}		
	}
	
	/**
	 * 获取已设置禁止登陆的人员列表
	 * @return
	 */
	public static ArrayList<Person> getForbiddenPersons(){
		ArrayList<Person> forbiddenPersonList = new ArrayList<Person>();
		synchronized (personList) {
			for (Person p : personList) {
				if (p.isforbidden && !p.type) {
					forbiddenPersonList.add(p);
				}
			}
		}		
		return forbiddenPersonList;
	}
	
	/**
	 * 获取限定范围所有联系人列表
	 * @return
	 */
	public static ArrayList<Person> getAllEnablePersons(){
		// Filters on isCheck and type only, so checked persons that are disabled are included.
		ArrayList<Person> allEnablePersonList = new ArrayList<Person>();
		synchronized (personList) {
			for (Person p : personList) {
				if (p.isCheck && !p.type) {
					allEnablePersonList.add(p);
				}
			}
		}		
		return allEnablePersonList;
	}
	/**
	 * 获取限定范围所有未删除的联系人列表
	 * @return
	 */
	public static ArrayList<Person> getAllOtherEnablePersons(){
		ArrayList<Person> allEnablePersonList = new ArrayList<Person>();
		synchronized (personList) {
			for (Person p : personList) {
				// Needs the current person set, because its id is excluded from the result.
				if (p.isCheck && !p.type && p.personId != GlobalData.currentAccount.person.personId) {
					allEnablePersonList.add(p);
				}
			}
		}		
		return allEnablePersonList;
	}
	
	/**
	 * 更新人员状态
	 * 
	 * @param updateMap
	 */
	public static  void updatePersonState(Map<Long,String> updateMap) {
		synchronized (personList) {
			for (Person p : personList) {
				// Each map value has the form "pc:mobile", keyed by personId. For example, "1:0"
				// sets pcState 1 and mobileState 0. Values that do not split into exactly two
				// parts are skipped, and a non-numeric part makes Short.valueOf throw.
				String stateStr = updateMap.get(p.personId);
				if(stateStr != null){
					short oldStatePc = p.pcState;
					String[] stateStrValue = stateStr.split(":");
					if(stateStrValue.length == 2){
						p.pcState = Short.valueOf(stateStrValue[0]);
						p.mobileState = Short.valueOf(stateStrValue[1]);						
						// Only the move of pcState from 1 to 0 or 2 clears the ignore-auto-reply
						// entry. This method does not touch department or domain online counts or
						// listeners, unlike updatePersonStateById.
						if(oldStatePc == 1 && (p.pcState == 0 || p.pcState == 2)){//PC端原状态为在线 修改后变成离开和离线状态
							IgnoreAutoReplyPersonCache.removeIgnorePersonId(p.personId);
						}
					}					
				}
			}
		}
	}
	
	/**
	 * 删除人员并更新人员列表状态
	 * 
	 * @param list 被删除人员的ID
	 */
	public static void updatePersonDelete(List<Long> list){
		 // Builds "1,2,3," and then drops the trailing comma for the database call. An empty list
		 // skips the write. Only the stored rows change here, not the cached objects.
		 String ids = "";
		 for(Long id:list){
			 ids += id + ",";
		 }
		ZzyUtil.printMessage(" person delete ids ..." + ids);
		if(ids.length() > 0){
			PersonDB personDB = new PersonDB();
			personDB.updatePersonDeleted(ids.substring(0, ids.length()-1));
		}
	}
	
	/**
	 * 删除好友并更新人员列表状态
	 * 
	 * @param personId
	 * @param friendUpdatetime
	 */
	public static void delFriend(long personId,long friendUpdatetime) {
		PersonDB personDB = new PersonDB();
		synchronized (personList) {
			for (Person p : personList) {
				if (p.personId == personId) {
					// Stale events are dropped. With a stored time of 100, an incoming 100 or
					// lower does nothing. A newer time on a non-friend only records the time,
					// while on a friend it ends the friendship.
					if (p.friend_updatetime < friendUpdatetime) {
						if(!p.isfriend) {
							p.friend_updatetime = friendUpdatetime;
							personDB.updateFriendUpdatetime(personId, friendUpdatetime);
						} else {
							p.isfriend = false;
							p.friend_updatetime = friendUpdatetime;
							// 通知个人信息更新
							notifyUpdatePersonInfo(p, false);
							// Detaches the person from its department before listeners are told of
							// the removal.
							p.removePersonDept();
							notifyRemoveContactChange(p);
							personDB.delFriendById(personId, friendUpdatetime);
						}
					}
					break;
				}
			}
		}
	}
	
	/**
	 * 双向非好友删除联系人
	 * 
	 * @param personId
	 * @param friendUpdatetime
	 */
	public static void delFriendNoTime(long personId, long friendUpdatetime) {
		// Unlike delFriend there is no timestamp check: the first person with the id is always
		// unfriended, notified about and deleted as a friend in the database.
		synchronized (personList) {
			for (Person p : personList) {
				if (p.personId == personId) {
					p.isfriend = false;
					p.friend_updatetime = friendUpdatetime;
					// 通知个人信息更新
					notifyUpdatePersonInfo(p, false);
					p.removePersonDept();
					notifyRemoveContactChange(p);
					new PersonDB().delFriendById(personId, friendUpdatetime);
					break;
				}
			}
		}
	}
	
	/**
	 * 插入本地不存在的新人员，并请求其详细信息
	 * @param personId
	 * @param deptId
	 * @param name
	 */
	public static void insertEmptyNewPersonById(long personId,long deptId,String name){
		PersonDB personDB = new PersonDB();
		Person person = PersonCache.getPersonById(personId);
		// Does nothing when the id is already cached.
		if(person == null){
			// The placeholder starts as a non-friend with time 0 and group 0. The name is kept
			// only when a non-empty one is given.
			person = new EmptyPerson(personId, deptId);
			person.isfriend = false;
			person.updateTime = 0;
			person.groupid = 0l;
			if (name != null && !name.equals("")) {
				person.name = name;
			}
			synchronized (personList) {
				personList.add(person);
			}
			personDB.insertPerson(person);
			// 通知个人信息更新
			notifyUpdatePersonInfo(person, false);
			ContactSingleManager contactSingle = new ContactSingleManager();
			try {
				// Asks the server for the full record of the new person. A failed send is only
				// printed, and the placeholder stays cached.
				contactSingle.sendRequest(personId);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 修改人员的分组字段多条
	 * 
	 * @param personList1
	 */
	public static void updateContactGroup(List<Person> personList1) {
		final List<Person> list = new ArrayList<Person>();
		List<Long> addcontactPerson = new ArrayList<Long>();
		final PersonDB pdb = new PersonDB();
		// isFirst is true for a batch of more than one. Per-person department attachment and add
		// notices are then skipped, and the background thread rebuilds all department membership
		// and asks for a full reload instead.
		final boolean isFirst = personList1.size() > 1;
		ContactSingleManager contactSingle = new ContactSingleManager();
		for (Person person1 : personList1) {
			Person person = PersonCache.getPersonById(person1.personId);
			if (person != null) {// 双向好友添加
				// Only a friend time later than the cached one changes anything, so replayed or
				// older entries are ignored.
				if (person.friend_updatetime < person1.friend_updatetime) {// 更新时间靠后
					if (person.isfriend) {
						person.friend_updatetime = person1.friend_updatetime;
						boolean b = false;
						// An existing friend is queued once for the database write. If it is
						// already in list, the queued entry just takes the newer time.
						if (list.size() > 0) {
							for (Person person2 : list) {
								if (person2.personId == person.personId) {
									person2.friend_updatetime = person.friend_updatetime;
									b = true;
									break;
								}
							}
						} else {
							b = false;
						}
						if (!b) {
							list.add(person);
						}
					} else {
						// A cached non-friend becomes a friend with the incoming group and time,
						// and is queued for both the database write and the notices.
						person.groupid = person1.groupid;
						person.friend_updatetime = person1.friend_updatetime;
						person.isfriend = true;
						list.add(person);
						// 成为好友，通知人员变化
						addcontactPerson.add(person.personId);
						notifyUpdatePersonInfo(person, false);
						if (!isFirst) {
							person.updatePersonDept(person.deptId);
							notifyAddContactChange(person);
						}
					}
				}
			} else {
				// An id not in the cache is added as a friend placeholder with department 0,
				// inserted into the database and then requested from the server.
				person = new EmptyPerson(person1.personId, 0);
				person.isfriend = true;
				person.friend_updatetime = person1.friend_updatetime;
				person.groupid = person1.groupid;
				addcontactPerson.add(person.personId);
				synchronized (PersonCache.personList) {
					PersonCache.personList.add(person);
				}
				pdb.insertPerson(person);
				notifyUpdatePersonInfo(person, false);
				// 添加未有联系人
				try {
					contactSingle.sendRequest(person.personId);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		new Thread() {

			@Override
			public void run() {
				if (isFirst) {
					// In a batch the departments are rebuilt and both fragments flagged for reload
					// before notifyUpdateAll. The persons in list are written afterwards on the
					// same thread.
					DepartmentCache.initDeptPerson();
					OrgFragment.shouldReloadData = true;
					AllPersonFragment.shouldReloadData = true;
					notifyUpdateAll();
				}
				pdb.updatePersonList(list);
			}

		}.start();

	}

	/**
	 * 删除人员并更新人员列表状态--根据personID删除
	 * 
	 * @param list 被删除人员的ID
	 */
	public static void updatePersonDelete(long list) {
		 String ids = "";
		 ids = list+"";
		 ZzyUtil.printMessage(" person delete personId ..." + ids);
		// Only positive ids reach the database, and the cached person is not changed.
		if(list > 0){
			PersonDB personDB = new PersonDB();
			personDB.updatePersonDeleted2(list);
		}
	}
	
	/**
	 * 设置收信人限制
	 * 
	 * @param id
	 * @param updateTime
	 * @param is
	 */
	public static Person setPersonNoHint(long id,long updateTime,boolean is) {
		// Returns the cached person after setting its flag and time, or null when the id is not
		// cached.
		synchronized (personList) {
			for (Person person : personList) {
				if (person.personId == id) {
					person.isforbidden = is;
					person.updateTime = updateTime;
					return person;
				}
			}
		}
		return null;
	}
	
	/**
	 * 设置收信人限制
	 * 
	 * @param ids
	 * @param updateTime
	 */
	public static void updatePersonNoHint(List<Long> ids,long updateTime) {
		List<Person> list = new ArrayList<Person>();
		for (Long ul : ids) {
			// The cache is changed first. Ids that are not cached are still passed to the database
			// but are left out of the list given to the listener.
			Person person = setPersonNoHint(ul, updateTime, true);
			if(person != null){
				list.add(person);
			}
		}
		PersonDB g = new PersonDB();
		// The success mark is set only when updatePersonsForbidden returns normally.
		// endTransaction runs in every case, and an exception is printed, not rethrown.
		g.beginTransaction();
		try {
			g.updatePersonsForbidden(ids, 1,updateTime);
			g.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			g.endTransaction();
		}
		
		// The listener receives only the persons that were found in the cache.
		if(iPersonForbidNotice != null){
			iPersonForbidNotice.addForbidden(list);
		}
	}
	
	
	public static void updatePersonHint(List<Long> ids,long updateTime) {
		List<Person> list = new ArrayList<Person>();
		for (Long ul : ids) {
			// Mirror of updatePersonNoHint: it clears the flag, stores 0 and calls delForbidden
			// with the persons found.
			Person person = setPersonNoHint(ul, updateTime, false);
			if(person != null){
				list.add(person);
			}
		}

		PersonDB g = new PersonDB();
		g.beginTransaction();
		try {
			g.updatePersonsForbidden(ids, 0,updateTime);
			g.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			g.endTransaction();
		}
		
		if(iPersonForbidNotice != null){
			iPersonForbidNotice.delForbidden(list);
		}
		
	}
	/**
	 * 设置收信人动态屏蔽
	 * 
	 * @param id
	 * @param updateTime
	 * @param is
	 */
	public static Person setPersonFeedNoHint(long id,long updateTime,boolean is) {
		// Same lookup as setPersonNoHint, but it sets the feed-forbidden flag.
		synchronized (personList) {
			for (Person person : personList) {
				if (person.personId == id) {
					person.isfeedforbidden = is;
					person.updateTime = updateTime;
					return person;
				}
			}
		}
		return null;
	}
	
	/**
	 * 设置收信人动态禁言
	 * 
	 * @param ids
	 * @param updateTime
	 */
	public static void updatePersonFeedNoHint(List<Long> ids,long updateTime) {
		for (Long ul : ids) {
			setPersonFeedNoHint(ul, updateTime, true);
		}
		// The person table and the feed table are updated in two separate transactions, so a
		// failure in one does not stop the other. No listener is called.
		PersonDB g = new PersonDB();
		g.beginTransaction();
		try {
			g.updatePersonsFeedForbidden(ids, 1, updateTime);
			g.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			g.endTransaction();
		}
		FeedDB feedDB = new FeedDB();
		feedDB.beginTransaction();
		try {
			feedDB.updatePersonsFeedForbidden(ids,1);
			feedDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			feedDB.endTransaction();
		}
	}
	
	
	/**
	 * 取消收信人动态禁言
	 * 
	 * @param ids
	 * @param updateTime
	 */
	public static void updatePersonFeedHint(List<Long> ids,long updateTime) {
		for (Long ul : ids) {
			setPersonFeedNoHint(ul, updateTime, false);
		}

		// Mirror of updatePersonFeedNoHint: it clears the flag and stores 0 in both databases.
		PersonDB g = new PersonDB();
		g.beginTransaction();
		try {
			g.updatePersonsFeedForbidden(ids, 0, updateTime);
			g.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			g.endTransaction();
		}
		
		FeedDB feedDB = new FeedDB();
		feedDB.beginTransaction();
		try {
			feedDB.updatePersonsFeedForbidden(ids,0);
			feedDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			feedDB.endTransaction();
		}
	}
	
	/**
	 * 更新指定联系人为好友多条
	 * 
	 * @param list
	 * @param updatetime
	 * @param groupid
	 */
	public static void updateAddFriend(List<Long> list, long updatetime,
			long groupid) {
		 String ids = "";
		 for(Long l:list){
			 // Each id is marked as a friend in the cache one at a time, then all ids go to the
			 // database in one comma-joined call. For example, [5, 9] becomes "5,9".
			 setPersonFriend(l, updatetime, groupid, true);
			 ids+=l+",";
		 }
		 if(ids.length() > 0){
			 PersonDB personDB = new PersonDB();
			 personDB.updatePersonToFriend(ids.substring(0, ids.length()-1), updatetime, groupid);
		 }
	}
	/**
	 * 更新好友更新时间
	 * 
	 * @param personId
	 * @param friendUpdateTime
	 */

	public static void updateFriendUpdatetime(long personId, long friendUpdateTime) {
		boolean b = false;
		synchronized (personList) {
			for (Person p : personList) {
				if (p.personId == personId) {
					// The friend time only moves forward, and the database is written only when it
					// changed, outside the lock.
					if(p.friend_updatetime < friendUpdateTime){
						p.friend_updatetime = friendUpdateTime;
						b = true;
					}
					break;
				}
			}
		}
		if(b){
			PersonDB personDB = new PersonDB();
			personDB.updateFriendUpdatetime(personId, friendUpdateTime);
		}
	}
	public static void updateFriendGroup(List<Long> list, long updatetime,
			long groupid) {
		 String ids = "";
		 for(Long l:list){
			 // Moves each cached person to groupid and sets its friend time, then stores all ids
			 // in one comma-joined call. Friend status is not touched.
			 setPersonGroup(l, updatetime, groupid);
			 ids+=l+",";
		 }
		 if(ids.length() > 0){
			 PersonDB personDB = new PersonDB();
			 personDB.updatePersonGroupId(ids.substring(0, ids.length()-1), updatetime,
						groupid);
		 }
	}
	
	public static void setPersonFriend(long personId,long updateTime
			,long groupid,boolean friend){
		synchronized (personList) {
			for (Person p : personList) {
				if (p.personId == personId) {
					p.isfriend = friend;
					p.friend_updatetime = updateTime;
					p.groupid = groupid;
					// A department id of -1 skips attachment and the add notice. That notice runs
					// while the personList lock is held.
					if (p.deptId != -1l) {
						p.updatePersonDept(p.deptId);
						notifyAddContactChange(p);
					}
					break;
				}
			}
		}	
	}
	
	public static void setPersonGroup(long personId,long updateTime
			,long groupid){
		synchronized (personList) {
			for (Person p : personList) {
				if (p.personId == personId) {
					p.friend_updatetime = updateTime;
					p.groupid = groupid;
					break;
				}
			}
		}	
	}
	
	/**
	 * 通过人员名称获取状态
	 * 
	 * @param account
	 * @return
	 */
	public static boolean getOnePersonState(String account){
		PersonDB personDB = new PersonDB();
		// Reads the state from the database, not from the cache.
		return personDB.isPersonStateByName(account);
	}
	
	/**
	 * 通过收信人组件更新人员状态
	 * 
	 * @param personId
	 * @param value
	 */
	public static void updatePersonStateById(Long personId, String value) {
		Person p = PersonCache.getPersonById(personId);
		if(p != null && value != null){
			// A person counts as online when pcState plus mobileState is non-zero, and counts
			// change only on a move between zero and non-zero. For example, "0:0" then "1:0" gives
			// 0 then 1, so the department gains one. "1:0" then "0:1" changes no count.
			int oldOnline = p.pcState + p.mobileState;
			short oldState = p.pcState;
			String[] stateStrValue = value.split(":");
			if(stateStrValue.length == 2){
				p.pcState = Short.valueOf(stateStrValue[0]);
				p.mobileState = Short.valueOf(stateStrValue[1]);
				if(oldState == 1 && (p.pcState == 0 || p.pcState == 2)){//PC端原状态为在线 修改后变成离开和离线状态
					IgnoreAutoReplyPersonCache.removeIgnorePersonId(personId);
				}
			}
			int newOnline = p.pcState + p.mobileState;
			// Online counts are kept on the department when the person has one found in
			// DepartmentCache, and otherwise on its domain.
			Department department = DepartmentCache.getDeptById(p.deptId);
			if (department != null) {
				//更新部门中的当前在线用户数
				if(oldOnline == 0 && newOnline != 0){
					department.addOnlineCount(1);
				}else if(oldOnline != 0 && newOnline == 0){
					department.addOnlineCount(-1);
				}
			} else {
				//更新公司下的用户在线数量
				Domain d = DomainGroupCache.getDomainByName(p.domainName);
				if (d != null) {
					if(oldOnline == 0 && newOnline != 0){
						d.onlineCount++;
					}else if(oldOnline != 0 && newOnline == 0){
						d.onlineCount--;
					}
				}
			}
			// The custom group counts are recomputed and listeners are told, with true, after
			// every call with a known person and a non-null value, even when the value was
			// malformed.
			CustomGroupCache.getInstance().startCustomGroupCount();
			// 通知个人信息更新
			notifyUpdatePersonInfo(p, true);
		}		
	}
	
	/**
	 * 过滤且返回未被删除的联系人
	 * @param allId
	 * @return
	 */
	public static String getUnDeletedPartener(String allId){
		// Parts that are not numbers are skipped. Only cached, active persons whose department is
		// not -1 are kept. For example, "12,x,34" with only 34 kept yields "34". An empty input
		// yields an empty result.
		if ( allId.length() < 1) {
			return "";
		}
		String[] partener = allId.split(",");
		StringBuffer newpartener = new StringBuffer();
		for (String id : partener) {
			long personId = -1;
			try {
				personId = Long.parseLong(id);
			} catch (Exception e) {
				continue;
			}
			Person p = PersonCache.getPersonById(personId);
			if (p != null) {
				if (!p.type && p.deptId != -1) {
					newpartener.append(p.personId).append(",");
				}
			}
		}
		return newpartener.length() > 0 ? newpartener.substring(0, newpartener.length() - 1) : "";
	}
	
	/**
	 * 获取域或者公共域中的人员
	 * @param searcher
	 * @param isdomain
	 * @return
	 */
	public static List<Person> search(String searcher,boolean isdomain){
		// The query, account and name are lowercased before matching, so the match ignores case.
		searcher = searcher.toLowerCase();
		// Needs the current person set, since its domain splits the results.
		List<Person> results = new ArrayList<Person>();
		String domainName = GlobalData.currentAccount.person.domainName;
		synchronized (personList) {
			for (Person person : personList) {
				if (person.type) {
					continue;
				}
				if (!person.isFriendShow()) {
					continue;
				}
				// With isdomain true only the user's own domain is searched. With false, every
				// domain except it is searched.
				if(isdomain){
					if(!person.domainName.equals(domainName)){
						continue;
					}
				}else{
					if(person.domainName.equals(domainName)){
						continue;
					}
				}
				
				if (person.account.toLowerCase().indexOf(searcher) != -1 || person.name.toLowerCase().indexOf(searcher) != -1) {
					results.add(person);
				}
			}	
		}
		return results;
	}
	
	/**
	 * 查询人
	 * @param searcher
	 * @return
	 */
	public static List<Person> searchPerson(String searcher){
		searcher = searcher.toLowerCase();
		boolean hasNum = false;
		// Phone matching is enabled only for all-digit queries longer than two characters. "138"
		// turns it on, while "13" and "13a" do not. tel and mobile must be non-null when it is on.
		if (searcher.length() > 2) {
			hasNum = searcher.matches("^[0-9]*$");
		}		
		List<Person> results = new ArrayList<Person>();
		synchronized (personList) {
			for (Person person : personList) {
				if (person.type) {
					continue;
				}
				if (!person.isFriendShow()) {
					continue;
				}
				// Alias and name are matched first. Phone fields are checked only when neither
				// matches, so a person is added at most once.
				if (ZzyUtil.ignoreIndexOf(person.alias, searcher, 0) >= 0 
						|| ZzyUtil.ignoreIndexOf(person.name, searcher, 0) >= 0) {
					results.add(person);
				} else if (hasNum && (person.tel.contains(searcher) || person.mobile.contains(searcher))) {
					results.add(person);
				} 
			}	
		}
		return results;
	}
	
	
	
	
	
	/**
	 * 查询人,群組,自定義组
	 * @param searcher
	 * @return
	 */
	public static List<IOrganItem> searchAll(String searcher){
		List<IOrganItem> allSearchItem = new ArrayList<IOrganItem>();
		//查询人员
		List<Person> pSearchItems = PersonCache.searchPerson(searcher);
		//查询自定义群組
		List<CustomGroup> cSearchItems = CustomGroupCache.getInstance().searchCustomGroup(searcher);
		//查询群组
		List<Group> gSearchItems = GroupCache.getInstance().searchGroup(searcher);
		// The list is rebuilt with room for all three result sets. The final order comes from the
		// natural ordering of IOrganItem, not from the order of the three searches.
		allSearchItem = new ArrayList<IOrganItem>(pSearchItems.size()+cSearchItems.size()+gSearchItems.size());
		for (Person p : pSearchItems) {
			allSearchItem.add(OrganFactory.getInstance().createOrganSearchPerson(p, 0));
		}
		for (CustomGroup cg : cSearchItems) {
			allSearchItem.add(new OrganCustomGroup(cg));
		}
		for (Group g : gSearchItems) {
			allSearchItem.add(new OrganGroup(g));
		}
		Collections.sort(allSearchItem);
		
		return allSearchItem;
	}
	
	
	/**
	 * 查询本域中的人
	 * @param searcher
	 * @return
	 */
	public static List<Person> searchDomainPerson(String searcher){
		searcher = searcher.toLowerCase();
		boolean hasNum = false;
		if (searcher.length() > 2) {
			hasNum = searcher.matches("^[0-9]*$");
		}		
		List<Person> results = new ArrayList<Person>();
		synchronized (personList) {
			for (Person person : personList) {
				if (person.type) {
					continue;
				}
				if (!person.isFriendShow()) {
					continue;
				}
				// Same matching as searchPerson, limited to persons in the logged-in user's
				// domain.
				if (!person.domainName.equals(GlobalData.currentAccount.person.domainName)) {
					continue;
				}
				if (ZzyUtil.ignoreIndexOf(person.alias, searcher, 0) >= 0 
						|| ZzyUtil.ignoreIndexOf(person.name, searcher, 0) >= 0) {
					results.add(person);
				} else if (hasNum && (person.tel.contains(searcher) || person.mobile.contains(searcher))) {
					results.add(person);
				} 
			}	
		}
		return results;
	}
	
	
	/**
	 * 通过id的用逗号分割的字符串获取List
	 * @param ids
	 */
	public static List<Person> getPersonsByIdString(String ids){
		// Same filtering as getUnDeletedPartener, but it returns the Person objects in input
		// order.
		if (ids.length() < 1) {
			return new ArrayList<Person>();
		}
		String[] partener = ids.split(",");
		List<Person> results = new ArrayList<Person>(partener.length);
		for (String id : partener) {
			long personId = -1;
			try {
				personId = Long.parseLong(id);
			} catch (Exception e) {
				continue;
			}
			Person p = PersonCache.getPersonById(personId);
			if (p != null) {
				if (!p.type && p.deptId != -1) {
					results.add(p);
				}
			}
		}
		return results;
	}
	
	/**
	 * 获取人员和群组集合
	 * @param ids
	 * @return
	 */
	public static List<Person> getPersonsAndGroupById(String ids){
		if (ids.length() < 1) {
			return new ArrayList<Person>();
		}
		String[] partener = ids.split(",");
		List<Person> results = new ArrayList<Person>();
		for (String id : partener) {
			long aId = -1;
			try {
				aId = Long.parseLong(id);
			} catch (Exception e) {
				continue;
			}
			// Each id is tried as a department first. A department expands to every person beneath
			// it, and only otherwise is the id looked up as a person, with no check for removed
			// persons. A person listed both directly and through a department appears twice.
			Department d = DepartmentCache.getDeptById(aId);
			if (d != null) {
				ArrayList<Person> dlist = new ArrayList<Person>(d.allCount+2);
				d.getAllSubPersonsByDeptId(dlist);
				results.addAll(dlist);
			} else {
				Person p = PersonCache.getPersonById(aId);
				if (p != null) {
					results.add(p);
				}
			}
		}
		return results;
	}
	
	public static String getPersonsAndGroupByIdString(String ids){
		if (ids.length() < 1) {
			return "";
		}
		String[] partener = ids.split(",");
		StringBuilder results = new StringBuilder();
		for (String id : partener) {
			long aId = -1;
			try {
				aId = Long.parseLong(id);
			} catch (Exception e) {
				continue;
			}
			Department d = DepartmentCache.getDeptById(aId);
			if (d != null) {
				// Department and person names are joined with ';', so a department "A" and a
				// person "B" give "A;B". Ids that match neither are skipped.
				results.append(d.name+";");
			} else {
				Person p = PersonCache.getPersonById(aId);
				if (p != null) {
					results.append(p.name+";");
				}
			}
		}
		return results.length() > 0 ? results.substring(0, results.length()-1) : "";
	}
	
	/**
	 * 清除数据
	 */
	public static void clearNotify(){
		// Clears three of the four listener lists. The group-send listeners in
		// iContactConfChangeList are kept.
		synchronized (iPersonOffLineList) {
			iPersonOffLineList.clear();
		}
		synchronized (iPersonChangeList) {
			iPersonChangeList.clear();
		}
		synchronized (iContactChangeList) {
			iContactChangeList.clear();
		}
	}
	
	/**
	 * 所有人员下线
	 */
	public static void offlineAllPerson(){
		// Only notifies listeners. No person's state is changed here.
		if(personList == null){
			logger.error("personList is null");
			return;
		}
		
		// 通知联系人下线
		notifyOffline();
	}
	
	/**
	 * 重新上线
	 */
	public static void online(){
		// 通知联系人上线
		notifyOnline();
	}
	
	/**
	 * 通过Domain删除人员
	 * @param domainName
	 */
	public static void deletePersonByDomainName(String domainName){
		synchronized (personList) {
			for (Person p : personList) {
				if(p.domainName.equals(domainName)){
					// Changes only the cache. Every person of the domain is marked removed and
					// unfriended.
					p.type = true;
					p.isfriend = false;
				}
			}
		}
	}
	
	/**
	 * 通过Domain恢复删除人员
	 * @param domainName
	 */
	public static void recoverPersonByDomainName(String domainName){
		synchronized (personList) {
			for (Person p : personList) {
				if(p.domainName.equals(domainName)){
					// Clears the removed mark only. isfriend stays false after
					// deletePersonByDomainName.
					p.type = false;
				}
			}
		}
	}
	
	/**
	 * 获取分组中的所有人员
	 * @param groupId
	 * @return
	 */
	public static List<Person> getPersonsByContactGroupId(long groupId){
		List<Person> results = new ArrayList<Person>();
		synchronized (personList) {
			for (Person p : personList) {
				// Matches on groupid alone, so removed persons and non-friends with that group id
				// are included.
				if (p.groupid == groupId) {
					results.add(p);
				}
			}
		}
		return results;
	}
	
	/**
	 * 进行转换,人员
	 * @param user
	 * @return
	 */
	private static Person convertPerson(User user){
		Person person = new Person();
		person.personId = Long.valueOf(user.getId());
		person.account = user.getAccount();
		person.name = user.getName();
		person.remark = user.getRemark();
		// Mobile state starts offline and pcState is not set here, so online status comes from the
		// later state updates.
		person.mobileState = Person.PERSON_OFFLINE;
		person.updateTime = Long.valueOf(user.getUpdate_time());
		person.headPic = user.getAvatar();						
		// Type "2" means active and "0" means removed. Any other value leaves type as a new Person
		// has it. getType must be non-null.
		if(user.getType().equals("2")){
			person.type = false;//正常
		}else if(user.getType().equals("0")){
			person.type = true;//删除
		} 
		// The id, update time and parent id are parsed with Long.valueOf, so a non-numeric value
		// throws NumberFormatException.
		person.deptId = Long.valueOf(user.getParent_id());		
		person.domainName = user.getDomain_name();
		person.mobile = user.getMobile();
		person.tel = user.getTel();	
		// Outside auto-register mode the bind fields are blank and the alias is the account, so
		// alias search then matches on the account.
		if (ServiceMode.getInstance().IS_MODE_AUTO_REGISTER()) {
			person.bindEmail = user.getBindEmail();
			person.bindMobile = user.getBindMobile();
			person.alias = user.getAlias();
		} else {
			person.bindEmail = "";
			person.bindMobile = "";
			person.alias = person.account;
		}
		
		return person;
	}
	
	/**
	 * 进行转换,人员联系方式
	 * @param user
	 * @return
	 */
	private static ContactInfo convertContactInfo(User user){
		ContactInfo contactInfo = new ContactInfo();
		contactInfo.address = user.getAddress();
		contactInfo.city = user.getCity();
		contactInfo.country = user.getCountry();
		contactInfo.desp = user.getDescription();
		contactInfo.email = user.getEmail();
		contactInfo.personId = Long.valueOf(user.getId());
		contactInfo.post = user.getPost();
		contactInfo.provice = user.getProvince();
		// The sex value is parsed with Short.valueOf and throws if it is not numeric.
		contactInfo.sex = Short.valueOf(user.getSex());
		return contactInfo;
	}
	
	
	/******************************************************************listener***********************************************************/
	/**
	 * 设置禁止登录通知监听
	 */
	public static void setiPersonForbidNotice(IPersonForbidNotice iPersonForbbidNotice){
		// Replaces any earlier listener. Passing null turns the forbid callbacks off.
		PersonCache.iPersonForbidNotice = iPersonForbbidNotice;
	}
	
	public static IMessageCallBack getiMessageCallBack() {
		return iMessageCallBack;
	}
	public static void setiMessageCallBack(IMessageCallBack iMessageCallBack) {
		PersonCache.iMessageCallBack = iMessageCallBack;
	}
	public static void registerIPersonOffline(IPersonLoginOut iPersonOffLine){
		// add does not check for an existing entry, so registering the same listener twice makes
		// it get each callback twice.
		synchronized (iPersonOffLineList) {
			iPersonOffLineList.add(iPersonOffLine);	
		}
	}
	
	public static void removeIPersonOffline(IPersonLoginOut iPersonOffLine){
		synchronized (iPersonOffLineList) {
			iPersonOffLineList.remove(iPersonOffLine);	
		}
	}
	
	public static void notifyStartRefresh(){
		for(IPersonLoginOut lon : GroupCache.copyOf(iPersonOffLineList)){
			lon.startRefresh();
		}
	}
	
	public static void notifyOffline(){
		for(IPersonLoginOut lon : GroupCache.copyOf(iPersonOffLineList)){
			lon.offline();
		}
	}
	
	public static void notifyOnline(){
		for(IPersonLoginOut lon : iPersonOffLineList){
			lon.online();
		}
	}
	
	public static void registerIPersonChange(IPersonChange iPersonChange){
		synchronized (iPersonChangeList) {
			iPersonChangeList.add(iPersonChange);	
		}
	}
	
	public static void removeIPersonChange(IPersonChange iPersonChange){
		synchronized (iPersonChangeList) {
			iPersonChangeList.remove(iPersonChange);
		}
	}
		
	/**
	 * The flag is passed through unchanged. State updates send true, while friend and insert paths
	 * here send false.
	 */
	public static void notifyUpdatePersonInfo(Person p,boolean b){
		for(IPersonChange personChange : GroupCache.copyOf(iPersonChangeList)){
			personChange.update(p, b);
		}
	}	
	
	/**
	 * Used after a batch friend load, when the whole contact tree has been rebuilt.
	 */
	public static void notifyUpdateAll(){
		for(IPersonChange personChange : GroupCache.copyOf(iPersonChangeList)){
			personChange.allUpdate();
		}
	}
	
	public static void notifyUpdateContactInfo(Person p, ContactInfo c){
		for(IPersonChange personChange : GroupCache.copyOf(iPersonChangeList)){
			personChange.update(p, c);
		}
	}	
	
	public static void registerIContactChange(IContactChange iContactChange){
		synchronized (iContactChangeList) {
			iContactChangeList.add(iContactChange);	
		}
	}
	
	public static void removeIContactChange(IContactChange iContactChange){
		synchronized (iContactChangeList) {
			iContactChangeList.remove(iContactChange);
		}
	}
	
	/**
	 * Sent when a person joins or changes department, or becomes a friend.
	 */
	public static void notifyAddContactChange(Person p){
		ZzyUtil.printMessage("call notifyAddContactChange:"+p);
		for(IContactChange iContactChange : iContactChangeList){
			iContactChange.addPerson(p);
		}
	}
	
	public static void notifyRemoveContactChange(Person p){
		ZzyUtil.printMessage("call notifyRemoveContactChange:"+p.name);
		for(IContactChange iContactChange : GroupCache.copyOf(iContactChangeList)){
			iContactChange.removePerson(p);
		}
	}
	
	public static void registerIContactConfChange(IContactConfChange iContactConfChange){
		synchronized (iContactConfChangeList) {
			iContactConfChangeList.add(iContactConfChange);	
		}
	}
	
	public static void removeIContactConfChange(IContactConfChange iContactConfChange){
		synchronized (iContactConfChangeList) {
			iContactConfChangeList.remove(iContactConfChange);
		}
	}
	
	/**
	 * Passes the checked department and person ids to every group-send selector.
	 */
	public static void notifyContactConfChange(List<Long> checkedDepts, List<Long> checkedPersons){
		for (IContactConfChange cc : GroupCache.copyOf(iContactConfChangeList)) {
			cc.notifyPersonConfChange(checkedDepts, checkedPersons);
		}
	}
}
