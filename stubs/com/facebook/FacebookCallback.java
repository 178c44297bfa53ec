// Stand-in for the Facebook SDK: the result callback.
package com.facebook;

public interface FacebookCallback<T> {

	void onCancel();

	void onSuccess(T result);

	void onError(FacebookException error);
}
