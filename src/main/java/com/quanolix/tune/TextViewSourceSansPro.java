/*
 * A text view that sets the Source Sans Pro Regular typeface from the app's assets folder.
 */
package com.quanolix.tune;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewSourceSansPro extends AppCompatTextView {
	
	public TextViewSourceSansPro(Context context) {
		super(context);
		applyFont(null);
	}

	public TextViewSourceSansPro(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(attrs);
	}

	public TextViewSourceSansPro(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(attrs);
	}
	
	/**
	 * The font is applied only when attrs is non-null, so views inflated from XML get it and the
	 * one-argument constructor does not.
	 */
	private void applyFont(AttributeSet attrs) {
		  String fontFileUri = "SourceSansPro-Regular.ttf";
		  if (attrs != null && fontFileUri != null) {
			  setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFileUri));
		  }
	  }
	  

}
