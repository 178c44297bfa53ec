/*
 * Checked exception carrying an ErrorInfo; every constructor builds or takes one and uses its
 * description as the message.
 */
package com.gardanex;

public class AppException extends Exception {
	ErrorInfo error;

	public AppException(int ecode, String message) {
		this(new ErrorInfo(ecode, message));
	}

	public AppException(int ecode, String message, Exception cause) {
		this(new ErrorInfo(ecode, message), cause);
	}

	public AppException(ErrorInfo error) {
		this(error, null);
	}

	public AppException(ErrorInfo error, Exception cause) {
		super(error.getDescription(), cause);
		this.error = error;
	}

	public ErrorInfo getError() {
		return this.error;
	}
}
