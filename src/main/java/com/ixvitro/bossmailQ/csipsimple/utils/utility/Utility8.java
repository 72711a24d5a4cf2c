/*
 * Declares no members, so it behaves exactly as Utility7 does.
 */
package com.ixvitro.bossmailQ.csipsimple.utils.utility;

public class Utility8 extends Utility7 {

}
