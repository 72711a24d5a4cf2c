/*
 * Wraps a stored FeedMessageEntity together with its Feed, and resolves the sender lazily.
 * getFromPerson looks up entity.fromId in PersonCache once and keeps the result. entity is
 * protected so that subclasses can read its ids directly.
 */
package com.ixvitro.bossmailQNew.data.entity;

import com.ixvitro.bossmailQNew.data.cache.PersonCache;

public class FeedMessage {
    protected FeedMessageEntity entity;

    private Feed feed;
    private Person fromPerson;

    public FeedMessage(FeedMessageEntity entity, Feed feed) {
        this.entity = entity;
        this.feed = feed;
    }

    public Feed getFeed() {
        return feed;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }


    public Person getFromPerson() {
        if (fromPerson == null) {
            fromPerson = PersonCache.getPersonNotNullById(entity.fromId);
        }
        return fromPerson;
    }


    public FeedMessageEntity getEntity() {
        return entity;
    }

    public void setEntity(FeedMessageEntity entity) {
        this.entity = entity;
    }
}
