/*
 * Persists contacts in a person table keyed by personid, with flags for friendship, deletion (TYPE
 * 1), forbidden states and head picture timestamps. convertPersonToCV and convertCursorToPerson
 * map a Person to and from a row. The converter omits personid and both head picture times, so
 * inserts add them, updates by id leave them alone, and updatePersonHeadPicTime writes them
 * separately. Several updates take an inValue string that goes inside in(...). Batch methods loop
 * one statement per item, and only the updatePersonList overloads wrap their work in a
 * transaction.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.User;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.manage.GetEmptyPersonManager;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PersonDB extends AbstractDb {

	public static String TABLE_NAME = "person";
	public static String ACCOUNT = "account";
	public static String NAME = "name";
	public static String REMARK = "remark";
	public static String PERSON_ID = "personid";
	public static String HEADPIC = "headpic";
	public static String UPDATE_TIME = "updatetime";
	public static String HEADPIC_UPDATE_TIME = "headpic_update_time";
	public static String HEADPIC_SEARCH_TIME = "headpic_search_time";
	public static String STATE = "state";
	/**
	 * TYPE 1 is set by the updatePersonDeleted methods and updatePersonDeletedByDomainname, is
	 * cleared by updatePersonRecoverByDomainname, and is required by delPersonByType and excluded
	 * by isPersonStateByName.
	 */
	public static String TYPE = "type";
	public static String DOMAIN_NAME = "domainname";
	public static String DEPT_ID = "deptid";
	public static String GROUPID = "groupid";
	public static String ISFRIEND = "isfriend";
	public static String PINYIN = "pinyin";
	public static String ISFORBIDDEN = "isforbidden";
	public static String ISFEEDFORBIDDEN = "isfeedforbidden";
	protected static String MOBILE = "mobile";
	protected static String TEL = "tel";
	public static String FRIEND_UPDATE_TIME = "friend_updatetime";
	public static String BIND_EMAIL = "bind_email";
	public static String BIND_MOBILE = "bind_mobile";
	public static String ALIAS = "alias";

    /**
     * Loads all persons; shown friends without a department are queued for lookup.
     * @return all persons
     */
	public Set<Person> findAllPersons() {
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
		// Capacity is the row count plus some slack, so the set need not grow while it fills.
		Set<Person> personList = new HashSet<>(cursor.getCount() + 10);
        List<Long> lost = new ArrayList<>();
		while (cursor.moveToNext()) {
			Person p = convertCursorToPerson(cursor);
			personList.add(p);


            // The collected ids go to GetEmptyPersonManager in one call after the cursor is
            // closed, even when the list is empty.
            if (p.isFriendShow() && p.deptId < 0){
                lost.add(p.personId);
            }
		}
		cursor.close();

        GetEmptyPersonManager.getInstance().addEmptyPersonIds(lost);

        ZzyUtil.printMessage("person size :"+personList.size());
		return personList;
	}

	/**
	 * The column is declared as updatetime, and SQLite names are case-insensitive, so updateTime
	 * matches it. On an empty table max() yields NULL, which getLong reads as 0.
	 */
	public long getMaxtime() {
		Cursor cursor = db.rawQuery("select max(updateTime) from "
				+ TABLE_NAME, null);
		long temp = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				temp = cursor.getLong(0);
			}
		}
		cursor.close();
		return temp;
	}

	/**
	 * personid is the primary key, so at most one row can match.
	 */
	public Person findPersonById(long personId) {
		Cursor rawQuery = db.rawQuery("select * from " + TABLE_NAME
				+ " where " + PERSON_ID + "=?",
				new String[] { "" + personId });
		Person person = null;
		if (rawQuery != null) {
			if (rawQuery.moveToFirst()) {
				person = convertCursorToPerson(rawQuery);
			}
		}
		rawQuery.close();

		return person;
	}
	
	// 当修改了邮件参数时，处理原来本地的好友
	public void handleMailParaChanged()
	{
		// Clears friendship, group and update time on every row; afterwards getMaxtime returns 0
		// until newer times are written.
		db.execSQL("update " + TABLE_NAME + " set " + ISFRIEND+"=0," + GROUPID+"=0,"+UPDATE_TIME+"=0");
	}

	/**
	 * Matches on the account column; returns the first match, or null if there is none.
	 */
	public Person findPersonByName(String account) {
		Cursor rawQuery = db.rawQuery("select * from " + TABLE_NAME
				+ " where " + ACCOUNT + "=?",
				new String[] { "" + account });
		Person person = null;
		if (rawQuery != null) {
			if (rawQuery.moveToFirst()) {
				person = convertCursorToPerson(rawQuery);
			}
		}
		rawQuery.close();
		return person;
	}

	/**
	 * True when at least one row has this account and TYPE 0, that is, not marked deleted.
	 */
	public boolean isPersonStateByName(String account) {
		Cursor rawQuery = db.rawQuery("select * from " + TABLE_NAME
				+ " where " + ACCOUNT + "=? and "+ TYPE + " = 0",
				new String[] { "" + account });
		int count = 0;
		if (rawQuery != null) {
			count = rawQuery.getCount();
		}
		if(rawQuery!= null)
		rawQuery.close();
		return count >0 ?true:false ;
	}


	public void insertPerson(Person person) {
		ContentValues values = convertPersonToCV(person);
		// These three columns are outside convertPersonToCV, so on this path only inserts set
		// them.
		values.put(HEADPIC_UPDATE_TIME, person.headPicUpdateTime);
		values.put(HEADPIC_SEARCH_TIME, person.headPicSearchTime);
		values.put(PERSON_ID, person.personId);
		long id = db.insert(TABLE_NAME, null, values);
		// With personid as the integer primary key, the returned rowid equals the personId given.
		// On failure insert returns -1, and the personId given is kept.
		if (id != -1) {
			person.personId = id;
		}
	}

	/**
	 * Writes every converted column except personid and the head picture times; returns the number
	 * of rows changed, which is 0 when the id is absent.
	 */
	public int updatePersonById(Person person) {
		ContentValues cv = convertPersonToCV(person);
		return db.update(TABLE_NAME, cv, PERSON_ID + "=?",
				new String[] { "" + person.personId });
	}

	/**
	 * Runs the caller's complete SQL with no arguments and reads column 0 of each row as a long.
	 */
	public List<Long> getPersonInChoose(String sqlQuery) {
		List<Long> list = new ArrayList<Long>();
		Cursor cursor = db.rawQuery(sqlQuery, new String[] {});
		while (cursor.moveToNext()) {
			list.add(cursor.getLong(0));
		}
		cursor.close();
		return list;
	}
	/**
	 * 更新删除类型
	 * @param inValue sql in 类型
	 */
	public void updatePersonDeleted(String inValue) {
		// inValue goes between the parentheses as given; for example, "3,7" marks persons 3 and 7
		// as TYPE 1.
		db.execSQL("update " + TABLE_NAME + " set " + TYPE
				+ " = 1 where " + PERSON_ID + " in(" + inValue
				+ ")");
	}
	public void updatePersonDeleted2(long personId) {
		db.execSQL("update " + TABLE_NAME + " set " + TYPE
				+ " = 1 where " + PERSON_ID + " = " + personId);
	}
	/**
	 * 更新禁止状态,同时更新更新时间
	 * 
	 * @param updateTime
	 */
	public void updatePersonForbidden(long personId, int isForbidden,
			long updateTime) {
		// Writing updatetime as well lets getMaxtime reflect this change.
		db.execSQL("update " + TABLE_NAME + " set " + ISFORBIDDEN
				+ " = " + isForbidden + ", " + UPDATE_TIME
				+ " = " + updateTime + " where " + PERSON_ID + " = "
				+ personId);
	}
	/**
	 * Runs one statement per id with no transaction, so an exception midway leaves the earlier
	 * updates applied; the same holds for updatePersonsFeedForbidden.
	 */
	public void updatePersonsForbidden(List<Long> personIds, int isForbidden,
			long updateTime) {
    	for (Long pid : personIds) {
    		updatePersonForbidden(pid, isForbidden, updateTime);
		}		
	}
	/**
	 * 更新禁止(推送]状态
	 * @param updateTime
	 */
	public void updatePersonFeedForbidden(long personId, int isfeedForbidden,
			long updateTime) {
		db.execSQL("update " + TABLE_NAME + " set " + ISFEEDFORBIDDEN
				+ " = " + isfeedForbidden + " , " + UPDATE_TIME
				+ " = " + updateTime + " where " + PERSON_ID + " = "
				+ personId);
	}
	public void updatePersonsFeedForbidden(List<Long> personIds, int isFeedForbidden,
			long updateTime) {
		for (Long pid : personIds) {
			updatePersonFeedForbidden(pid, isFeedForbidden, updateTime);
		}
	}
	public void updatePersonToFriend(String inValue, long synctime,
                                     long groupid) {
		// Sets the friend flag, sync time and group together for every id listed in inValue.
		db.execSQL("update "+TABLE_NAME+" set isfriend = 1, friend_updatetime = "+synctime+", groupid = "+groupid+" where personid in("+inValue+")");
	}

	public void updateFriendUpdatetime(long personId, long synctime) {
		db.execSQL("update "+TABLE_NAME+" set friend_updatetime = "+synctime+" where personid = "+personId);
	}

	public void updatePersonGroupId(String inValue, long friend_updatetime, long groupid) {
		db.execSQL("update " + TABLE_NAME + " set " + FRIEND_UPDATE_TIME + " = " + friend_updatetime + ", "
				+ GROUPID + " = " + groupid + " where " + PERSON_ID + " in(" + inValue + ")");
	}

	/**
	 * 只更新头像更新与搜索更新操作
	 * 
	 * @param personId
	 * @param searchTime
	 * @param imgUpdatetime
	 */
	public void updatePersonHeadPicTime(long personId, long searchTime,
			long imgUpdatetime) {
		// Writes one column per call, and a positive searchTime wins. For example, (5, 100, 200)
		// stores only search time 100. imgUpdatetime is used only when searchTime is 0 or less,
		// and when both are 0 or less nothing is written.
		if (searchTime > 0)
			db.execSQL("update " + TABLE_NAME + " set "
					+ HEADPIC_SEARCH_TIME + " = " + searchTime + " where "
					+ PERSON_ID + " = " + personId);
		else if (imgUpdatetime > 0) {
			db.execSQL("update " + TABLE_NAME + " set " + HEADPIC_UPDATE_TIME
					+ " = " + imgUpdatetime + " where " + PERSON_ID + " = "
					+ personId);
		}
	}

	public void delPersonByType(long personId) {
		// Removes the row only if it is already TYPE 1; a TYPE 0 person with this id is left in
		// place.
		db.execSQL("delete from " + TABLE_NAME + " where "+PERSON_ID+" = "+ personId +" and " + TYPE +" = 1");
	}

	public void delFriendById(long personId, long time) {
		// Keeps the row; it only clears the friend flag and stamps friend_updatetime.
		db.execSQL("update "+TABLE_NAME +" set isfriend = 0 , friend_updatetime = "+time+" where "+PERSON_ID+" = "+personId);
	}

	public void updatePersonDeletedByDomainname(String domainName){
		// Marks every person of the domain as TYPE 1 and clears friendship;
		// updatePersonRecoverByDomainname restores only TYPE, so isfriend stays 0.
		db.execSQL("update " + TABLE_NAME + " set " + TYPE 
				+ " = 1, "+ISFRIEND+" = 0 where " 
				+ DOMAIN_NAME + " = ?",new String[]{domainName});
	}
	public void updatePersonRecoverByDomainname(String domainName){
		db.execSQL("update " + TABLE_NAME + " set " + TYPE 
				+ " = 0 where " 
				+ DOMAIN_NAME + " = ?",new String[]{domainName});
	}
	// 通过deptid删除person
	public int deleteDepartmentById(long id) {
		// Removes the person rows in that department, not a department row, and returns how many
		// were removed.
		int deletNum = db.delete(TABLE_NAME, DEPT_ID + "=?",
				new String[] { "" + id });
		return deletNum;
	}

	public void updatePersons(List<User> users) {}

	/**
	 * mobileState goes into STATE, and each boolean is stored as 1 or 0; personid and the head
	 * picture times are left out.
	 */
	protected ContentValues convertPersonToCV(Person p) {
		ContentValues values = new ContentValues();
		values.put(ACCOUNT, p.account);
		values.put(DOMAIN_NAME, p.domainName);
		values.put(HEADPIC, p.headPic);
		values.put(DEPT_ID, p.deptId);
		values.put(NAME, p.name);
		values.put(REMARK, p.remark);
		
		values.put(STATE, p.mobileState);
		values.put(TYPE, p.type ? 1 : 0);
		values.put(UPDATE_TIME, p.updateTime);
		values.put(GROUPID, p.groupid);
		values.put(ISFRIEND, p.isfriend?1 : 0);
		values.put(PINYIN, p.pinyin);
		values.put(ISFORBIDDEN, p.isforbidden ?1 : 0);
		values.put(ISFEEDFORBIDDEN, p.isfeedforbidden?1 : 0);

        values.put(MOBILE, p.mobile);
        values.put(TEL, p.tel);
		values.put(FRIEND_UPDATE_TIME, p.friend_updatetime);
        values.put(BIND_EMAIL, p.bindEmail);
        values.put(BIND_MOBILE, p.bindMobile);
        values.put(ALIAS, p.alias);
		return values;
	}

	/**
	 * A boolean field is true only when its column holds exactly 1; NULL or any other value reads
	 * as false, and a NULL number reads as 0.
	 */
	public Person convertCursorToPerson(Cursor cursor) {
		Person p = new Person();
		p.account = cursor.getString(cursor.getColumnIndex(ACCOUNT));
		p.deptId = cursor.getLong(cursor.getColumnIndex(DEPT_ID));

		p.domainName = cursor.getString(cursor.getColumnIndex(DOMAIN_NAME));
		p.headPic = cursor.getString(cursor.getColumnIndex(HEADPIC));
		p.name = cursor.getString(cursor.getColumnIndex(NAME));
		p.personId = cursor.getLong(cursor.getColumnIndex(PERSON_ID));
		p.remark = cursor.getString(cursor.getColumnIndex(REMARK));
		
		p.mobileState = cursor.getShort(cursor.getColumnIndex(STATE));
		p.type = cursor.getShort(cursor.getColumnIndex(TYPE)) == 1;
		p.updateTime = cursor.getLong(cursor.getColumnIndex(UPDATE_TIME));
		p.headPicUpdateTime = cursor.getLong(cursor
				.getColumnIndex(HEADPIC_UPDATE_TIME));
		p.headPicSearchTime = cursor.getLong(cursor
				.getColumnIndex(HEADPIC_SEARCH_TIME));
		p.groupid = cursor.getLong(cursor.getColumnIndex(GROUPID));
		p.isfriend = cursor.getShort(cursor.getColumnIndex(ISFRIEND)) == 1;
		p.pinyin = cursor.getString(cursor.getColumnIndex(PINYIN));
		p.isforbidden = cursor.getShort(cursor.getColumnIndex(ISFORBIDDEN)) == 1;
		p.isfeedforbidden = cursor.getShort(cursor.getColumnIndex(ISFEEDFORBIDDEN)) == 1;

		p.mobile = cursor.getString(cursor.getColumnIndex(MOBILE));
		p.tel = cursor.getString(cursor.getColumnIndex(TEL));
		p.friend_updatetime = cursor.getLong(cursor.getColumnIndex(FRIEND_UPDATE_TIME));

		p.bindEmail = cursor.getString(cursor.getColumnIndex(BIND_EMAIL));
		p.bindMobile = cursor.getString(cursor.getColumnIndex(BIND_MOBILE));
		p.alias = cursor.getString(cursor.getColumnIndex(ALIAS));
		return p;
	}

	public static String getCreateSQL() {
		String sql = "create table if not exists " + TABLE_NAME
                + "(" + PERSON_ID + " integer primary key," + ACCOUNT + " varchar,"
				+ DOMAIN_NAME + " varchar," + NAME + " varchar," + REMARK + " varchar,"
				+ HEADPIC + " varchar," + UPDATE_TIME + " long,"
				+ HEADPIC_UPDATE_TIME + " long," + HEADPIC_SEARCH_TIME
				+ " long," + STATE + " long," + TYPE + " integer," + DEPT_ID
				+ " long," + GROUPID + " long," + ISFRIEND + " integer,"
				+ PINYIN + " varchar," + ISFORBIDDEN + " integer,"
				+ ISFEEDFORBIDDEN + " integer," + MOBILE + " varchar,"
				+ BIND_EMAIL + " varchar," + BIND_MOBILE + " varchar,"
				+ ALIAS + " varchar," + TEL + " varchar," + FRIEND_UPDATE_TIME + " long);";
		return sql;
	}
    
    public static String getDestroySQL() {
    	String sql = "drop table if exists " + TABLE_NAME + ";";
    	return sql;
    }

	/**
	 * 根据参数更新列表
	 * @param pos persons to update
	 * @param pns persons to insert
     */
	public void updatePersonList(List<Person> pos, Set<Person> pns){
		// Updates run before inserts in one transaction, and an exception is printed and rolls the
		// whole batch back. SQLiteDatabase.insert reports a conflict by returning -1 rather than
		// throwing, so inserting an existing personid skips that row without undoing the rest.
		try{
			db.beginTransaction();
			for (Person po : pos) {
				updatePersonById(po);
			}
			for (Person pn : pns){
				insertPerson(pn);
			}
			db.setTransactionSuccessful();
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			db.endTransaction();
		}
	}

	/**
	 * 根据参数更新列表
	 * @param persons persons to update
	 */
	public void updatePersonList(List<Person> persons){
		// An exception during any update rolls back all the updates in this call.
		try{
			db.beginTransaction();
			for (Person po : persons) {
				updatePersonById(po);
			}
			db.setTransactionSuccessful();
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			db.endTransaction();
		}
	}
}
