/* Stand-in for the ad gallery widget (see README): one slide, a picture and its caption. */
package com.wly.android.widget;

public class Advertising {
	final String imageUrl;
	final String title;

	public Advertising(String imageUrl, String title) {
		this.imageUrl = imageUrl;
		this.title = title;
	}
}
