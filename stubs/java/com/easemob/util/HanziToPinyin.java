/*
 * Stand-in for the EaseMob SDK's com.easemob.util.HanziToPinyin: splits a text into tokens.
 * Each Chinese character is a PINYIN token whose target is its (first) reading in capitals
 * without tone, from pinyin4j; runs of other characters are LATIN (Latin-1) or UNKNOWN tokens
 * whose target is the text itself; spaces separate tokens.
 */
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {

	private static final HanziToPinyin sInstance = new HanziToPinyin();

	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		public String source;
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private HanziToPinyin() {
		mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return sInstance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder run = new StringBuilder();
		int runType = Token.LATIN;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c == ' ') {
				addRun(tokens, run, runType);
				continue;
			}
			String pinyin = pinyin(c);
			if (pinyin != null) {
				addRun(tokens, run, runType);
				tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
				continue;
			}
			int type = c < 256 ? Token.LATIN : Token.UNKNOWN;
			if (type != runType) {
				addRun(tokens, run, runType);
				runType = type;
			}
			run.append(c);
		}
		addRun(tokens, run, runType);
		return tokens;
	}

	private static void addRun(ArrayList<Token> tokens, StringBuilder run, int type) {
		if (run.length() > 0) {
			tokens.add(new Token(type, run.toString(), run.toString()));
			run.setLength(0);
		}
	}

	private String pinyin(char c) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			return readings == null || readings.length == 0 ? null : readings[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}
}
