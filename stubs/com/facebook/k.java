// Stand-in for the Facebook SDK: a sign-in or share error.
package com.facebook;

public class k extends RuntimeException {

	public k(String message) {
		super(message);
	}
}
