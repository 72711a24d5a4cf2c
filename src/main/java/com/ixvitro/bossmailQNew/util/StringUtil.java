package com.ixvitro.bossmailQNew.util;

import android.text.Spannable;
import android.text.SpannableString;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedAtItem;
import com.ixvitro.bossmailQNew.custom.linkspan.ClickableEmailSpan;
import com.ixvitro.bossmailQNew.custom.linkspan.ClickableEmailSpanTwo;
import com.ixvitro.bossmailQNew.custom.linkspan.ClickablePhoneSpan;
import com.ixvitro.bossmailQNew.custom.linkspan.ClickableURLSpan;
import com.ixvitro.bossmailQNew.custom.linkspan.FeedClickableSpan;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.cache.SeperatedInfoCache;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers. Person lists are person ids joined with ',' (e.g. a base chat's partner field).
 */
public class StringUtil {

	/** Delimiter of person names shown together in one text. */
	private static final String NAME_DELIMITER = "、";

	/** At most this many names are listed by getPersonNameStr2. */
	private static final int MAX_SHOWN_NAMES = 20;

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]{2,}");
	private static final Pattern URL_PATTERN = Pattern
			.compile("((https?|ftp)://|www\\.)[a-zA-Z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");
	private static final Pattern PHONE_PATTERN = Pattern.compile("\\+?\\d[\\d-]{5,}\\d");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Escapes the characters of a LIKE pattern with '/', the escape character of the LIKE queries
	 * ("... like ? escape '/'").
	 */
	public static String insertEscapeChar(String str) {
		if (str == null) {
			return null;
		}
		return str.replace("/", "//").replace("%", "/%").replace("_", "/_");
	}

	/**
	 * Doubles single quotes so the text can stand between single quotes in SQL.
	 */
	public static String changeChar(String str) {
		if (str == null) {
			return null;
		}
		return str.replace("'", "''");
	}

	/**
	 * The text after the last '.', or "" when the name has none.
	 */
	public static String getFileNameSuffix(String fileName) {
		if (fileName == null) {
			return "";
		}
		int index = fileName.lastIndexOf('.');
		if (index < 0) {
			return "";
		}
		return fileName.substring(index + 1);
	}

	/**
	 * The number of non-empty entries, e.g. "3,,5".split(",") gives 2.
	 */
	public static int getSplitStrArrayLen(String[] strs) {
		int len = 0;
		for (String s : strs) {
			if (s != null && s.length() > 0) {
				len++;
			}
		}
		return len;
	}

	/**
	 * The number of entries that are not blank after trimming, e.g. "3, ,5".split(",") gives 2:
	 * the ids a packet writes when it skips blank entries.
	 */
	public static int getNonBlankCount(String[] strs) {
		int count = 0;
		for (String s : strs) {
			if (!s.trim().equals("")) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The length of the text in bytes as it is written to the server (String.getBytes()).
	 */
	public static int getWordCount(String str) throws IOException {
		if (str == null) {
			return 0;
		}
		return str.getBytes().length;
	}

	/**
	 * The start and end offsets of every occurrence of key in str, ignoring case.
	 */
	public static ArrayList<int[]> getPositions(String str, String key) {
		ArrayList<int[]> positions = new ArrayList<int[]>();
		if (str == null || key == null || key.length() == 0) {
			return positions;
		}
		int index = ZzyUtil.ignoreIndexOf(str, key, 0);
		while (index >= 0) {
			positions.add(new int[] { index, index + key.length() });
			index = ZzyUtil.ignoreIndexOf(str, key, index + key.length());
		}
		return positions;
	}

	/**
	 * True when the person id list holds personId.
	 */
	public static boolean containsPerson(String personStr, String personId) {
		if (personStr == null || personId == null) {
			return false;
		}
		for (String id : personStr.split(",")) {
			if (id.equals(personId)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isStrContainsPerson(String personStr, long personId) {
		return containsPerson(personStr, "" + personId);
	}

	/**
	 * The person id list without personId, e.g. ("3,5,7", 5) gives "3,7".
	 */
	public static String deletePersonStr(String personStr, long personId) {
		if (personStr == null) {
			return null;
		}
		String id = "" + personId;
		StringBuilder sb = new StringBuilder();
		for (String s : personStr.split(",")) {
			if (s.length() == 0 || s.equals(id)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(s);
		}
		return sb.toString();
	}

	private static String getPersonName(long personId) {
		Person person = PersonCache.getPersonById(personId);
		if (person != null) {
			return person.name;
		}
		return "" + personId;
	}

	private static String getPersonNames(String personIds, String delimiter) {
		StringBuilder sb = new StringBuilder();
		if (personIds == null) {
			return "";
		}
		for (String id : personIds.split(",")) {
			if (id.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(delimiter);
			}
			sb.append(getPersonName(Long.parseLong(id)));
		}
		return sb.toString();
	}

	/**
	 * The names of the persons of an id list, joined with ','. An unknown person shows as its id.
	 */
	public static String getPersonNameStr(String personIds) {
		return getPersonNames(personIds, ",");
	}

	/**
	 * The names of the persons of an id list, joined with '、'.
	 */
	public static String getPersonNameDelimiterStr(String personIds) {
		return getPersonNames(personIds, NAME_DELIMITER);
	}

	/**
	 * The names of the persons, joined with ','.
	 */
	public static String getPersonNameStr(ArrayList<Person> persons) {
		StringBuilder sb = new StringBuilder();
		for (Person p : persons) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(p.name);
		}
		return sb.toString();
	}

	/**
	 * The names of the first 20 persons, joined with ','.
	 */
	public static String getPersonNameStr2(ArrayList<Person> persons) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (Person p : persons) {
			if (count >= MAX_SHOWN_NAMES) {
				break;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(p.name);
			count++;
		}
		return sb.toString();
	}

	/**
	 * The person ids joined with ','.
	 */
	public static String getPersonIdStr(ArrayList<Person> persons) {
		StringBuilder sb = new StringBuilder();
		for (Person p : persons) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(p.personId);
		}
		return sb.toString();
	}

	/**
	 * The persons that are deleted or whose department is deleted (they cannot receive messages).
	 */
	public static ArrayList<Person> getSeperatedPersons(ArrayList<Person> persons) {
		ArrayList<Person> result = new ArrayList<Person>();
		for (Person p : persons) {
			if (SeperatedInfoCache.isDeletedDept(p.deptId) || SeperatedInfoCache.isDeletedPerson(p.personId)) {
				result.add(p);
			}
		}
		return result;
	}

	/**
	 * True when the scanned text is the link of a person's QR card: ".../qr.php?type=0&account=...".
	 */
	public static boolean isQRCodeCard(String msg) {
		if (msg == null) {
			return false;
		}
		int index = msg.indexOf("/qr.php?");
		if (index < 0) {
			return false;
		}
		String query = msg.substring(index + "/qr.php?".length());
		return "0".equals(getQueryValue(query, "type")) && getQueryValue(query, "account") != null;
	}

	/**
	 * The account of a QR card link (the URL-decoded account parameter).
	 */
	public static String getQRCodeAccount(String msg) throws UnsupportedEncodingException {
		String query = msg.substring(msg.indexOf('?') + 1);
		String account = getQueryValue(query, "account");
		if (account == null) {
			throw new IllegalArgumentException("no account in " + msg);
		}
		return URLDecoder.decode(account, "UTF-8");
	}

	private static String getQueryValue(String query, String name) {
		for (String param : query.split("&")) {
			int eq = param.indexOf('=');
			if (eq > 0 && param.substring(0, eq).equals(name)) {
				return param.substring(eq + 1);
			}
		}
		return null;
	}

	private static boolean isSpanned(Spannable ss, int start, int end) {
		return ss.getSpans(start, end, android.text.style.ClickableSpan.class).length > 0;
	}

	/**
	 * Makes the mail addresses, web addresses and phone numbers of msg clickable in ss, which holds
	 * the same text, and returns ss.
	 */
	public static CharSequence getChatContentWithSpan(String msg, SpannableString ss) {
		if (msg == null) {
			return ss;
		}
		Matcher m = EMAIL_PATTERN.matcher(msg);
		while (m.find()) {
			ss.setSpan(new ClickableEmailSpan(m.group()), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		m = URL_PATTERN.matcher(msg);
		while (m.find()) {
			if (isSpanned(ss, m.start(), m.end())) {
				continue;
			}
			String url = m.group();
			String link = url.startsWith("www.") ? "http://" + url : url;
			ss.setSpan(new ClickableURLSpan(link, url), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		m = PHONE_PATTERN.matcher(msg);
		while (m.find()) {
			if (isSpanned(ss, m.start(), m.end())) {
				continue;
			}
			ss.setSpan(new ClickablePhoneSpan(m.group()), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/**
	 * Makes the mail addresses of msg open the mail app, in ss, which holds the same text.
	 */
	public static CharSequence getMailWithSpan(String msg, SpannableString ss) {
		if (msg == null) {
			return ss;
		}
		Matcher m = EMAIL_PATTERN.matcher(msg);
		while (m.find()) {
			ss.setSpan(new ClickableEmailSpanTwo(m.group()), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/**
	 * Feed text with "Name: " in front (personId != 0), "Name reply Name2: " for a reply
	 * (replyId != 0), the @names put back at their positions and faces as images. Names open the
	 * person's feeds.
	 */
	public static SpannableString getContentWithAtAndFace(long personId, long replyId, String content,
			List<FeedAtItem> atItems) {
		StringBuilder sb = new StringBuilder();
		List<int[]> nameSpans = new ArrayList<int[]>();
		List<Long> nameIds = new ArrayList<Long>();
		if (personId != 0) {
			appendName(sb, personId, nameSpans, nameIds);
			if (replyId != 0) {
				sb.append(" ").append(GlobalData.globalContext.getString(R.string.reply)).append(" ");
				appendName(sb, replyId, nameSpans, nameIds);
			}
			sb.append(": ");
		}
		return buildAtAndFace(sb, content, atItems, nameSpans, nameIds);
	}

	/**
	 * Feed text with the @names put back at their positions and faces as images.
	 */
	public static SpannableString getContentWithAtAndFaceNoName(String content, List<FeedAtItem> atItems) {
		return buildAtAndFace(new StringBuilder(), content, atItems, new ArrayList<int[]>(), new ArrayList<Long>());
	}

	private static void appendName(StringBuilder sb, long personId, List<int[]> nameSpans, List<Long> nameIds) {
		int start = sb.length();
		sb.append(getPersonName(personId));
		nameSpans.add(new int[] { start, sb.length() });
		nameIds.add(personId);
	}

	/**
	 * The positions of the @items count in the text without names, in ascending order, so each
	 * name goes in at its position plus the length of the names already put in.
	 */
	private static SpannableString buildAtAndFace(StringBuilder sb, String content, List<FeedAtItem> atItems,
			List<int[]> nameSpans, List<Long> nameIds) {
		int offset = sb.length();
		StringBuilder body = new StringBuilder(content == null ? "" : content);
		int added = 0;
		if (atItems != null) {
			for (FeedAtItem item : atItems) {
				String name = item.getName() != null ? item.getName() : "@" + getPersonName(item.personId);
				int pos = Math.min(Math.max(item.position, 0) + added, body.length());
				body.insert(pos, name);
				nameSpans.add(new int[] { offset + pos, offset + pos + name.length() });
				nameIds.add(item.personId);
				added += name.length();
			}
		}
		sb.append(body);
		SpannableString ss = FacesConverter.getInstance().getFacesSpannableString(sb.toString(), GlobalData.globalContext);
		for (int i = 0; i < nameSpans.size(); i++) {
			int[] span = nameSpans.get(i);
			ss.setSpan(new FeedClickableSpan(nameIds.get(i)), span[0], span[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
}
