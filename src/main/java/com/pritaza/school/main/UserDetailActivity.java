/*
 * Shows a user's profile. A worker thread fetches the task-detail query with the fixed text "me"
 * appended and checks that the reply parses as a JSON array with a first object. It then sends the
 * user field to a Handler, which fills the labels on the main thread. initData runs before the
 * thread starts, so the labels exist by the time the message is handled.
 */
package com.pritaza.school.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritaza.school.activity.BaseActivity;
import com.pritaza.school.domain.User;
import com.pritaza.school.util.NetUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserDetailActivity extends BaseActivity
{
	User user;
	List<User> users;
	Button backBtn = null;
	TextView nickName = null;
	TextView userSex = null;
	TextView hobby = null;
	TextView major = null;
	TextView teleNum = null;
	TextView personSig = null;
	TextView receNum = null;
	TextView finishNum = null;
	TextView rating = null;
	String params = "?m=home&c=tasks&a=getTaskDetail&taskId=";
	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so it is bound to the main looper and handleMessage may touch views.
	 */
	private Handler handler = new Handler()

	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			User user = (User) msg.obj;
			System.out.println("---------------" + user.toString());
			switch (msg.what)
			{
				// 0 is the only code the worker sends; other codes fall through with no effect.
				case 0:
					// 填充个人信息
					nickName.setText(user.getName());
					userSex.setText(String.valueOf(user.getSex()));
					hobby.setText(user.getUserLike());
					major.setText(user.getProfession());
					teleNum.setText(String.valueOf(user.getPhoneNumber()));
					personSig.setText(user.getSignature());
					receNum.setText(String.valueOf(user.getReceiveTasksNumber()));
					finishNum.setText(String.valueOf(user.getCompleteNumber()));
					rating.setText(String.valueOf(user.getMyCompleteEvaluation()));
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail);
		initData();
		new Thread(

				new Runnable()
				{

					@Override
					public void run()
					{
						String tString = NetUtils.loginOfGet(params + "me");
						try
						{
							// The parsed object is discarded. The call only makes a reply that is
							// not an array, or is an empty array, end in JSONException, so no
							// message is sent.
							new JSONArray(tString).getJSONObject(0);
							System.out.println("+++++++" + tString);
							// Message.obtain reuses a pooled message instead of allocating a new
							// one.
							Message msg = Message.obtain();
							msg.obj = user;
							msg.what = 0;
							handler.sendMessage(msg);
						}

						catch (JSONException e)
						{
							e.printStackTrace();
						}

					}
				}

		).start();

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener()

		{

			@Override
			public void onClick(View v)
			{
				// finish closes this screen and returns to the previous one in the back stack.
				UserDetailActivity.this.finish();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.user_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings)
		{
			// Returning true marks the settings item as handled; it has no action of its own.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void initData()
	{
		nickName = (TextView) findViewById(R.id.nickName);
		userSex = (TextView) findViewById(R.id.userSex);
		hobby = (TextView) findViewById(R.id.hobby);
		major = (TextView) findViewById(R.id.major);
		teleNum = (TextView) findViewById(R.id.teleNum);
		personSig = (TextView) findViewById(R.id.personSig);
		receNum = (TextView) findViewById(R.id.receNum);
		finishNum = (TextView) findViewById(R.id.finishNum);
		rating = (TextView) findViewById(R.id.rating);

	}

}
