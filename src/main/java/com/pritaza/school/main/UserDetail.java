/*
 * Shows one user's profile. It reads the saved session token from the UsersInfo preferences and
 * requests that user's details on a worker thread. It copies the first object of the returned JSON
 * array into a User, then posts the label updates to the main thread. The labels are looked up and
 * the button listeners attached before the thread starts, so the UI callback finds its views set.
 * A reply that is not a JSON array, or whose first object lacks a field, ends in a JSONException
 * and leaves the labels as the layout draws them.
 */
package com.pritaza.school.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaza.school.activity.BaseActivity;
import com.pritaza.school.domain.User;
import com.pritaza.school.util.My;
import com.pritaza.school.util.NetUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetail extends BaseActivity
{
	private ImageButton mIbBack;
	private ImageButton mIbAdd;
	private TextView mUserName;
	private TextView mUserSex;
	private TextView mUserSchool;
	private TextView mUserPro;
	private TextView mUserPhone;
	private TextView mUserLove;
	private TextView mUserSignature;
	private TextView mUserReceNum;
	private TextView mUserComNum;
	private TextView mUserEvaluation;
	protected String userName ; 
	protected String userSex ;
	protected String userLove;
	protected String userSchool;
	protected String UserPro;
	protected String userSignature;
	protected int userReceNum;
	protected int userComNum;
	protected double userEvaluation;
	/**
	 * Filled on the worker thread and read only inside the runOnUiThread callback, which is queued
	 * after every setter has run.
	 */
	User users;
    private SharedPreferences sp;
	String token;
	String mUserId;
	String params;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_detail);
        
		// Both values are null when the keys were never stored.
		sp = getSharedPreferences("UsersInfo", MODE_PRIVATE);
		mUserId = sp.getString("userId", null);
		token = sp.getString("token", null);
        users = new User();
        // initData must run before initListener, since the listeners are set on the buttons that
        // initData looks up.
        initData();
        initListener();
        new Thread(

				new Runnable()
				{

					@Override
					public void run()
					{System.out.println(userId+"!!!!!!!!!!!!!!------------------");
						// userId and params1 are field initializers, so they were fixed when the
						// activity object was constructed, before onCreate read the preferences.
						String userString = NetUtils.loginOfGet(params1+token+"&userId="+userId);
						try
						{
							JSONArray jsonArray = new JSONArray(userString);
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							System.out.println("++++++++++++++" + userString);
							userName = jsonObject.get("username").toString();
							userSex = jsonObject.get("usersex").toString();
							userLove = jsonObject.get("userlike").toString();
							userSchool = jsonObject.get("useruniversity").toString();
							UserPro = jsonObject.get("userprofession").toString();
							userSignature = jsonObject.get("usersignature").toString();
							// getInt and getDouble also accept numeric strings, and throw
							// JSONException when a key is absent or its value cannot be read as a
							// number.
							userReceNum = jsonObject.getInt("recetasknum");
							userComNum = jsonObject.getInt("completenum");
							userEvaluation = jsonObject.getDouble("mypublishevaluation");
							users.setName(userName);
							users.setUniversity(userSchool);
							users.setProfession(UserPro);
							users.setSex(userSex);
							users.setUserLike(userLove);
							users.setReceiveTasksNumber(userReceNum);
							users.setCompleteNumber(userComNum);
							users.setSignature(userSignature);
							users.setMyPublishEvaluation(userEvaluation);
							// Views may only be touched on the main thread, so the label updates
							// are posted there.
							runOnUiThread(new Runnable()

							{

								@Override
								public void run()
								{
									mUserName.setText(users.getName());
									mUserSex.setText(users.getSex());
									mUserLove.setText(users.getUserLike());
									mUserSchool.setText(users.getUniversity());
									mUserPro.setText(users.getProfession());
									mUserSignature.setText(users.getSignature());
									// The counts and rating go through String.valueOf because
									// passing a bare int to setText would be taken as a string
									// resource id.
									mUserReceNum.setText(String.valueOf(users.getReceiveTasksNumber()));
									mUserComNum.setText(String.valueOf(users.getCompleteNumber()));
									mUserEvaluation.setText(String.valueOf(users.getMyPublishEvaluation()));
								}
							});
						}

						catch (JSONException e)
						{
							e.printStackTrace();
						}

					}
				}

		).start();
        
    }
    private void initListener()
    {
    	mIbBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		mIbAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Shows a short test notice that adding a friend is reserved for later; nothing
				// else happens.
				Toast.makeText(getApplicationContext(), "测试：添加好友，此功能保留", Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void initData()
    {
		mIbBack=(ImageButton)findViewById(R.id.ib_user_back);
		mIbAdd=(ImageButton)findViewById(R.id.ib_add_friend);
		mUserName=(TextView)findViewById(R.id.tv_user_detail_name);
		mUserSex=(TextView)findViewById(R.id.tv_user_detail_sex);
		mUserLove=(TextView)findViewById(R.id.tv_user_detail_love);
		mUserSchool=(TextView)findViewById(R.id.tv_user_detail_school);
		mUserPro=(TextView)findViewById(R.id.tv_user_detail_profession);
		mUserSignature=(TextView)findViewById(R.id.tv_user_detail_signature);
		mUserReceNum=(TextView)findViewById(R.id.tv_user_detail_receive_num);
		mUserComNum=(TextView)findViewById(R.id.tv_user_detail_complete_num);
		mUserEvaluation=(TextView)findViewById(R.id.tv_user_detail_evaluation);

	}
	/**
	 * Read once while the object is built, so a later change to the stored ID does not reach this
	 * screen.
	 */
	String userId = My.getUserID();
	String params1 = "?m=home&c=user&a=getUserDetail&token=";

    @Override
    public void onBackPressed()
    {
        // Hands back presses to BaseActivity's handling unchanged.
        super.onBackPressed();
    }

}
