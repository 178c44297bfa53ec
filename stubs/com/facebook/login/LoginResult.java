// Stand-in for the Facebook SDK: a sign-in result.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/**
 * Holds a sign-in's token and permission set; getters return them as given.
 */
public class LoginResult {
	private final AccessToken accessToken;
	private final Set<String> permissions;

	public LoginResult(AccessToken accessToken, Set<String> permissions) {
		this.accessToken = accessToken;
		this.permissions = permissions;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
