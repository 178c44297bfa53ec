// Stand-in for the Facebook SDK: a sign-in result.
package com.facebook.c;

import java.util.Set;

public class o {
	private final com.facebook.a_2 accessToken;
	private final Set<String> permissions;

	public o(com.facebook.a_2 accessToken, Set<String> permissions) {
		this.accessToken = accessToken;
		this.permissions = permissions;
	}

	public com.facebook.a_2 getAccessToken() {
		return accessToken;
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
