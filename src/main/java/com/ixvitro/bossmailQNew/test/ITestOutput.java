/*
 * A contract for objects that can render themselves as a test text string.
 */
package com.ixvitro.bossmailQNew.test;

public interface ITestOutput
{
    String getTestString();
}
