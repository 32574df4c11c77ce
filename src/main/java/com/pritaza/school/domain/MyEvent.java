/*
 * Plain holder for one dormitory event row; every getter and setter only reads or assigns its
 * field.
 */
package com.pritaza.school.domain;


/**
 * A dormitory event; image is a drawable resource id.
 */
public class MyEvent {
	/**
	 * Title and time are text shown as given; nothing here parses or checks them.
	 */
	private String title;
	private String time;
	private int image;
	private boolean selected;
	private String address;
	/**
	 * Money is kept as text, so any formatting is up to the caller.
	 */
	private String money;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
