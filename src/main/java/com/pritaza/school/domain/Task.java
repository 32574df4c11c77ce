/*
 * Plain holder for one task; the getters and setters only read or assign. PublishActAdapter and
 * PublishAdapter read its title, time, address, money, head image, sign-up count and id to build
 * rows and open details.
 */
package com.pritaza.school.domain;

import android.graphics.Bitmap;

/**
 * A task as the lists and detail screens show it, filled from the server's JSON.
 */
public class Task {
	/**
	 * PublishAdapter sends it to TaskDetail1 as text, so 42 becomes "42".
	 */
	private int taskId;
	private String title;
	private String time;
	/**
	 * Kept as text and shown as stored.
	 */
	private String money;
	private String address;
	private String taskLocation;
	private int taskOwnerId;
	/**
	 * Null is allowed; PublishActAdapter then shows the my drawable.
	 */
	private Bitmap userHeadImage;
	private boolean selected;
	/**
	 * Defaults to 0; nothing in this class limits its range.
	 */
	private int status;
	private String description;
	private Bitmap taskBitmap;
	private int category;
	private String imageUrl;
	private String image;
	private int enshrine;
	/**
	 * An int count; PublishActAdapter shows it with a 人 suffix, so 5 becomes "5人".
	 */
	private int receNum;

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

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

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTaskLocation() {
		return taskLocation;
	}

	public void setTaskLocation(String taskLocation) {
		this.taskLocation = taskLocation;
	}

	public int getTaskOwnerId() {
		return taskOwnerId;
	}

	public void setTaskOwnerId(int taskOwnerId) {
		this.taskOwnerId = taskOwnerId;
	}

	public Bitmap getUserHeadImage() {
		return userHeadImage;
	}

	public void setUserHeadImage(Bitmap userHeadImage) {
		this.userHeadImage = userHeadImage;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Bitmap getTaskBitmap() {
		return taskBitmap;
	}

	public void setTaskBitmap(Bitmap taskBitmap) {
		this.taskBitmap = taskBitmap;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setEnshrine(int enshrine) {
		this.enshrine = enshrine;
	}

	public int getReceNum() {
		return receNum;
	}

	public void setReceNum(int receNum) {
		this.receNum = receNum;
	}
}
