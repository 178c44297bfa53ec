// Stand-in for the Facebook SDK: the access token. Nobody is signed in at first.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class a_2 {
	private static a_2 current;

	private final Set<String> permissions;

	a_2(Collection<String> permissions) {
		this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
	}

	/** The current token, or null when nobody is signed in. */
	public static a_2 a() {
		return current;
	}

	/** Sets the current token; null signs out. */
	public static void setCurrent(a_2 token) {
		current = token;
	}

	/** The granted permissions. */
	public Set<String> d() {
		return permissions;
	}
}
