// Stands in for the organisation directory behind the app's servers (departments, accounts with
// passwords and profile fields, and each account's rights and settings), read from the stub's data
// file (stubs/server/data/org.properties) when the stub servers start.
package com.ixvitro.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

final class OrgData {

	static final class Dept {
		long id;
		long parent;
		String name;
		long updated;
	}

	static final class Person {
		long id;
		long dept;
		String account;
		String password;
		String name;
		String remark;
		String avatar;
		String mobile;
		String tel;
		String sex;
		String post;
		String email;
		String address;
		String country;
		String province;
		String city;
		String description;
		/** "active", "deleted" (listed as deleted, login refused) or "disabled" (login refused). */
		String state;
		long updated;
		/** Positional rights of reply 267 (1 mobile, 2 create group, ... 12 bulletin), 1 = granted. */
		int[] rights;
		/** Departments the account may see (reply 125); a single 0 = all. */
		long[] visibleDepts;
		/** Personal settings of reply 173, in order. */
		int[] settings;
		long[] mutedPersons;
		long[] mutedGroups;
		long[] mutedFeeds;
		long[] separatedPersons;
		long[] separatedDepts;
		long[] fileSeparatedPersons;
		long[] fileSeparatedDepts;
		/** Auto-register organisations: the name the user logs in with, and the bound mobile and email. */
		String alias;
		volatile String bindMobile;
		volatile String bindEmail;

		boolean isDeleted() {
			return "deleted".equals(state);
		}
	}

	final String domain;
	/** Service mode the route server tells the client: 1 web mail, 2 auto-register (org.mode). */
	final int mode;
	/** The organisation's id in auto-register mode (org.id); accounts there are "<person id>@<org id>". */
	final long orgId;
	/** Version time of the data (unix seconds): the file's modification time unless org.time is set. */
	final long time;
	final Map<Long, Dept> depts = new LinkedHashMap<Long, Dept>();
	final Map<Long, Person> persons = new LinkedHashMap<Long, Person>();
	final String updateVersion;
	final String updateRemark;
	/** The package of the offered version (update.package, relative to the data file's folder), or null. */
	final File updatePackage;

	private OrgData(Properties p, long fileTime, File dir) {
		domain = p.getProperty("org.domain", "").trim();
		time = parseLong(p.getProperty("org.time"), fileTime);
		mode = (int) parseLong(p.getProperty("org.mode"), 1);
		orgId = parseLong(p.getProperty("org.id"), 0);
		updateVersion = p.getProperty("update.version", "").trim();
		updateRemark = p.getProperty("update.remark", "").trim();
		String pkg = p.getProperty("update.package", "").trim();
		updatePackage = pkg.length() == 0 ? null : new File(pkg).isAbsolute() ? new File(pkg) : new File(dir, pkg);
		for (long id : ids(p, "dept.")) {
			String k = "dept." + id + ".";
			Dept d = new Dept();
			d.id = id;
			d.parent = parseLong(p.getProperty(k + "parent"), 0);
			d.name = p.getProperty(k + "name", "").trim();
			d.updated = parseLong(p.getProperty(k + "updated"), time);
			depts.put(id, d);
		}
		for (long id : ids(p, "person.")) {
			Person x = new Person();
			x.id = id;
			x.dept = parseLong(get(p, id, "dept"), 0);
			x.account = get(p, id, "account").toLowerCase();
			x.password = get(p, id, "password");
			x.name = get(p, id, "name");
			x.remark = get(p, id, "remark");
			x.avatar = get(p, id, "avatar");
			if (x.avatar.length() == 0) {
				x.avatar = "0";
			}
			x.mobile = get(p, id, "mobile");
			x.tel = get(p, id, "tel");
			x.sex = get(p, id, "sex");
			x.post = get(p, id, "post");
			x.email = get(p, id, "email");
			x.address = get(p, id, "address");
			x.country = get(p, id, "country");
			x.province = get(p, id, "province");
			x.city = get(p, id, "city");
			x.description = get(p, id, "description");
			x.state = get(p, id, "state");
			if (x.state.length() == 0) {
				x.state = "active";
			}
			x.updated = parseLong(get(p, id, "updated"), time);
			x.rights = ints(get(p, id, "rights"));
			x.visibleDepts = longs(get(p, id, "visibleDepts"));
			x.settings = ints(get(p, id, "settings"));
			x.mutedPersons = longs(get(p, id, "mutedPersons"));
			x.mutedGroups = longs(get(p, id, "mutedGroups"));
			x.mutedFeeds = longs(get(p, id, "mutedFeeds"));
			x.separatedPersons = longs(get(p, id, "separatedPersons"));
			x.separatedDepts = longs(get(p, id, "separatedDepts"));
			x.fileSeparatedPersons = longs(get(p, id, "fileSeparatedPersons"));
			x.fileSeparatedDepts = longs(get(p, id, "fileSeparatedDepts"));
			x.alias = get(p, id, "alias").toLowerCase();
			x.bindMobile = get(p, id, "bindMobile");
			x.bindEmail = get(p, id, "bindEmail");
			persons.put(id, x);
		}
	}

	static OrgData load(File file) throws IOException {
		Properties p = new Properties();
		Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
		try {
			p.load(r);
		} finally {
			r.close();
		}
		return new OrgData(p, file.lastModified() / 1000, file.getAbsoluteFile().getParentFile());
	}

	Person byAccount(String account) {
		for (Person x : persons.values()) {
			if (x.account.equals(account) || x.alias.length() > 0 && x.alias.equals(account)) {
				return x;
			}
		}
		return null;
	}

	Person byId(long id) {
		return persons.get(id);
	}

	/** A person's value for key, else the default.<key> value, else "". */
	private static String get(Properties p, long id, String key) {
		String v = p.getProperty("person." + id + "." + key);
		if (v == null) {
			v = p.getProperty("default." + key, "");
		}
		return v.trim();
	}

	private static List<Long> ids(Properties p, String prefix) {
		TreeSet<Long> set = new TreeSet<Long>();
		for (String k : p.stringPropertyNames()) {
			if (k.startsWith(prefix)) {
				int dot = k.indexOf('.', prefix.length());
				if (dot > prefix.length()) {
					set.add(Long.parseLong(k.substring(prefix.length(), dot)));
				}
			}
		}
		List<Long> l = new ArrayList<Long>(set);
		Collections.sort(l);
		return l;
	}

	private static long parseLong(String s, long def) {
		if (s == null || s.trim().length() == 0) {
			return def;
		}
		return Long.parseLong(s.trim());
	}

	private static long[] longs(String s) {
		if (s.length() == 0) {
			return new long[0];
		}
		String[] parts = s.split(",");
		long[] r = new long[parts.length];
		for (int i = 0; i < parts.length; i++) {
			r[i] = Long.parseLong(parts[i].trim());
		}
		return r;
	}

	private static int[] ints(String s) {
		long[] l = longs(s);
		int[] r = new int[l.length];
		for (int i = 0; i < l.length; i++) {
			r[i] = (int) l[i];
		}
		return r;
	}
}
