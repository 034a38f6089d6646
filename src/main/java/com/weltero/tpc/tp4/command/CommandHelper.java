/*
 * Turns textual command arguments into values: address or state specifications become a set of
 * shorts, and justification strings become a Justification plus x and y offsets in a
 * JustificationValues. Both justification parsers pass their numeric parts to parsePotentialInt,
 * which accepts an optional sign and decimal or hex digits. Number format failures are logged
 * instead of thrown, and the affected field keeps its default.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.tp4.model.enums.Justification;
import com.weltero.tpc.utils.Logger;

import java.util.Collection;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class for parsing commands.
 */
public final class CommandHelper {
	private static final Pattern RANGE_PATTERN = Pattern.compile("([0-9]+[&\\.][0-9]+)|([0-9]+)");
	private static final Pattern NODIGIT_PATTERN = Pattern.compile("[^0-9]");
	private static final Pattern SEPARATOR_PATTERN = Pattern.compile("[ ,]");
	private static final Pattern INTEGER_PATTERN = Pattern.compile("([+-]?[a-fA-F0-9]+)");
	private static final Pattern INTEGER_Y_PATTERN = Pattern.compile("^\\s*([+-]?[a-fA-F0-9]+)");
	private static final Pattern INTEGER_Y_IN_X_PATTERN = Pattern.compile("^(\\s+|,\\s*)([+-]?[a-fA-F0-9]+)");
	private static final Pattern JUSTIFICATION_PATTERN = Pattern.compile("(\\d+)[^0-9a-fA-F+\\-]+([+-]?\\s*[a-fA-F0-9]+)?[^0-9a-fA-F+\\-]+([+-]?\\s*[a-fA-F0-9]+)?");

	/**
	 * Reads only the first RANGE_PATTERN match: "3.7" gives 3,4,5,6,7, "7&3" gives {3,7} after the
	 * swap, and "5" gives {5}; later numbers, such as the 2 in "5,2", are ignored, and text with
	 * no digits gives an empty set.
	 */
	public static Collection<Short> getRange(String addressRange) {
		Matcher matcher = RANGE_PATTERN.matcher(addressRange);
		HashSet<Short> range = new HashSet<Short>();

		if (matcher.find()) {
			for (int i = 1; i <= matcher.groupCount(); i++) {
				String value = matcher.group(i);

				if (!TextUtils.isEmpty(value)) {
					if (value.contains(".")) {
						String[] ranges = value.split("\\.");
						if (ranges.length == 2) {
							Short beginAddress = null;
							Short endAddress = null;
							try {
								beginAddress = Short.parseShort(ranges[0]);
								endAddress = Short.parseShort(ranges[1]);
							} catch (NumberFormatException e) {
								Logger.w(e);
							}

							// If either bound is too large for a short, nothing is added for this
							// match; beginAddress may already hold a value, so both are checked.
							if (beginAddress != null && endAddress != null) {
								if (endAddress < beginAddress) {
									Short tmp = endAddress;
									endAddress = beginAddress;
									beginAddress = tmp;
								}

								// An int counter lets the loop end when endAddress is
								// Short.MAX_VALUE; a short counter would wrap and never exceed it.
								for (int code = beginAddress; code <= endAddress; code++) {
									range.add((short) code);
								}
							}
						}
					} else if (value.contains("&")) {
						String[] ranges = value.split("&");
						if (ranges.length == 2) {
							Short beginAddress = null;
							Short endAddress = null;
							try {
								beginAddress = Short.parseShort(ranges[0]);
								endAddress = Short.parseShort(ranges[1]);
							} catch (NumberFormatException e) {
								Logger.w(e);
							}

							if (beginAddress != null && endAddress != null) {
								if (endAddress < beginAddress) {
									Short tmp = endAddress;
									endAddress = beginAddress;
									beginAddress = tmp;
								}

								// The & form adds only the two endpoints, not the values between
								// them.
								range.add(beginAddress);
								range.add(endAddress);
							}
						}
					} else {
						try {
							range.add(Short.parseShort(value));
						} catch (NumberFormatException e) {
							// A single number too large for a short, such as 99999, adds nothing.
							Logger.v(e.toString());
						}
					}
				}
			}
		}

		return range;
	}

