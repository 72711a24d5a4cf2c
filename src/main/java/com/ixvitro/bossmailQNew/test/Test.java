/*
 * An empty class with no fields or methods.
 */
package com.ixvitro.bossmailQNew.test;

public class Test
{
}
