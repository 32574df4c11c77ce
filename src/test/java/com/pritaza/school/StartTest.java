package com.pritaza.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import com.pritaza.school.activity.LoadActivity;
import com.pritaza.school.activity.LoginActivity;
import com.pritaza.school.main.MainActivity;
import com.pritaza.school.main.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartLeadsThroughLoginToTheTaskList() throws Exception {
		AppDriver app = new AppDriver(null);
		app.register("13800000001", "secret1");
		app.launch(LoadActivity.class, new Intent());
		app.waitFor(com.pritaza.school.activity.MainActivity.class);
		app.click(R.id.guide_start);
		app.waitFor(LoginActivity.class);
		app.type(R.id.login_edit_phone, "13800000001");
		app.type(R.id.login_edit_pwd, "secret1");
		app.click(R.id.login_btn_login);
		MainActivity main = app.waitFor(MainActivity.class);
		assertTrue(main.findViewById(R.id.lv_job_info).isShown());
		assertEquals(String.valueOf(app.server.userByPhone("13800000001").id),
				main.getSharedPreferences("UsersInfo", 0).getString("userId", null));
	}
}
