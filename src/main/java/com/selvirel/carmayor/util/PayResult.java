package com.selvirel.carmayor.util;

/**
 * Alipay's pay result text, "resultStatus={9000};memo={...};result={...}", split into its parts.
 * "9000" is paid.
 */
public class PayResult {
	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// Splits only before a known key, so a ';' inside a value stays in it.
		for (String part : rawResult.split(";(?=(resultStatus|memo|result)=)")) {
			int eq = part.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = part.substring(0, eq).trim();
			String value = valueOf(part.substring(eq + 1));
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("result".equals(key)) {
				result = value;
			}
		}
	}

	/**
	 * The text inside the braces of "{...}" (or the text itself without braces).
	 */
	private static String valueOf(String v) {
		v = v.trim();
		if (v.startsWith("{") && v.endsWith("}")) {
			return v.substring(1, v.length() - 1);
		}
		return v;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
