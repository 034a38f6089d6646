/*
 * Mutable record of one signal mapping, a type plus page, button, port and code, whose identity in
 * hash sets is type, page, button, code and port; pageName and auxCode are carried along but never
 * take part in equality.
 */
package com.weltero.tpc.tp4.model;

/**
 * Signal map element
**/
public final class MapElement {
	public enum Type {
		ADDRESS,
		LEVEL,
		CHANNEL,
		COMMAND,
		STRING
	}

	public Type type; //Type of map element
	public int pageId; //Page ID
	public int buttonId; //Button ID, must be 0 for address and channel definition on page
	public Short code; //Signal code
	public Short port; //Signal port
	public String pageName; /* Needed for convenience */
	public Short auxCode;

	public MapElement(Type type) {
		this.type = type;
	}

	/**
	 * A null code or port equals only null; Short values compare by value here.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		MapElement other = (MapElement) obj;
		if (type != other.type)
			return false;
		if (buttonId != other.buttonId)
			return false;
		if (pageId != other.pageId)
			return false;
		if (code == null) {
			if (other.code != null) {
				return false;
			}
		} else if (!code.equals(other.code)) {
			return false;
		}
		if (port == null) {
			if (other.port != null) {
				return false;
			}
		} else if (!port.equals(other.port)) {
			return false;
		}

		return true;
	}

	/**
	 * Uses the same fields as equals, with -1 in place of nulls, so changing code or port after
	 * insertion into a hash set changes the element's hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 13;
		result = prime * result + buttonId;
		result = prime * result + pageId;
		result = prime * result + ((code == null) ? -1 : code.hashCode());
		result = prime * result + ((port == null) ? -1 : port.hashCode());
		result = prime * result + ((type == null) ? -1 : type.hashCode());
		return result;
	}
}
