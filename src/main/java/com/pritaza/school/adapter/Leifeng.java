/*
 * Serializable holder for one entry's data: user id and name, task location, owner id, status,
 * category, counts, ranking and three Bitmap images. Each field has a plain getter and setter with
 * no checks, so any value, null included, is stored as given.
 */
package com.pritaza.school.adapter;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Leifeng implements Serializable {

	/**
	 * Changing this value makes copies serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;	
	String userId;
	boolean isSelected;
	int category;
    /**
     * The three Bitmap fields are transient, so serialization skips them and a deserialized copy
     * has them null until they are set again.
     */
    transient Bitmap userHeadImage;
	String imageUrl;
	transient Bitmap taskBitmap;
	String taskLocation;
	int status;
	int taskOwnerId;
	int receNum;
	/**
	 * Kept as a String, unlike the int counts receNum and enshrine.
	 */
	String leifengcount;
	private String description;
	int enshrine;
	String ranking;

	
	transient Bitmap userheadshow;
	
	
    public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLeifengcount() {
		return leifengcount;
	}

	public void setLeifengcount(String leifengcount) {
		this.leifengcount = leifengcount;
	}

	String username;
    
    public String getUsername() {
		return username;
	}

	public void setUsername(String username) {  
		this.username = username;  
	}
	
    public Bitmap getUserheadshow() {
		return userheadshow;
	}

	public void setUserheadshow(Bitmap userheadshow) {
		this.userheadshow = userheadshow;
	}

	
    public String getRanking() {  
    	return ranking;
    }

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}


	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getEnshrine() {
		return enshrine;
	}

	public void setEnshrine(int enshrine) {
		this.enshrine = enshrine;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getReceNum() {
		return receNum;
	}

	public void setReceNum(int receNum) {
		this.receNum = receNum;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Bitmap getTaskBitmap() {
		return taskBitmap;
	}

	public void setTaskBitmap(Bitmap taskBitmap) {
		this.taskBitmap = taskBitmap;
	}

	public Bitmap getUserHeadImage() {
		return userHeadImage;
	}

	public void setUserHeadImage(Bitmap userHeadImage) {
		this.userHeadImage = userHeadImage;
	}

	public int getTaskOwnerId() {
		return taskOwnerId;
	}

	public void setTaskOwnerId(int taskOwnerId) {
		this.taskOwnerId = taskOwnerId;
	}

	public String getTaskLocation() {
		return taskLocation;
	}

	public void setTaskLocation(String taskLocation) {
		this.taskLocation = taskLocation;
	}

}
