/*
 * Works like the text handler, then passes the cleaned value through StringUtils.convertUnicode
 * before it is applied.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.utils.StringUtils;

public final class UNICommandHandler extends TXTCommandHandler {

	@Override
	public void parse(String string, short id, Tp4Fragment controller) {
		super.parse(string, id, controller);
		value = StringUtils.convertUnicode(value);
	}
}
