// Stand-in for the Facebook SDK: the access token. Nobody is signed in at first.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
	private static AccessToken current;

	private final Set<String> permissions;

	AccessToken(Collection<String> permissions) {
		this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
	}

	/** The current token, or null when nobody is signed in. */
	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	/** Sets the current token; null signs out. */
	public static void setCurrentAccessToken(AccessToken token) {
		// The token is kept only in this field, unlike the SDK, which also caches it on disk and
		// broadcasts the change.
		current = token;
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
