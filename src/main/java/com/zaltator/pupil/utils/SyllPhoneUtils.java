package com.zaltator.pupil.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取音标类
 */
public class SyllPhoneUtils {

	/**
	 * Static, so every call reads the same table; it is filled once, when the single instance is
	 * built.
	 */
	private static Map<String, String> syllPhoneMap = new HashMap<String, String>();
	private static SyllPhoneUtils _instance = null;

	/**
	 * Creates the instance on first call, and that is what triggers init.
	 */
	public static SyllPhoneUtils getInstance() {
		if (_instance == null) {
			_instance = new SyllPhoneUtils();
		}
		return _instance;
	}

	private SyllPhoneUtils() {
		init();
	}

	/**
	 * Lookup is case-sensitive on lowercase codes, so "SH" or an unknown code gives "", and "sh"
	 * gives "ʃ".
	 */
	public String getPhoneBySyll(String syll) {
		if (syllPhoneMap.keySet().contains(syll)) {
			return syllPhoneMap.get(syll);
		} else {
			return "";
		}
	}

	/**
	 * Maps one- and two-letter lowercase phone codes to IPA symbols; a repeated put with the same
	 * key would replace the earlier value.
	 */
	private void init() {
		syllPhoneMap.put("aa", "ɑː");
		syllPhoneMap.put("oo", "ɒ");
		syllPhoneMap.put("ae", "æ");
		syllPhoneMap.put("ah", "ʌ");
		syllPhoneMap.put("ao", "ɔː");
		syllPhoneMap.put("aw", "aʊ");
		syllPhoneMap.put("ax", "ə");
		syllPhoneMap.put("ay", "aɪ");
		syllPhoneMap.put("eh", "e");
		syllPhoneMap.put("er", "ɜː");
		syllPhoneMap.put("ey", "eɪ");
		syllPhoneMap.put("ih", "ɪ");
		syllPhoneMap.put("iy", "iː");
		syllPhoneMap.put("ow", "əʊ");
		syllPhoneMap.put("oy", "ɒɪ");
		syllPhoneMap.put("uh", "ʊ");
		syllPhoneMap.put("uw", "u:");
		syllPhoneMap.put("ch", "tʃ");
		syllPhoneMap.put("dh", "ð");
		syllPhoneMap.put("hh", "h");
		syllPhoneMap.put("jh", "dʒ");
		syllPhoneMap.put("ng", "ŋ");
		syllPhoneMap.put("sh", "ʃ");
		syllPhoneMap.put("th", "θ");
		syllPhoneMap.put("tr", "tr");
		syllPhoneMap.put("zh", "ʒ");
		syllPhoneMap.put("y", "j");
		syllPhoneMap.put("d", "d");
		syllPhoneMap.put("k", "k");
		syllPhoneMap.put("l", "l");
		syllPhoneMap.put("m", "m");
		syllPhoneMap.put("n", "n");
		syllPhoneMap.put("b", "b");
		syllPhoneMap.put("f", "f");
		syllPhoneMap.put("g", "g");
		syllPhoneMap.put("p", "p");
		syllPhoneMap.put("r", "r");
		syllPhoneMap.put("s", "s");
		syllPhoneMap.put("t", "t");
		syllPhoneMap.put("v", "v");
		syllPhoneMap.put("w", "w");
		syllPhoneMap.put("z", "z");
		syllPhoneMap.put("ar", "eə");
		syllPhoneMap.put("ir", "ɪə");
		syllPhoneMap.put("ur", "ʊə");
	}
}
