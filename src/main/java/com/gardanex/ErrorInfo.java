/*
 * Immutable pair of a billing response code and its text. Only code 0 counts as success, and
 * isFailure is true for every other code, negative ones included.
 */
package com.gardanex;

/**
 * The outcome of a billing call: a response code (0 = success) and its description.
 */
public class ErrorInfo {
	private final int code;
	private final String message;

	public ErrorInfo(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getResponse() {
		return code;
	}

	public String getDescription() {
		return message;
	}

	public boolean isSuccess() {
		return code == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "ErrorInfo: " + message + " (response: " + code + ")";
	}
}
