/*
 * Contract for search results: a keyword match test plus a sort level and sort string used to
 * order matches.
 */
package com.ixvitro.bossmailQNew.activity.search;

public interface ISearchable {
    int LEVER_NONE = -1;     //不可比较，封装在其它类里面了
    int LEVER_PERSON = 0;    //允许比较人
    int LEVER_CUSTOM_GROUP = 1; //允许比较自定义群
    int LEVER_GROUP = 2;          //允许比较群
	boolean search(String keyword);
	long getSortLever();
	String getSortString();
}
