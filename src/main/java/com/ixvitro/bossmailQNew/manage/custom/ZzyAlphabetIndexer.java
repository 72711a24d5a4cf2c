package com.ixvitro.bossmailQNew.manage.custom;

import android.database.Cursor;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

import java.util.Locale;

/**
 * AlphabetIndexer comparing by character code instead of by collation, so that it agrees with
 * the "order by pinyin" of the person queries: the section '{' after 'Z' collects the names whose
 * pinyin does not start with a letter.
 */
public class ZzyAlphabetIndexer extends AlphabetIndexer implements SectionIndexer {

	/**
	 * @param cursor         rows sorted by the column
	 * @param sortedColumnIndex column holding the pinyin
	 * @param alphabet       section letters in ascending character order
	 */
	public ZzyAlphabetIndexer(Cursor cursor, int sortedColumnIndex, CharSequence alphabet) {
		super(cursor, sortedColumnIndex, alphabet);
	}

	@Override
	protected int compare(String word, String letter) {
		String first;
		if (word == null || word.length() == 0) {
			first = " ";
		} else {
			first = word.substring(0, 1).toUpperCase(Locale.ENGLISH);
		}
		return first.compareTo(letter);
	}
}
