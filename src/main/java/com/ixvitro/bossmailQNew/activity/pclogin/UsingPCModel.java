/*
 * Declares an empty class with no fields or methods.
 */
package com.ixvitro.bossmailQNew.activity.pclogin;

public class UsingPCModel {
}
