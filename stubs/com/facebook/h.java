// Stand-in for the Facebook SDK: the result callback.
package com.facebook;

public interface h<T> {

	/** Cancelled. */
	void a();

	/** Succeeded. */
	void a(T result);

	/** Failed. */
	void a(k error);
}
