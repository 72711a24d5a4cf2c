/*
 * Single no-argument callback, so implementers must read the network state themselves.
 */
package com.ixvitro.bossmailQNew.callback;

public interface INetChangeCallBack {
	void netChange();
}
