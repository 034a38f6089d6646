package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;

import java.util.Collection;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ranged command
 * 
 */
public abstract class RangedCommandHandler implements CommandHandler {

	/**
	 * A code range of digits, '.' and '&', then a comma. find() is not anchored, so any command
	 * prefix before it is skipped.
	 */
	private final static Pattern RANGE_PATTERN = Pattern.compile("([\\.&0-9]+)\\s*, *");

	/**
	 * Collection of codes to process
	 */
	protected Collection<Short> codeRange;

	/**
	 * Port used to search code to process
	 */
	protected short port;

	/**
	 * General value attribute
	 */
	protected String value;

	@Override
	public void parse(final String command, final short port, final Tp4Fragment tp4Fragment) {

		this.port = port;
		// Starts as an empty set rather than null, so callers can iterate even when nothing
		// matches.
		this.codeRange = Collections.emptySet();
		// A command with nothing after the range has no value, as in RangedStatedCommandHandler.
		this.value = null;

		if (!TextUtils.isEmpty(command)) {
			Matcher matcher = RANGE_PATTERN.matcher(command);
			int groupCount = matcher.groupCount();
			// The pattern has one group, so groupCount is always 1 and the match alone decides.
			if (matcher.find() && groupCount >= 1) {
				codeRange = CommandHelper.getRange(matcher.group(1));
				// Process data following command
				if (matcher.end() < command.length()) {
					// "10, text" gives the range from "10" and value "text".
					value = command.substring(matcher.end());
				}
			}

		}

	}

}
