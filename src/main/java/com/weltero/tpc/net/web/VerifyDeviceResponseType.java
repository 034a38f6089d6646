package com.weltero.tpc.net.web;

/**
 * Result of a device verification: its status and the message the server sent with it.
 */
public class VerifyDeviceResponseType {

	public enum VerifyDeviceStatus {
		START, // the request is under way
		OK, // the server verified the device
		NOT_VERIFIED, // the server refused the device
		ERROR // no answer could be read: network failure, timeout or an HTTP error
	}

	private VerifyDeviceStatus status;
	private String errorMessage;

	public VerifyDeviceStatus getStatus() {
		return status;
	}

	public void setStatus(VerifyDeviceStatus status) {
		this.status = status;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
