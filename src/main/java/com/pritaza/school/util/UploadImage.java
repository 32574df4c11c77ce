/*
 * Uploads a local image in the background under a generated name. up builds the name from the
 * current time and user ID, starts uploadImg and returns a map holding that name at once, before
 * the upload finishes. uploadImg runs on a new thread; given no token it first fetches one over
 * HTTP and stores it in My, so later uploads reuse it. The completion handler only logs the
 * outcome.
 */
package com.pritaza.school.util;

import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadImage {
	private static String imageUrl="http://203.0.113.10/sigu/index.php/?m=home&c=Image&a=uploadToken";
	/*
	 * filename:绝对路径
	 */
	public static Object up(String filename){
		String newName=setLoadImgname()+".jpg";
		String token = My.getUpImageToken();
		// With no token, the upload's own thread first asks for one and then uploads with it.
		if(token.equals(null)||token.equals("")||token.trim().length()==0){
			uploadImg(filename,newName,null);
		}else{
			uploadImg(filename,newName,token);
		}
		Map<String, String> map=new HashMap<String, String>();
		map.put("name", newName);
		return map;
	}
	public static void uploadImg(final String fileName,final String newName,final String token){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (token == null) {
					setUploadToken();
				}
				UploadManager uploadManager = new UploadManager();
				System.out.println(fileName+newName);
				// With no token passed in, the one setUploadToken just stored is read; if that
				// fetch failed, whatever value My held before is used.
				uploadManager.put(fileName, newName,token == null ? My.getUpImageToken() : token,
						new UpCompletionHandler() {
							@Override
							public void complete(String key,
									ResponseInfo info,
									JSONObject res) {
								Log.i("qiniu", key + ",\r\n "
										+ info + ",\r\n " + res);
							}	
						}, null);
			}
		}).start();
	}
	/*** 
	 * 设置图片名字 
	 *  
	 * @return 
	 */  
	public static String setLoadImgname() {  
	    Date date = new Date();  
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");  
	    // The name is 14 timestamp digits followed by the user ID, e.g. user 42 gives the stamp
	    // then 42, and up appends .jpg.
	    return sdf.format(date) + My.getUserID();  
	}
	
	private static void setUploadToken(){
		// Runs on the calling (upload) thread. The reply must be JSON with an uploadToken field;
		// any failure leaves the stored token unchanged.
		String string=HttpUrl.httpRequest(imageUrl,"get",null);
		try {
			JSONObject jsontmp=new JSONObject(string);
			My.setUpImageToken(jsontmp.getString("uploadToken"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
