/*
 * Holds signal mappings as a hash set and applies them to page and button models. add() filters
 * what may be stored; process(PageModel) first processes every child button, then applies the
 * page's own address and channel mappings, those with button ID 0, and finally calls correct().
 * Every lookup is a linear scan that returns the first element in the set's iteration order, and
 * processing writes model values back into the stored elements.
 */
package com.weltero.tpc.tp4.model;

import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Storage for joiner data
**/
public final class MapStorage extends HashSet<MapElement> {
	/**
	 * Command and string mappings with a positive code are rejected with false, the same result as
	 * a duplicate; a null or non-positive code is accepted.
	 */
	@Override
	public boolean add(MapElement map) {
		Short code = map.code;

		/* Commands and strings are only stored without a positive code */
		if ((map.type == MapElement.Type.COMMAND || map.type == MapElement.Type.STRING) &&
				(code != null && code > 0)) {
			return false;
		}

		/* Log address mappings with code 207 */

		if (map.type == MapElement.Type.ADDRESS && map.code != null && map.code == 207) {
			Logger.w("Port:code [%s:%s] [%s:%s]",
					map.port, map.code,
					map.pageId, map.buttonId);
		}

		return super.add(map);
	}

	/**
	 * Finds a page-level element: same type and page ID with button ID 0; elements for buttons on
	 * that page are skipped.
	 */
	private MapElement getMapElement(final MapElement.Type type, final PageModel pageModel) {
		MapElement result = null;
		for (final MapElement map : this) {
			if (map.type == type && map.pageId == pageModel.getId()) {
				if (map.buttonId == 0) {
					result = map;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Children go first, so every button is handled before the page's own mappings and correct().
	 */
	public void process(final PageModel pageModel) {
		ArrayList<ButtonModel> pageChildren = pageModel.getChildren();
		if (pageChildren != null) {
			for (ButtonModel button : pageChildren) {
				process(button);
			}
		}

		processAddressMapping(pageModel, getMapElement(MapElement.Type.ADDRESS, pageModel));
		processChannelMapping(pageModel, getMapElement(MapElement.Type.CHANNEL, pageModel));
		pageModel.correct();
	}

	/* Process address mapping */
	private void processAddressMapping(final BaseModel model, final MapElement map) {
		/*
		 * Model values take priority and are written to the map element;
		 * default model values (port 1, code 0) are taken from the map element.
		 */
		if (map != null) {
			short modelPort = model.getAddressPort();
			Short port;
			// Port 1 and code 0 count as unset: e.g. model port 1 with element port 5 sets the
			// model to 5, while model port 3 overwrites the element's port with 3.
			if (modelPort == 1) {
				port = map.port;
			} else {
				port = modelPort;
				map.port = port;
			}
			model.setAddressPort(port);

			short modelCode = model.getAddressCode();
			Short code;
			if (modelCode == 0) {
				code = map.code;
			} else {
				code = modelCode;
				map.code = code;
			}
			model.setAddressCode(code);
		}
	}

	/* Process channel mapping */
	private void processChannelMapping(final BaseModel model, final MapElement map) {
		// Same rule as the address mapping, applied to the channel port and code.
		if (map != null) {
			short modelPort = model.getChannelPort();
			Short port;
			if (modelPort == 1) {
				port = map.port;
			} else {
				port = modelPort;
				map.port = port;
			}
			model.setChannelPort(port);

			short modelCode = model.getChannelCode();
			Short code;
			if (modelCode == 0) {
				code = map.code;
			} else {
				code = modelCode;
				map.code = code;
			}
			model.setChannelCode(code);
		}
	}

	//------------------------------------------------------------------------------
	// Buttons processing
	//------------------------------------------------------------------------------

	private MapElement getMapElement(final MapElement.Type type, final ButtonModel button) {
		// Matches on type, the button's parent as page ID and the button's own ID.
		MapElement result = null;
		for (MapElement map : this) {
			if (map.type == type &&
					map.pageId == button.getParent() &&
					map.buttonId == button.getId()) {
				result = map;
				break;
			}
		}
		return result;
	}

	/**
	 * All mappings are applied before correct(), so it sees the final port and code values.
	 */
	public void process(final ButtonModel button) {
		processAddressMapping(button, getMapElement(MapElement.Type.ADDRESS, button));
		processChannelMapping(button, getMapElement(MapElement.Type.CHANNEL, button));
		processLevelMapping(button);
		processStringMapping(button);
		processCommandMapping(button);
		button.correct();
	}

	/**
	 * A command mapping found for the button leaves the button's command port set to the element's
	 * port.
	 */
	private void processCommandMapping(final ButtonModel button) {
		MapElement map = getMapElement(MapElement.Type.COMMAND, button);
		if (map != null) {
			Short port = button.getCommandPort();
			if (port == null || map.port != port) {
				button.setCommandPort(map.port);
			}
		}
	}

	/**
	 * For level mappings the element wins where it has a value: a null port or code keeps the
	 * button's current one.
	 */
	private void processLevelMapping(final ButtonModel button) {
		MapElement map = getMapElement(MapElement.Type.LEVEL, button);
		if (map != null) {
			/* Port */
			short port = ((map.port == null) ? button.getLevelPort() : map.port);
			button.setLevelPort(port);
			/* Code */
			short code = ((map.code == null) ? button.getLevelCode() : map.code);
			button.setLevelCode(code);
		}
	}

	/**
	 * Like the command mapping, a string mapping found for the button leaves its string port set
	 * to the element's port.
	 */
	private void processStringMapping(final ButtonModel button) {
		MapElement map = getMapElement(MapElement.Type.STRING, button);
		if (map != null) {
			Short port = button.getStringPort();
			if (port == null || map.port != port) {
				button.setStringPort(map.port);
			}
		}
	}
}
