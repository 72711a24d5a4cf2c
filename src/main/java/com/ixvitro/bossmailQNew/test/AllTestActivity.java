/*
 * A CoreActivity subclass whose doOnCreate hook is empty, so it adds no behaviour.
 */
package com.ixvitro.bossmailQNew.test;

import android.os.Bundle;

import com.ixvitro.bossmailQNew.activity.CoreActivity;

public class AllTestActivity extends CoreActivity
{

    @Override
    protected void doOnCreate(Bundle savedInstanceState)
    {
    }
}
