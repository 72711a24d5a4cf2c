/*
 * Records one @-mention: its position in the text, the person it names and, optionally, the
 * display text "@name" with that text's length. Items sort by position.
 */
package com.ixvitro.bossmailQNew.activity.feed.item;

import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.io.Serializable;

public class FeedAtItem implements Serializable, Comparable<FeedAtItem> {
    private static final long serialVersionUID = -9203243299004046675L;

    public int position;// 位置
    public long personId;
    public String name;
    public int nameLength;

    public FeedAtItem(int position, long personId, boolean isGetName) {
        this.position = position;
        this.personId = personId;
        if (isGetName) {
            Person person = PersonCache.getPersonById(personId);
            if (person != null) {
                this.name = "@" + person.name;
            } else {
                this.name = "@" + personId;
            }
            nameLength = this.name.length();
        }
    }

    public int getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public int getLength() {
        return nameLength;
    }

    /**
     * Orders by position only, so two mentions at the same offset compare equal whoever they name.
     */
    @Override
    public int compareTo(FeedAtItem another) {
        if (position < another.position) {
            return -1;
        } else if (position > another.position) {
            return 1;
        }
        return 0;
    }

    @Override
    public String toString() {
        return "FeedAtItem [position=" + position + ", personId=" + personId + ", name=" + name + ", nameLength=" + nameLength + "]";
    }
}
