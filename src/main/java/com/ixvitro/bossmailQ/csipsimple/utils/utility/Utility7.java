/*
 * Declares no members, so all its behaviour is inherited from Utility5.
 */
package com.ixvitro.bossmailQ.csipsimple.utils.utility;

public class Utility7 extends Utility5 {

}
