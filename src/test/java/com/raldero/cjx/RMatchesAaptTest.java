/*
 * Checks that every resource id in the aapt-generated R.java named by the aapt.r.java system
 * property equals the id in the committed R classes. It parses that source with a regular
 * expression into a map from names like "id.main_tab" to hex strings, builds the same kind of map
 * from the app's and the common library's R classes by reflection, and compares the two over
 * aapt's names.
 */
package com.raldero.cjx;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** Every resource that aapt packs keeps the id that the committed R classes give its name. */
public class RMatchesAaptTest {
	@Test
	public void aaptIdsAreTheCommittedOnes() throws Exception {
		String src = Files.readString(Path.of(System.getProperty("aapt.r.java")));
		Map<String, String> aapt = new TreeMap<>();
		String type = null;
		// Each match is either a class header, filling group 1, or an int field with name and hex
		// value in groups 2 and 3.
		Matcher m = Pattern.compile("class (\\w+) \\{|public static final int (\\w+)=0x([0-9a-fA-F]+);").matcher(src);
		while (m.find()) {
			// type keeps the latest class header, so each field is named after the nested class
			// that declares it.
			if (m.group(1) != null) type = m.group(1);
			else aapt.put(type + "." + m.group(2), String.format("0x%08x", Long.parseLong(m.group(3), 16)));
		}
		Map<String, String> mine = new TreeMap<>();
		// Both R classes write into one map, so a name in both keeps the value from com.common.R.
		for (Class<?> r : new Class<?>[] { R.class, com.common.R.class })
			for (Class<?> c : r.getDeclaredClasses())
				for (Field f : c.getDeclaredFields())
					if (f.getType() == int.class) mine.put(c.getSimpleName() + "." + f.getName(), String.format("0x%08x", f.getInt(null)));
		// An empty parse would make the comparison pass trivially.
		assertFalse(aapt.isEmpty());
		Map<String, String> committed = new TreeMap<>();
		// Restricted to aapt's names, with null for a name the committed classes lack, so a
		// missing or different id fails and committed names that aapt lacks are ignored.
		for (String name : aapt.keySet()) committed.put(name, mine.get(name));
		assertEquals(committed, aapt);
	}
}
