package com.ixvitro.bossmailQNew.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of names, the sort key of the A-Z person lists.
 */
public class ChangeToPinYin {

	/**
	 * Sorts after "Z" in the A-Z lists, whose last section is "{".
	 */
	private static final char OTHER_SECTION = '{';

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Each Chinese character becomes its upper-case pinyin without tone (the first reading of a
	 * character with several), letters become upper case and other characters stay. A result that
	 * does not start with a letter A-Z gets "{" in front, so it sorts after the letters.
	 * For example "张三" gives "ZHANGSAN" and "1号" gives "{1HAO"; an empty name gives "".
	 */
	public static String getPinYin(String name) {
		StringBuilder sb = new StringBuilder();
		if (name != null) {
			for (char c : name.toCharArray()) {
				String[] pinyins = null;
				try {
					pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
				if (pinyins != null && pinyins.length > 0) {
					sb.append(pinyins[0]);
				} else {
					sb.append(Character.toUpperCase(c));
				}
			}
		}
		if (sb.length() > 0 && (sb.charAt(0) < 'A' || sb.charAt(0) > 'Z')) {
			sb.insert(0, OTHER_SECTION);
		}
		return sb.toString();
	}
}
