/*
 * Checks the app's helpers under Robolectric: MD5 hashing, the current-time string, the
 * school-list version read from the local database, and GET requests against the server address,
 * each compared with fixed expected results.
 */
package com.pritaza.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pritaza.school.util.Database;
import com.pritaza.school.util.DateUtils;
import com.pritaza.school.util.HttpUrl;
import com.pritaza.school.util.MD5;
import com.pritaza.school.util.NetUtils;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void md5IsLowerCaseHexOfUtf8() {
		// A fixed digest for a known input pins the output to lower-case hexadecimal.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.MD5("123456"));
		// A null input must hash the same as the four-letter text "null".
		assertEquals(MD5.MD5("null"), MD5.MD5(null));
		// Non-ASCII input still gives 32 characters, because an MD5 digest is always 128 bits, or
		// 32 hex digits.
		assertEquals(32, MD5.MD5("校园").length());
	}

	@Test
	public void currentTimeUsesTheServersTaskTimeFormat() throws Exception {
		String now = DateUtils.getCurrentTime();
		assertTrue(now.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		// Parsing the string back with the same pattern must land within 2 seconds of the clock,
		// so a wrong field order or time zone fails.
		assertTrue(Math.abs(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(now).getTime() - System.currentTimeMillis()) < 2000);
	}

	@Test
	public void schoolListVersionIsZeroWhileTheListIsEmpty() {
		assertEquals(0, new Database(RuntimeEnvironment.getApplication()).getVersion());
	}

	@Test
	public void requestsGiveTheBodyOrTheirFailureValue() throws Exception {
		new AppDriver(null);
		assertEquals("{\"Version\":1}", NetUtils.loginOfGet("?m=home&c=school&a=schoolVersion&schoolId=1"));
		// A route the server does not know makes loginOfGet give null.
		assertNull(NetUtils.loginOfGet("?m=home&c=nothing&a=here"));
		// Differently cased controller and action names must still give the same body as the
		// request above.
		assertEquals("{\"Version\":1}", HttpUrl.httpRequest(NetUtils.BASE + "?m=home&c=SCHOOL&a=schoolversion", "get", null));
		// The same unknown route gives an empty string from httpRequest instead of null.
		assertEquals("", HttpUrl.httpRequest(NetUtils.BASE + "?m=home&c=nothing&a=here", "get", null));
	}
}
