/*
 * Activity that registers as a list item listener and as a person and contact change listener.
 * Every one of its seven methods is empty, so it sets up no content and ignores all clicks and
 * change notifications.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixvitro.bossmailQNew.activity.iupdate.IContactChange;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.Person;

public class AddMemberAllActivity extends CoreActivity implements AdapterView.OnItemClickListener, IPersonChange,IContactChange {

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * The two update overloads, one from each change interface, both ignore their arguments.
     */
    @Override
    public void update(Person person, ContactInfo contactInfo) {

    }

    @Override
    public void update(Person person, boolean haschange) {

    }

    @Override
    public void addPerson(Person person) {

    }

    @Override
    public void removePerson(Person person) {

    }

    @Override
    public void allUpdate() {

    }
}
