/*
 * Builds an attachment entity from type, message id and URL, or wraps an existing one. The switch
 * falls through to default, so every type, known or not, yields a FeedAdvURLAttach.
 */
package com.ixvitro.bossmailQNew.model.feedadv;

import com.ixvitro.bossmailQNew.data.entity.URLAttach;

public class URLAttachFactory {
	public static AbsURLAttach createURLAttach(short type, long msgId, String url) {
		return createURLAttach(new URLAttach(msgId, type, url));
	}

	public static AbsURLAttach createURLAttach(URLAttach urlAttach) {
		switch (urlAttach.type) {
			case URLAttach.TYPE_FEED_ADVERTISE:
			default:
				return new FeedAdvURLAttach(urlAttach);
		}
	}
}
