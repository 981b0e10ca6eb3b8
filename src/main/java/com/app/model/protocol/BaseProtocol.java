/*
 * Fields shared by every server reply: error is a numeric code and error_reason the server's
 * message. Error.ErrorNone's value, 0, marks success, and callers compare getError against it.
 */
package com.app.model.protocol;

public class BaseProtocol {
	private int error;
	private String error_reason;

	public enum Error {
		ErrorNone(0);

		private final int value;

		Error(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getError_reason() {
		return error_reason;
	}

	public void setError_reason(String error_reason) {
		this.error_reason = error_reason;
	}
}
