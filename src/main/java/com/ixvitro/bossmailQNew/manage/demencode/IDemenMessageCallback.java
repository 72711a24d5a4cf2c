/*
 * Receives a demen message's outcome: reply bytes, or notice that sending failed.
 */
package com.ixvitro.bossmailQNew.manage.demencode;

import com.ixvitro.comm.thread.data.ConvertDataException;

public interface IDemenMessageCallback {
	void handleResult(byte[] buff) throws ConvertDataException;
	
	void handleNetUnavailable();
}
