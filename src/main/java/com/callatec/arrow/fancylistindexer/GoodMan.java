/*
 * Pairs a name with a sort key built once in the constructor through pinyin4j. Each char that has
 * a Hanyu reading adds its first reading, upper case and without tone. Any other char adds itself
 * upper-cased. compareTo orders by that key only, so sorting GoodMan objects orders the names by
 * the Latin spelling of their readings.
 */
package com.callatec.arrow.fancylistindexer;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * A brand name with its upper-case pinyin (other characters kept, upper-cased); sorts by pinyin.
 */
public class GoodMan implements Comparable<GoodMan> {
	private String name;
	private String pinyin;

	public GoodMan(String name) {
		this.name = name;
		this.pinyin = toPinyin(name);
	}

	public String getName() {
		return name;
	}

	public String getPinyin() {
		return pinyin;
	}

	@Override
	public int compareTo(GoodMan another) {
		return pinyin.compareTo(another.pinyin);
	}

	private static String toPinyin(String text) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			// Stays null when the format exception is thrown, so such a char takes the fallback
			// below.
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// Takes the fallback when no reading comes back, whether null or an empty array; for
			// example 'a' adds "A" and '3' adds "3".
			sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(Character.toUpperCase(c)));
		}
		return sb.toString();
	}
}
