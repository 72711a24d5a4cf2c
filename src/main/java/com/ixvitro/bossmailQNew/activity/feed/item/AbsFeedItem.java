/*
 * Wraps one Feed as a list entry together with its sender. The constructor looks the sender up in
 * PersonCache by the feed's personId. On a cache miss it substitutes a placeholder Person
 * initialised with that id, so person is non-null once construction finishes. Subclasses set type,
 * and the id, name and head picture are all read from the stored feed and person.
 */
package com.ixvitro.bossmailQNew.activity.feed.item;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Feed;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.io.Serializable;

/**
 * 微圈item基类
 * 由一条Feed及其发送者生成
 */
public abstract class AbsFeedItem implements IFeedItem, Comparable<AbsFeedItem>, Serializable {
    private static final long serialVersionUID = 4923124123187126697L;

    protected Feed feed;// 当前Feed
    protected Person person;// 当前Feed发送者
    protected int type;

    public AbsFeedItem(Feed srcFeed) {
        feed = srcFeed;
        person = PersonCache.getPersonById(feed.personId);
        if (person == null) {
            person = new Person();
            person.initUnExistPerson(feed.personId);
        }
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * 获取当前item的名字
     */
    public String getName() {
        return person.name;
    }

    /**
     * feedId为此条Feed的Id
     */
    @Override
    public long getId() {
        return feed.feedId;
    }

    public Feed getFeed() {
        return feed;
    }

    public Person getPerson() {
        return person;
    }

    /**
     * Compares the sender's id with the logged-in account's person id, so
     * GlobalData.currentAccount and its person must be set before this is called.
     */
    public boolean isSend() {
        return person.personId == GlobalData.currentAccount.person.personId;
    }

    @Override
    public Bitmap getHeadPic(Context context) {
        return person.getHeadPic(context);
    }
}
