/*
 * Callback fired after advertisement records have been stored.
 */
package com.ixvitro.bossmailQNew.manage.feedadv;

public interface IFeedAdvertiseListener {
	public void onFeedAdvertsesChanged();

}
