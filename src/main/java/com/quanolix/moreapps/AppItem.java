/*
 * Holds an app's name and icon bitmap, fixed at construction and read when a list row is bound.
 */
package com.quanolix.moreapps;

import android.graphics.Bitmap;

public class AppItem {
	private String name;
	private Bitmap icon;
	
	public AppItem(String name,Bitmap icon) {
		this.name = name;
		this.icon = icon;
	}
	
	public String getName() {
		return this.name;
	}
	
	public Bitmap getIcon() {
		return this.icon;
	}
}
