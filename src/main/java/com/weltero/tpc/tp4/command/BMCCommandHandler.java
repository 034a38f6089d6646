/*
 * Copies selected properties from one state of a source button to states of the addressed buttons.
 * parse reads the source port, code and 1-based state, plus a list of two-letter codes, from the
 * value. execute then finds the source state, preferring a button on the current page, and stores
 * it in srcState. Only when one is found does the inherited execute run, reaching performAction,
 * which calls copyState for each target state.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.controller.PageController;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;
import com.weltero.tpc.utils.Logger;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Copies the properties named by two-letter codes (BM, CF, TX, ...) from a state
 * of a source button (port, code, state) to the states of the addressed buttons.
 */
public final class BMCCommandHandler extends RangedStatedCommandHandler {

	/**
	 * Three comma-separated decimal numbers, then the rest as the code list: "2,15,1,%BM%CF" gives
	 * port 2, code 15, state 1 and "%BM%CF".
	 */
	private static final Pattern BMC_PATTERN = Pattern.compile("(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(.*)");

	private static final String OP = "OP";
	private static final String FT = "FT";
	private static final String CT = "CT";
	private static final String CB = "CB";
	private static final String CF = "CF";
	private static final String BR = "BR";
	private static final String BM = "BM";
	private static final String JB = "JB";
	private static final String JI = "JI";
	private static final String JT = "JT";
	private static final String IC = "IC";
	private static final String TX = "TX";
	private static final String SO = "SO";
	private static final String EC = "EC";
	private static final String EF = "EF";
	private static final String WW = "WW";

	private Short srcAddressPort;
	private Short srcAddressCode;
	/**
	 * Zero-based: the parsed state number minus one, so state 0 becomes -1 and never finds a
	 * source.
	 */
	private Integer srcStateIndex;
	private StateModel srcState;
	private String[] parameters;

	@Override
	public void parse(final String message, final short port, final Tp4Fragment control) {
		super.parse(message, port, control);

		// Cleared after the inherited parse so that values from an earlier message never leak into
		// this one.
		srcAddressPort = null;
		srcAddressCode = null;
		srcStateIndex = null;
		srcState = null;
		parameters = null;

		final Matcher matcher = BMC_PATTERN.matcher(value == null ? "" : value);
		if (matcher.find() && matcher.groupCount() == 4) {
			// Each value is read as decimal, so a leading zero is ignored and "010" gives 10.
			// Values above 32767 throw and are only logged, which leaves that field null.
			try {
				srcAddressPort = Short.parseShort(matcher.group(1));
				srcAddressCode = Short.parseShort(matcher.group(2));
				srcStateIndex = Integer.parseInt(matcher.group(3))-1;
			} catch (final NumberFormatException exc) {
				Logger.w(exc);
			}
			// Splits at a percent sign or comma followed by two letters; "%BM%CF" gives "", "BM"
			// and "CF", and the empty first token matches no code.
			parameters = matcher.group(4).split("[%,](?=[a-zA-Z]{2})");
		}
	}


	@Override
	public void execute(final Tp4Fragment tp4Fragment) {
		// Nothing happens unless all source fields parsed; a number that failed to parse leaves
		// its field null.
		if (srcAddressCode != null && srcAddressPort != null && srcStateIndex != null && parameters != null && parameters.length != 0) {
			final Integer srcKey = ModelsHelper.createPortCode(srcAddressPort, srcAddressCode);
			final ArrayList<ButtonModel> list = tp4Fragment.tp4Project.buttonModels.get(srcKey);
			if (list != null) {
				// The first pass takes the first button on the current page whose state count
				// covers the source index.
				final PageController currentPageController = tp4Fragment.pagingManager.getCurrentPage();
				for (final ButtonModel button : list) {
					if (currentPageController.model.getChildren().contains(button)) {
						srcState = button.getStateCount() > srcStateIndex && srcStateIndex >= 0 ? button.getState(srcStateIndex) : null;
						if (srcState != null) {
							break;
						}
					}
				}

				if (srcState == null) {
					// fall back to any button with the source address
					for (final ButtonModel button : list) {
						srcState = button.getStateCount() > srcStateIndex && srcStateIndex >= 0 ? button.getState(srcStateIndex) : null;
						if (srcState != null) {
							break;
						}
					}
				}
			}

			// With no source state found, no target is touched.
			if (srcState != null) {
				super.execute(tp4Fragment);
			}
		}
	}

	@Override
	protected void performAction(final BaseModel baseModel, final Tp4Fragment tp4Fragment) {

		// State 0 copies into every state of the target, so a three-state button gets indices 0, 1
		// and 2.
		if (statesRange.contains((short)0)) {
			final int max = baseModel.getStateCount();
			for (int i = 0; i < max; i++) {
				copyState(i, baseModel);
			}
		} else {
			// Other numbers are 1-based; each index that copyState cannot find is skipped.
			for (final Short stateIndex : statesRange) {
				copyState(stateIndex - 1, baseModel);
			}
		}
	}

	private void copyState(final int index, final BaseModel baseModel) {
		// Each token must equal a code exactly, ignoring case; unknown tokens change nothing.
		for (final String parameter : parameters) {

			final StateModel dstState = baseModel.getState(index);
			if (dstState != null) {

				if (BM.equalsIgnoreCase(parameter)) {
					dstState.setBitmapName(srcState.getBitmapName());
				} else if (BR.equalsIgnoreCase(parameter)) {
					dstState.setBorder(srcState.getBorder());
				} else if (CB.equalsIgnoreCase(parameter)) {
					dstState.setBorderColor(srcState.getBorderColor());
				} else if (CF.equalsIgnoreCase(parameter)) {
					dstState.setFillColor(srcState.getFillColor());
				} else if (CT.equalsIgnoreCase(parameter)) {
					dstState.setTextColor(srcState.getTextColor());
				} else if (EC.equalsIgnoreCase(parameter)) {
					dstState.setTextEffectColor(srcState.getTextEffectColor());
				} else if (EF.equalsIgnoreCase(parameter)) {
					dstState.setTextEffect(srcState.getTextEffect());
				} else if (FT.equalsIgnoreCase(parameter)) {
					dstState.setFontIndex(srcState.getFontIndex());
				} else if (IC.equalsIgnoreCase(parameter)) {
					dstState.setIconSlot(srcState.getIconSlot());
				} else if (OP.equalsIgnoreCase(parameter)) {
					dstState.setOpacity(srcState.getOpacity());
				} else if (SO.equalsIgnoreCase(parameter)) {
					dstState.setSound(srcState.getSound());
				} else if (TX.equalsIgnoreCase(parameter)) {
					// Copies the text model's source text, not the text model itself.
					dstState.setText(srcState.getTextModel().getSourceText());
				} else if (WW.equalsIgnoreCase(parameter)) {
					dstState.setTextWordWrapped(srcState.isTextWordWrapped());
				} else if (JB.equalsIgnoreCase(parameter)) {
					// Justification codes copy the mode together with its x and y offsets.
					dstState.setBitmapJustification(srcState.getBitmapJustification(), srcState.getBitmapX(), srcState.getBitmapY());
				} else if (JI.equalsIgnoreCase(parameter)) {
					dstState.setIconJustification(srcState.getIconJustification(), srcState.getIconX(), srcState.getIconY());
				} else if (JT.equalsIgnoreCase(parameter)) {
					dstState.setTextJustification(srcState.getTextJustification(), srcState.getTextX(), srcState.getTextY());
				}
			}
		}
	}
}
