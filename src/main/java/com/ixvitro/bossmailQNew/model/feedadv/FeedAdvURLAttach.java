/*
 * The only concrete attachment type; URLAttachFactory returns it for every type value.
 */
package com.ixvitro.bossmailQNew.model.feedadv;

import com.ixvitro.bossmailQNew.data.entity.URLAttach;

public class FeedAdvURLAttach extends AbsURLAttach {

	public FeedAdvURLAttach(URLAttach attach) {
		super(attach);
	}

}
