/*
 * Supplies the avatar grid of people who praised a feed, backed by a list the caller sets and then
 * edits through addPerson and removePerson. When the list holds more than 100 people, the cell at
 * position 99 shows a "more" image instead of an avatar. Neither edit method notifies the view, so
 * the caller has to refresh it.
 */
package com.ixvitro.bossmailQNew.activity.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.util.List;

/**
 * 赞了的同事
 *
 */
public class FeedPraisePersonsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private PraiseHolder holder;
    private List<Person> persons;

    public FeedPraisePersonsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setPersons(List<Person> persons) {
        this.persons = persons;
    }

    @Override
    public int getCount() {
        // setPersons must be called before the adapter is queried, since every method here reads
        // the list directly.
        return persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return persons.get(position).personId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new PraiseHolder();
            convertView = inflater.inflate(R.layout.feed_detail_praise_persons_item, null);
            holder.headpicIv = (ImageView) convertView.findViewById(R.id.feed_detail_item_headpic_iv);
            convertView.setTag(holder);
        } else {
            holder = (PraiseHolder) convertView.getTag();
        }
        Person p = persons.get(position);
        // Example: with 101 persons, cells 0 to 98 show avatars, cell 99 shows the "more" image,
        // and cell 100 still shows an avatar.
        if (isOverCount() && position == 99) {
            holder.headpicIv.setImageResource(R.drawable.feed_praise_person_more);
        } else {
            holder.headpicIv.setImageBitmap(p.getHeadPic(context));
        }
        return convertView;
    }

    private boolean isOverCount() {
        return getCount() > 100;
    }

    private class PraiseHolder {
        private ImageView headpicIv;
    }

    public void addPerson(long personId) {
        // The lock is the list object itself, so it only excludes other code that also locks on
        // this list.
        synchronized (persons) {
            if (!isOverCount()) {
                persons.add(0, PersonCache.getPersonNotNullById(personId));
            } else {
                persons.add(0, PersonCache.getPersonNotNullById(personId));
                // Once over 100, the length stays fixed: with 101 entries the new person makes
                // 102, then index 99 (third from the end) is dropped, back to 101.
                persons.remove(persons.size() - 3);
            }
        }
    }

    public void removePerson(long personId) {
        synchronized (persons) {
            // List.remove(Object) needs the cached Person to equal the stored one; if none
            // matches, the list is unchanged.
            persons.remove(PersonCache.getPersonNotNullById(personId));
        }
    }

}
