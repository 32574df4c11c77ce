/*
 * Plain holder for one activity: every getter and setter only reads or assigns its field, with no
 * checks, so any value including null is kept.
 */
package com.pritaza.school.domain;

import android.graphics.Bitmap;

/**
 * A campus activity as its list and detail screens show it.
 */
public class MActivity {
	/**
	 * MyActivityFragment reads it back as the lastId for the next page and sends it as the "id"
	 * extra to the detail screen.
	 */
	private int activityId;
	private String title;
	private String description;
	private String address;
	/**
	 * Holds already formatted text; MyActivityFragment writes it as "yyyy-MM-dd HH:mm".
	 */
	private String time;
	private String createTime;
	/**
	 * Null is allowed; MyActivityFragment fills it with either a downloaded thumbnail or the my
	 * drawable.
	 */
	private Bitmap userHeadImage;
	private Bitmap activityBitmap;
	/**
	 * Text, not a count: MyActivityFragment stores "12人报名" for an attendnum of 12.
	 */
	private String receNum;
	private String activityLocation;
	private int activityOwnerId;
	/**
	 * Passed unchanged as the "status_ua" extra when the activity is opened.
	 */
	private String statusUa;
	private boolean selected;

	public int getactivityId() {
		return activityId;
	}

	public void setactivityId(int activityId) {
		this.activityId = activityId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public Bitmap getUserHeadImage() {
		return userHeadImage;
	}

	public void setUserHeadImage(Bitmap userHeadImage) {
		this.userHeadImage = userHeadImage;
	}

	public Bitmap getactivityBitmap() {
		return activityBitmap;
	}

	public void setactivityBitmap(Bitmap activityBitmap) {
		this.activityBitmap = activityBitmap;
	}

	public String getReceNum() {
		return receNum;
	}

	public void setReceNum(String receNum) {
		this.receNum = receNum;
	}

	public String getactivityLocation() {
		return activityLocation;
	}

	public void setactivityLocation(String activityLocation) {
		this.activityLocation = activityLocation;
	}

	public int getactivityOwnerId() {
		return activityOwnerId;
	}

	public void setactivityOwnerId(int activityOwnerId) {
		this.activityOwnerId = activityOwnerId;
	}

	public String getStatusUa() {
		return statusUa;
	}

	public void setStatusUa(String statusUa) {
		this.statusUa = statusUa;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
