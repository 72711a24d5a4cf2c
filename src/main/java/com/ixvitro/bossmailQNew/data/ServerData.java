/*
 * Declares an empty class with no fields or methods.
 */
package com.ixvitro.bossmailQNew.data;

public class ServerData {
	
}
