/*
 * Declares an empty class with no fields or methods.
 */
package com.ixvitro.bossmailQNew.util;

public class MergeDataUtil {
}
