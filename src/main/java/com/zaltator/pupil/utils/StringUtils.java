/*
 * Static helpers for parsing and checking strings, comparing typed answers with expected ones, and
 * turning scores and deadlines into display values. The parse methods catch their exceptions and
 * fall back to 0 or false, most of them logging the input through FileLogUtils. The pattern checks
 * all go through isMatch, which trims the input before matching.
 */
package com.zaltator.pupil.utils;

import com.zaltator.pupil.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {
	private static final String LOG_TAG = "StringUtils";

	public static boolean strEmpty(Object src) {
		// The object's string form is trimmed first, so null, "" and "   " all count as empty.
		return src == null || (src + "").trim().length() < 1;
	}

	public static String removeLastZero(String src) {
		if (strEmpty(src)) {
			src = "0";
		} else if (src.contains(".") && src.length() >= 3) {
			// Only trailing zeros after a decimal point are removed: "12.500" becomes "12.5",
			// "3.00" becomes "3", and "100" is left alone because it has no point.
			while (src.endsWith("0")) {
				src = src.substring(0, src.length() - 1);
			}

			if (src.endsWith(".")) {
				src = src.substring(0, src.length() - 1);
			}
		}

		return src;
	}

	public static String removeLastZero(Object obj, int digit) {
		String str = "";

		if (obj == null) {
			str = "0";
		} else {
			float srcF = parseFloat(obj, digit);
			// The float is rounded to digit places and then printed, so 3.14159 with digit 2 gives
			// "3.14" and 2.0 gives "2".
			str = removeLastZero(srcF + "");
		}
		return str;
	}

	/**
	 * 随机生成长度为len的任意字符串（任意为数字）
	 * @param len
	 * @return
     */
	public static String getRandomStr(int len) {
		String val = "";
		Random random = new Random();
		for(int i = 0; i < len; i++) {
			// Each character is an independent digit 0 to 9, so leading zeros are possible; a len
			// of 0 or less gives "".
			int temp = random.nextInt(10);//生成0~9的随机整数
			val += temp;
		}
		return val;
	}

	/**
	 * 异常转为字符串
	 * @param t
	 * @return
     */
	public static String execption2Str(Throwable t) {
		String result = "";
		if (null != t) {
			Throwable temp = t;
			// Any UnknownHostException anywhere in the cause chain makes the whole result ""
			// instead of a stack trace.
			while (null != temp) {
				if (temp instanceof UnknownHostException) {
					return result;
				}
				temp = temp.getCause();
			}
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			pw.flush();
			result = sw.toString();
		}
		return result;
	}

	private static boolean isMatch(String src, String rule) {
		boolean result = false;
		if (strEmpty(src)) {
			return false;
		}
		src = src.trim();

		Pattern pattern = Pattern.compile(rule);
		Matcher matcher = pattern.matcher(src);
		result = matcher.matches();

		return result;
	}

	public static boolean isPhone(String src) {
		String rule = "^\\d{11}$";
		return isMatch(src, rule);
	}

	/**
	 * 是否为num位的数字
	 *
	 * @param src
	 * @param num
	 * @return
	 */
	public static boolean isDigitsNum(String src, int num) {
		// The count is inserted into the regex, so num 6 builds ^\d{6}$ and accepts exactly six
		// digits.
		String rule = "^\\d{" + num + "}$";
		return isMatch(src, rule);
	}

	public static boolean isNum(String src) {
		// An optional leading minus sign followed by digits only: "-12" passes, while "1.5" and
		// "+3" do not.
		String rule = "^-?\\d+$";
		return isMatch(src, rule);
	}

	public static float parseFloat(String src) {
		float result = 0;

		try {
			result = strEmpty(src) ? 0 : Float.valueOf(src);
		} catch (Exception e) {
			FileLogUtils.i(LOG_TAG, "parseFloat[" + src + "]");
		}

		return result;
	}

	public static int parseInt(String src) {
		int result = 0;
		try {
			// The input is parsed as a double and truncated toward zero, so "3.9" gives 3 and
			// "-3.9" gives -3; null or non-numeric text gives 0.
			result = Double.valueOf(src).intValue();
		} catch (Exception e) {
			FileLogUtils.i(LOG_TAG, "parseInt[" + src + "]");
		}

		return result;
	}

	/**
	 * 保留2位小数
	 * 
	 * @return
	 */
	public static float parseFloatD2(Object obj) {
		return parseFloat(obj, 2);
	}

	public static float parseFloat(Object obj, int digit) {
		float result = 0;

		if (obj == null) {
			return result;
		}

		try {
			float value = parseFloat(obj + "");
			BigDecimal b = new BigDecimal(value);
			// HALF_UP rounding at digit places: 2.5 with digit 0 becomes 3, and 3.14159 with digit
			// 2 becomes 3.14.
			result = b.setScale(digit, BigDecimal.ROUND_HALF_UP).floatValue();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 对字符串进行url编码
	 * 
	 * @param paramString
	 * @return
	 */
	public static String toURLEncoded(String paramString) {
		if (paramString == null || paramString.equals("")) {
			return "";
		}

		try {
			String str = new String(paramString.getBytes(), "UTF-8");
			// Encodes form-style: "a b&c" becomes "a+b%26c".
			str = URLEncoder.encode(str, "UTF-8");
			return str;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return "";
	}

	public static boolean parseBoolean(String src) {
		boolean result = false;

		try {
			// Boolean.valueOf returns true only for "true" in any letter case; null and every
			// other text give false.
			result = Boolean.valueOf(src);
		} catch (Exception e) {
			FileLogUtils.i(LOG_TAG, "parseBoolean[" + src + "]");
		}

		return result;
	}

	public static Long parseLong(String src) {
		long result = 0;
		try {
			// Null, decimals such as "1.5" and overflowing values all fall back to 0 without
			// logging.
			result = Long.valueOf(src);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 获取单一能匹配的单词(只考虑字母和数字)，另外最终结果一定是小写
	 *
	 * @param src
	 * @return
	 */
	public static String getSigleMatchWord(String src) {
		return getSigleMatchWordNoLowCase(src).toLowerCase();
	}

	/**
	 * 获取单一能匹配的单词(只考虑字母和数字)，不转换大小写
	 *
	 * @return
	 */
	public static String getSigleMatchWordNoLowCase(String src) {
		String result = "";

		if (strEmpty(src)) {
			return result;
		}

		src = src.trim();

		int len = src.length();
		int start = 0;
		int end = len;
		// Finds the first and last ASCII letter or digit: "\"Hello!\"" trims to "Hello".
		// Punctuation inside the word, as in "don't", is kept.
		for (int i = 0; i < len; i++) {
			char ch = src.charAt(i);
			if (isLetter(ch) || isNum(ch + "")) {
				start = i;
				break;
			}
		}

		// The loop stops at start, so end is always greater than start and the substring cannot
		// fail.
		for (int j = len - 1; j >= start; j--) {
			char ch = src.charAt(j);
			if (isLetter(ch) || isNum(ch + "")) {
				end = j + 1;
				break;
			}
		}

		if (end > start) {
			try {
				result = src.substring(start, end);
			} catch (Exception e) {
				FileLogUtils.i(LOG_TAG, "getSigleMatchWordNoLowCase[" + src
						+ "]");
				result = src;
			}
		} else {
			// With no letter or digit at all, start stays 0 and end stays len, so the trimmed
			// input is returned unchanged.
			result = src;
		}

		return result;
	}

	/**
	 * 判断是否为字母
	 *
	 * @param ch
	 * @return
	 */
	public static boolean isLetter(char ch) {
		// Character codes 65 to 90 are A to Z and 97 to 122 are a to z, so accented letters do not
		// count.
		return (ch > 64 && ch < 91) || (ch > 96 && ch < 123);
	}

	/**
	 * 是否为网络录音
	 *
	 * @param record
	 * @return
	 */
	public static boolean isNetRecord(String record) {
		if (!isUrl(record)) {
			return false;
		}

		// The extension check is case-sensitive, so ".MP3" is not matched.
		return record.endsWith(".wav") || record.endsWith(".mp3");
	}

	/**
	 * 判断是否为url
	 *
	 * @param src
	 * @return
	 */
	public static boolean isUrl(String src) {
		return !strEmpty(src)
				&& (src.startsWith("http://") || src.startsWith("https://"));
	}

	/**
	 * 判断是否为url或支付宝协议
	 *
	 * @param src
	 * @return
	 */
	public static boolean isUrlOrAlipay(String src) {
		return !strEmpty(src)
				&& (src.startsWith("http://") || src.startsWith("https://") || src
				.startsWith("alipay:"));
	}

	/**
	 * 判断两个字符串是否相同(多答案以/分开)
	 *
	 * @param answer
	 * @param rightAnswer
	 * @return
	 */
	public static boolean equals2Str(String answer, String rightAnswer) {
		boolean result = false;

		if (answer == null || rightAnswer == null || strEmpty(answer)) {
			return result;
		}

		rightAnswer = rightAnswer.trim();
		String[] arr = rightAnswer.split("/");

		String userAn = answer.trim();
		String[] userAnswer = userAn.split("\\s+");

		// 左侧是正确答案，一个作业可以配置多个正确答案
		for (String an : arr) {
			boolean isOk = true;
			String[] temp1 = an.trim().split("\\s+");
			if (temp1.length != userAnswer.length || temp1.length <= 0) {
				continue;
			}
			for (int i = 0; i < temp1.length; i++) {
				if (temp1[i] == null || userAnswer[i] == null) {
					isOk = false;
					break;
				}
				// Words are compared without regard to letter case.
				if (!temp1[i].toLowerCase().equals(userAnswer[i].toLowerCase())) {
					isOk = false;
					break;
				}
			}
			if (isOk) {
				return true;
			}

		}

		return result;
	}

	/**
	 * cdn url 转为文件接口 URL
	 *
	 * @param cdnUrl
	 * @return
	 */
	public static String getFileUrlFromCdnUrl(String cdnUrl) {
		String result = "";

		/**
		 * CdnServer 地址前缀长度为26位，cdnUrl 长度必须大于30
		 */
		if (cdnUrl == null || cdnUrl.length() <= 30) {
			return result;
		}

		String preStr = cdnUrl.substring(0, 26);
		if (!preStr.contains("cdn")) {
			return result;
		}

		// Every "cdn" inside the 26-character prefix becomes "file", so the result grows by one
		// character per replacement, and the rest of the URL is kept.
		result = preStr.replace("cdn", "file") + cdnUrl.substring(26);

		return result;
	}

	public static int getColorByPoint(float point) {
		// Fully opaque ARGB colors; the score is checked against SCORE_GOOD first and then
		// SCORE_EXCELLENT, and this value is kept at or above both.
		int color = 0xFF43CB75;

		if (point < EtsConstant.SCORE_GOOD) {
			color = 0xFFFF6268;
		} else if (point < EtsConstant.SCORE_EXCELLENT) {
			color = 0xFFFEA600;
		}

		return color;
	}

	/**
	 * 根据分数获取背景资源ID
	 *
	 * @param point
	 * @return
	 */
	public static int getBgByPoint(float point) {
		// Uses the same thresholds as getColorByPoint, so a score's color and background always
		// fall in the same band.
		int id = R.drawable.selector_readwrite_answerstatus_correct_bg;

		if (point < EtsConstant.SCORE_GOOD) {
			id = R.drawable.selector_readwrite_answerstatus_error_bg;
		} else if (point < EtsConstant.SCORE_EXCELLENT) {
			id = R.drawable.selector_readwrite_answerstatus_half_bg;
		}

		return id;
	}

	/**
	 * 获取作业标题，如 yyyy-MM-dd HH:mm (周三) 已截止
	 * @param endTime
	 * @return
	 */
	public static String getWorkTitle(long endTime) {
		String title = "";

		// Any endTime of 10 or less is treated as having no deadline.
		if (endTime <= 10) {
			title = "\u6ca1\u6709\u65f6\u95f4\u9650\u5236";
		} else {
			int spacDay = DateUtils.getDaySpacing(endTime);
			String weekDay = DateUtils.getWeekStr(endTime);
			// A spacing of 0, 1 or -1 days swaps the weekday for a relative label, with positive
			// and negative spacing getting different labels; any other spacing keeps the weekday
			// text.
			if (spacDay == 0) {
				weekDay = "\u4eca\u5929";
			} else if (Math.abs(spacDay) <= 1) {
				if (spacDay > 0) {
					weekDay = "\u6628\u5929";
				} else {
					weekDay = "\u660e\u5929";
				}
			}

			title = DateUtils.formatDate(endTime, "yyyy-MM-dd HH:mm") + " (" + weekDay + ") "
					+"\u5df2\u622a\u6b62";
		}

		return title;
	}
}
