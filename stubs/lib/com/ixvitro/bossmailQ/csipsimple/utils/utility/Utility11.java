/*
 * Stand-in for Utility11 of the SIP library (CSipSimple-style utils), the link between Utility9 and
 * Utility14 of the compatibility chain. Adds nothing; every behaviour is inherited from Utility9.
 */
package com.ixvitro.bossmailQ.csipsimple.utils.utility;

public class Utility11 extends Utility9 {

}