	/**
	 * Expects "<justification><sep><x><sep><y>", and x and y are read only when the justification
	 * is ABSOLUTE; "0,10,5" splits into 0, 10 and 5, but "0,10" needs a second separator, fails to
	 * match, and reaches the else branch.
	 */
	public static JustificationValues parseJustificationString(String value){
		JustificationValues values = new JustificationValues();

		// If Integer.decode rejects a one-character value, its code point replaces it when that
		// code point is 0 to 9, so a raw character with code 3 becomes "3".
		if(value != null && value.length()==1) {
			Integer digit = null;
			try {
				Integer.decode(value);
			} catch (NumberFormatException e) {
				try {
					digit = value.codePointAt(0);
				} catch (NumberFormatException e1) {
				}
				if (digit != null && digit >= 0 && digit <= 9){
					value = digit.toString();
				}
			}
		}

		Matcher matcher = JUSTIFICATION_PATTERN.matcher(value);

		if(matcher.find()){
			if(matcher.groupCount() > 0){
				String justificationValue = matcher.group(1);
				try {
					values.justification = TextUtils.isEmpty(justificationValue) ? Justification.ABSOLUTE : Justification.parse(Integer.decode(justificationValue));
				} catch (NumberFormatException e) {
					Logger.d(e.toString());
				}
			}
			// For any justification other than ABSOLUTE, x and y stay 0.
			if(values.justification == Justification.ABSOLUTE) {
				if (matcher.groupCount() > 1) {
					values.x = parsePotentialInt(matcher.group(2), values.x);
				}

				if (matcher.groupCount() > 2) {
					values.y = parsePotentialInt(matcher.group(3), values.y);
				}
			}
		} else {
			try {
		  		// Covers a bare number such as "5"; inputs such as "0,10" fail to decode here and
		  		// leave the default ABSOLUTE.
		  		values.justification = TextUtils.isEmpty(value) ? Justification.ABSOLUTE : Justification.parse(Integer.decode(value));
			} catch (NumberFormatException e) {
				Logger.d(e.toString());
			}
		}

		return values;
	}

	/**
	 * Splits at the first non-digit: the text before it is the justification, and the rest holds x
	 * and y separated by a space or comma; "0,10,20" gives the justification from "0", then s is
	 * "10,20", x is 10 and y is 20.
	 */
	public static JustificationValues parseJustificationStringForBMF(String value){
		JustificationValues values = new JustificationValues();

		Matcher matcher = NODIGIT_PATTERN.matcher(value);
		int iXY = 0;

		String justificationValue = value;
		if(matcher.find()){
			iXY = matcher.end();

			if(iXY > 0) {
				justificationValue = value.substring(0, iXY - 1).trim();
			}
		}

		try {
			values.justification = TextUtils.isEmpty(justificationValue) ? Justification.ABSOLUTE : Justification.parse(Integer.decode(justificationValue));
		} catch (NumberFormatException e) {
			Logger.d(e.toString());
		}

		// Coordinates are parsed only if at least two characters follow the first non-digit, so
		// "0,5" leaves x at 0.
		if(values.justification == Justification.ABSOLUTE && iXY < value.length() -1) {
			String s = value.substring(iXY).trim();

			String sX = null;
			String sY = null;

			matcher = SEPARATOR_PATTERN.matcher(s);
			if (matcher.find()) {
				iXY = matcher.end();

				// The iXY - 1 end index drops the separator itself.
				sX = s.substring(0, iXY - 1).trim();
				sY = s.substring(iXY).trim();
			}
			else{
				sX = s;
			}

			matcher = INTEGER_PATTERN.matcher(sX);

			if(matcher.find()) {
				values.x = parsePotentialInt(matcher.group(1), values.x);

				// Reached only when s holds no space or comma, so the y pattern can only succeed
				// on other whitespace: "10\t20" gives y = 20.
				if(sY == null){
					s = sX.substring(matcher.end());
					matcher = INTEGER_Y_IN_X_PATTERN.matcher(s);
					if(matcher.find()) {
						// group 1 is the separator, group 2 the y value
						values.y = parsePotentialInt(matcher.group(2), values.y);
					}
				}
			}

			if(sY != null){
				matcher = INTEGER_Y_PATTERN.matcher(sY);
				if(matcher.find()) {
					values.y = parsePotentialInt(matcher.group(1), values.y);
				}
			}
		}

		return values;
	}

	/**
	 * Removes one leading sign, allowing spaces after it, then reads all-decimal text as decimal
	 * and anything else as its leading run of hex digits; "12" gives 12, "- 1F" gives -31, and
	 * values beyond int range are logged and give defaultValue.
	 */
	private static int parsePotentialInt(String source, int defaultValue){
		int result = defaultValue;
		int signFactor = 1;
		if(!TextUtils.isEmpty(source)) {
			source = source.trim();
			if(source.startsWith("+")){
				signFactor = 1;
				source = source.substring(1).trim();
			}
			else if(source.startsWith("-")){
				signFactor = -1;
				source = source.substring(1).trim();
			}

			if(!TextUtils.isEmpty(source)) {
				try {
					if (TextUtils.isDigitsOnly(source)) {
						result = Integer.valueOf(source);
					} else {
						Pattern hexNumberPattern = Pattern.compile("([0-9a-fA-F]+)?.*");
						Matcher hexMatcher = hexNumberPattern.matcher(source);
						if (hexMatcher.find()) {
							// Group 1 is optional and is empty or null when the text starts with a
							// non-hex character.
							if (hexMatcher.groupCount() == 1 && !TextUtils.isEmpty(hexMatcher.group(1))) {
								result = Integer.valueOf(hexMatcher.group(1), 16);
							}
						}
					}
				} catch (NumberFormatException e) {
					Logger.w(e.toString());
				}
			}
		}

		return signFactor == -1 ? -result : result;
	}

	/**
	 * Callers get ABSOLUTE, 0 and 0 for any part that does not parse.
	 */
	public static class JustificationValues{
		public Justification justification = Justification.ABSOLUTE;
		public int x = 0;
		public int y = 0;
	}
}
