/*
 * Supplies the command codes for login, heartbeat, none, maximum and logout, and creates the login
 * procedure that a Communicator runs.
 */
package com.ixvitro.comm.thread.core;

public interface CommConfiguration {

	short getLoginCmd();
	
	short getHeartCmd();
	
	short getNoneCmd();
	
	short getMaxCmd();
	
	short getLogoutCmd();
	
	LoginProgress createLoginProgress(Communicator comm);
}
