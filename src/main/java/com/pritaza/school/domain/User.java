/*
 * Holds one user's profile; the getters and setters only read or assign, and myCompleteEvaluation
 * has a getter but no setter. MActivityListViewAdapter reads the head image, name and phone for
 * its rows.
 */
package com.pritaza.school.domain;

import android.graphics.Bitmap;

/**
 * A user's profile as the rating and detail screens show it. latitude and longitude hold
 * this device's position; 0 means unknown.
 */
public class User {
	/**
	 * Static, so one position is shared by all User objects and by any code in the app; both stay
	 * 0 until something writes them.
	 */
	public static double latitude;
	public static double longitude;

	/**
	 * A String, unlike the int ids in Task and MyTask.
	 */
	private String userId;
	private String name;
	private String phoneNumber;
	/**
	 * Null is allowed; MActivityListViewAdapter then shows defaultheadimage.
	 */
	private Bitmap headImage;
	private String university;
	private String profession;
	private String sex;
	private String userLike;
	private String signature;
	private int receiveTasksNumber;
	private int completeNumber;
	/**
	 * A boxed Double that starts at 0.0, so the getter returns 0.0 rather than null unless null is
	 * set.
	 */
	private Double myPublishEvaluation = 0.0;
	/**
	 * No setter exists, so code outside this class always reads 0.0 here.
	 */
	private Double myCompleteEvaluation = 0.0;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public Bitmap getHeadImage() {
		return headImage;
	}

	public void setHeadImage(Bitmap headImage) {
		this.headImage = headImage;
	}

	public String getUniversity() {
		return university;
	}

	public void setUniversity(String university) {
		this.university = university;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUserLike() {
		return userLike;
	}

	public void setUserLike(String userLike) {
		this.userLike = userLike;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getReceiveTasksNumber() {
		return receiveTasksNumber;
	}

	public void setReceiveTasksNumber(int receiveTasksNumber) {
		this.receiveTasksNumber = receiveTasksNumber;
	}

	public int getCompleteNumber() {
		return completeNumber;
	}

	public void setCompleteNumber(int completeNumber) {
		this.completeNumber = completeNumber;
	}

	public Double getMyPublishEvaluation() {
		return myPublishEvaluation;
	}

	public void setMyPublishEvaluation(Double myPublishEvaluation) {
		this.myPublishEvaluation = myPublishEvaluation;
	}

	public Double getMyCompleteEvaluation() {
		return myCompleteEvaluation;
	}
}
