/*
 * Plain holder for one applied task or activity; the getters and setters only read or assign.
 * ReceiveActAdapter and MyTaskAdapter read its title, time, address, money, head image and status
 * fields to build rows.
 */
package com.pritaza.school.domain;

import android.graphics.Bitmap;

/**
 * A task or activity seen from the side of the user who applied for it.
 */
public class MyTask {
	private int taskId;
	private String title;
	private String time;
	/**
	 * Read two ways: ReceiveActAdapter treats 2 as full and 3 as closed, while MyTaskAdapter maps
	 * 1 to 5 to the task's progress.
	 */
	private int status;
	/**
	 * MyTaskAdapter shows the not-chosen message when this is 1 and status is 2 or more.
	 */
	private int statusUsr;
	private String address;
	private int userId;
	private int enshrine;
	/**
	 * Null is allowed; the adapters then show the my drawable.
	 */
	private Bitmap userHeadImage;
	/**
	 * Set straight into a TextView, so it is shown exactly as stored.
	 */
	private String money;
	private String phoneNumber;
	private int category;
	private String content;
	private Bitmap taskBitmap;
	private String userName;
	private Bitmap image;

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatusUsr() {
		return statusUsr;
	}

	public void setStatusUsr(int statusUsr) {
		this.statusUsr = statusUsr;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setEnshrine(int enshrine) {
		this.enshrine = enshrine;
	}

	public Bitmap getUserHeadImage() {
		return userHeadImage;
	}

	public void setUserHeadImage(Bitmap userHeadImage) {
		this.userHeadImage = userHeadImage;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Bitmap getTaskBitmap() {
		return taskBitmap;
	}

	public void setTaskBitmap(Bitmap taskBitmap) {
		this.taskBitmap = taskBitmap;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
