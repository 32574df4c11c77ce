/*
 * Applies one typeface, loaded once from the fonts/font.ttf asset and kept in a static field, to
 * TextViews in a chosen style.
 */
package com.pritaza.school.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * 
 * 实现整个app字体统一
 *
 */
public class ChangeFont {
	static Typeface face = null;
	public static void changeFont(TextView tv,Context mcontext,int style){
		if(face == null )
			face = Typeface.createFromAsset(mcontext.getAssets(), "fonts/font.ttf");
		tv.setTypeface(face,style);
	}
}
