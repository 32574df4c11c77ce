/*
 * Checks that signing in with a new phone number ends on MainActivity with the task list shown,
 * the server's user id saved as UsersInfo/userId, and the First/auto flag set.
 */
package com.pritaza.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.pritaza.school.main.MainActivity;
import com.pritaza.school.main.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartLeadsThroughLoginToTheTaskList() throws Exception {
		AppDriver app = new AppDriver(null);
		MainActivity main = app.signIn("13800000001", "secret1");
		assertTrue(main.findViewById(R.id.lv_job_info).isShown());
		assertEquals(String.valueOf(app.server.userByPhone("13800000001").id),
				main.getSharedPreferences("UsersInfo", 0).getString("userId", null));
		assertTrue(main.getSharedPreferences("First", 0).getBoolean("auto", false));
	}
}
