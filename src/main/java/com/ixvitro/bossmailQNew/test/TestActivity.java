/*
 * A base screen for test output. On creation it inflates the test_act layout, finds the tv1 text
 * view and fills it with the string that each subclass returns from getShowText.
 */
package com.ixvitro.bossmailQNew.test;

import android.os.Bundle;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.CoreActivity;

public abstract class TestActivity extends CoreActivity
{
    protected TextView tv1;

    @Override
    protected void doOnCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.test_act);
        tv1 = (TextView) findViewById(R.id.tv1);

        tv1.setText(getShowText());
    }

    protected abstract String getShowText();
}
