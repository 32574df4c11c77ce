/*
 * Robolectric tests that drive the account screens end to end through AppDriver. They type into
 * fields, click views, answer dialogs and wait for activities, then check the preference files the
 * app writes and the user records on the driver's backend. prefs reads those same files, and
 * setNetwork changes what the connectivity service reports, which is how the no-network branches
 * are reached. Each test signs in or registers its own phone number.
 */
package com.pritaza.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.easemob.applib.controller.HXSDKHelper;
import com.pritaza.school.activity.AccountActivity;
import com.pritaza.school.activity.BindingSinaActivity;
import com.pritaza.school.activity.DialogActivity;
import com.pritaza.school.activity.FeedBackActivity;
import com.pritaza.school.activity.ForgetPwdActivity;
import com.pritaza.school.activity.HelpActivity;
import com.pritaza.school.activity.HelpActivityA;
import com.pritaza.school.activity.LoadActivity;
import com.pritaza.school.activity.LoginActivity;
import com.pritaza.school.activity.NewPwdActivity;
import com.pritaza.school.activity.ProgressDialogActivity;
import com.pritaza.school.activity.RegistActivity;
import com.pritaza.school.activity.SetThreedPwdActivity;
import com.pritaza.school.activity.SettintActivity;
import com.pritaza.school.activity.UserInfoActivity;
import com.pritaza.school.main.MainActivity;
import com.pritaza.school.main.R;
import com.pritaza.school.util.MD5;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * JUnit builds a new instance for each test, so each test gets a fresh driver.
	 */
	private final AppDriver app = new AppDriver(null);

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Takes the network away and gives back what it was, for setNetwork. */
	static NetworkInfo setNetwork(NetworkInfo info) {
		// A null NetworkInfo makes NetUtils.checkNetState report no connection, since it needs a
		// connected active network.
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo before = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(info);
		return before;
	}

	private void login(String phone, String password) {
		app.type(R.id.login_edit_phone, phone);
		app.type(R.id.login_edit_pwd, password);
		app.click(R.id.login_btn_login);
	}

	@Test
	public void savedLoginOpensTheMainScreenAndAWrongOneTheLoginScreen() throws Exception {
		// With "auto" set in both files, LoadActivity signs in using the saved name and password
		// and stores the token the server issued. A changed saved password then leads to the login
		// screen with the wrong-password toast, and the saved name is dropped.
		app.register("13900000001", "secret1");
		prefs("First").edit().putBoolean("auto", true).commit();
		prefs("UsersInfo").edit().putString("name", "13900000001").putString("pwd", "secret1").putBoolean("auto", true).commit();
		app.launch(LoadActivity.class, new Intent());
		app.waitFor(MainActivity.class);
		assertEquals(app.server.userByPhone("13900000001").token, prefs("UsersInfo").getString("token", null));

		prefs("UsersInfo").edit().putString("pwd", "changed").commit();
		app.launch(LoadActivity.class, new Intent());
		app.waitFor(LoginActivity.class);
		assertEquals("密码错误", app.toast());
		assertFalse(prefs("UsersInfo").contains("name"));
	}

	@Test
	public void savedLoginAnsweredAfterTheSplashStillDecidesTheScreen() throws Exception {
		app.register("13900000012", "secret1");
		prefs("First").edit().putBoolean("auto", true).commit();
		prefs("UsersInfo").edit().putString("name", "13900000012").putString("pwd", "secret1").putBoolean("auto", true).commit();
		// While this block holds the server's monitor, any backend call that locks the same object
		// waits. The splash is checked still to be on top after 2500 ms, and once the lock is
		// released the login answer still opens the main screen.
		synchronized (app.server) {
			app.launch(LoadActivity.class, new Intent());
			app.settle(2500);
			assertTrue(app.top() instanceof LoadActivity);
		}
		app.waitFor(MainActivity.class);
		assertEquals(app.server.userByPhone("13900000012").token, prefs("UsersInfo").getString("token", null));
	}

	@Test
	public void loginStoresTheAccountAndRefusesAWrongPassword() throws Exception {
		// register returns the new user's id, which a successful login must store as userId.
		String userId = app.register("13900000002", "secret2");
		app.launch(LoginActivity.class, new Intent());
		login("13900000002", "wrong22");
		assertEquals("密码错误", app.toast());
		assertTrue(app.top() instanceof LoginActivity);
		login("13900000002", "secret2");
		app.waitFor(MainActivity.class);
		SharedPreferences users = prefs("UsersInfo");
		assertEquals("13900000002", users.getString("name", null));
		assertEquals("secret2", users.getString("pwd", null));
		assertTrue(users.getBoolean("auto", false));
		assertEquals(userId, users.getString("userId", null));
		assertEquals(app.server.userByPhone("13900000002").token, users.getString("token", null));
		// A password login also writes "login" under wbandqq in the weiboQQ file.
		assertEquals("login", prefs("weiboQQ").getString("wbandqq", null));
	}

	@Test
	public void registrationChecksTheCodeAndMakesTheChatAccount() throws Exception {
		app.launch(LoginActivity.class, new Intent());
		app.click(R.id.login_text_regist);
		app.waitFor(RegistActivity.class);
		app.type(R.id.editphone, "13900000003");
		// The code is requested first so that codeFor has one to hand out.
		app.click(R.id.yanzhengbutton);
		app.type(R.id.yanzhengedit, app.server.codeFor("13900000003"));
		app.type(R.id.editpwd, "secret3");
		app.type(R.id.editpwd1, "secret4");
		app.click(R.id.registbutton);
		// A mismatched confirmation is refused with a toast.
		assertEquals("两次输入密码不一样！", app.toast());
		app.type(R.id.editpwd1, "secret3");
		app.click(R.id.registbutton);
		app.settle(1000);
		// Declining the dialog after registering still returns to the login screen.
		app.answer(AlertDialog.BUTTON_NEGATIVE);
		app.waitFor(LoginActivity.class);
		// The server keeps the MD5 hex of the password, and the chat account gets the same hash.
		assertEquals(MD5.MD5("secret3"), app.server.userByPhone("13900000003").password);
		assertEquals(MD5.MD5("secret3"), app.server.chatAccounts.get("13900000003"));
	}

	@Test
	public void forgottenPasswordIsReplacedAfterTheCode() throws Exception {
		app.register("13900000004", "oldpass");
		app.launch(LoginActivity.class, new Intent());
		app.click(R.id.login_text_forget);
		app.waitFor(ForgetPwdActivity.class);
		app.type(R.id.edit_sina_phone, "13900000004");
		app.click(R.id.btn_sina_code);
		// A wrong code is refused before the new-password screen opens.
		app.type(R.id.edit_sina_code, "0000");
		app.click(R.id.btn_sina_binding);
		assertEquals("验证码错误", app.toast());
		app.type(R.id.edit_sina_code, app.server.codeFor("13900000004"));
		app.click(R.id.btn_sina_binding);
		app.waitFor(NewPwdActivity.class);
		app.type(R.id.newpwd_pwd, "newpass");
		app.type(R.id.newpwd_pwd2, "newpass");
		app.click(R.id.newpwd_savebtn);
		app.settle(500);
		app.answer(AlertDialog.BUTTON_POSITIVE);
		app.waitFor(LoginActivity.class);
		// The old password must now fail and the new one must work.
		login("13900000004", "oldpass");
		assertEquals("密码错误", app.toast());
		login("13900000004", "newpass");
		app.waitFor(MainActivity.class);
	}

	@Test
	public void qqSignInBindsAPhoneAndSetsItsPassword() throws Exception {
		app.launch(LoginActivity.class, new Intent());
		app.click(R.id.login_btn_qq);
		app.waitFor(BindingSinaActivity.class);
		app.type(R.id.edit_sina_phone, "13900000005");
		app.click(R.id.btn_sina_code);
		// Binding without a code is refused with a toast.
		app.click(R.id.btn_sina_binding);
		assertEquals("验证码不能为空", app.toast());
		app.type(R.id.edit_sina_code, app.server.codeFor("13900000005"));
		app.click(R.id.btn_sina_binding);
		app.waitFor(SetThreedPwdActivity.class);
		// The bound account carries the QQ session's open id, and its generated name starts with
		// "QQ".
		assertEquals(LoginActivity.mTencent.getOpenId(), app.server.userByPhone("13900000005").openId);
		app.type(R.id.threedpwd_pwd, "qqpass5");
		app.type(R.id.threedpwd_pwd2, "qqpass5");
		app.click(R.id.threedpwd_savebtn);
		app.settle(500);
		app.answer(AlertDialog.BUTTON_POSITIVE);
		app.waitFor(LoginActivity.class);
		assertEquals(MD5.MD5("qqpass5"), app.server.userByPhone("13900000005").password);
		assertTrue(app.server.userByPhone("13900000005").username.startsWith("QQ"));
	}

	@Test
	public void weiboSignInBindsAPhoneWithTheWeiboProfile() throws Exception {
		app.launch(LoginActivity.class, new Intent());
		app.click(R.id.login_btn_weibo);
		app.waitFor(BindingSinaActivity.class);
		app.type(R.id.edit_sina_phone, "13900000015");
		app.click(R.id.btn_sina_code);
		app.type(R.id.edit_sina_code, app.server.codeFor("13900000015"));
		app.click(R.id.btn_sina_binding);
		app.waitFor(SetThreedPwdActivity.class);
		Backend.User bound = app.server.userByPhone("13900000015");
		// The Weibo uid and profile fill in the bound account.
		assertEquals(LoginActivity.mAccessToken.getUid(), bound.uid);
		assertTrue(bound.username.startsWith("微博用户"));
		assertEquals("男", bound.sex);
	}

	@Test
	public void profileFormNeedsAnAlipayAccountAndIsSaved() throws Exception {
		app.signIn("13900000006", "secret6");
		app.launch(UserInfoActivity.class, new Intent());
		app.type(R.id.user_edit_nichen, "小明");
		app.type(R.id.user_edit_Professional, "数学");
		app.click(R.id.user_btn_save);
		// The payment account field is checked before anything is saved.
		assertEquals("支付宝账号不能为空", app.toast());
		app.type(R.id.user_edit_wallet, "ming@example.com");
		// The school is read from the spinner, so the check holds whichever school is selected by
		// default.
		String school = ((Spinner) app.top().findViewById(R.id.user_edit_school)).getSelectedItem().toString();
		app.click(R.id.user_btn_save);
		app.settle(1000);
		assertTrue(app.top() instanceof MainActivity);
		assertEquals("小明", app.server.userByPhone("13900000006").username);
		assertEquals("ming@example.com", app.server.userByPhone("13900000006").zhifu);
		assertEquals("男", app.server.userByPhone("13900000006").sex);
		assertEquals(school, app.server.userByPhone("13900000006").university);
	}

	@Test
	public void loggingOutFromTheAccountClearsTheSavedLogin() throws Exception {
		// Creating the chat account first lets signIn also log into chat, which the next assertion
		// confirms.
		app.api("Chat", "createAccount", "username", "13900000007", "password", MD5.MD5("secret7"));
		app.signIn("13900000007", "secret7");
		app.settle(1000);
		assertTrue(HXSDKHelper.getInstance().isLogined());
		app.click(R.id.layout_item5);
		app.click(R.id.text_account);
		app.waitFor(AccountActivity.class);
		assertEquals("13900000007", ((TextView) app.top().findViewById(R.id.account_text_phone)).getText().toString());
		// Offline, confirming the logout only shows a toast. Online, it clears the token locally
		// and on the server and logs out of chat.
		NetworkInfo network = setNetwork(null);
		app.click(R.id.accountjump);
		app.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("网络不给力！", app.toast());
		setNetwork(network);
		app.click(R.id.accountjump);
		app.answer(AlertDialog.BUTTON_POSITIVE);
		app.waitFor(LoginActivity.class);
		assertFalse(prefs("UsersInfo").contains("token"));
		assertNull(app.server.userByPhone("13900000007").token);
		assertFalse(HXSDKHelper.getInstance().isLogined());
	}

	@Test
	public void loggingOutFromSettingsEndsTheSessionAndTheApp() throws Exception {
		app.signIn("13900000008", "secret8");
		app.click(R.id.layout_item5);
		app.waitFor(SettintActivity.class);
		app.click(R.id.btn_exit);
		// Logging out from settings ends the process through System.exit. This manager turns the
		// exit into a SecurityException so the test JVM survives, and its empty checkPermission
		// lets every other check pass.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			app.answer(AlertDialog.BUTTON_POSITIVE);
			app.settle(1000);
			// fail throws an AssertionError, which is not a RuntimeException, so the catch below
			// does not swallow it.
			fail("the app should have exited");
		} catch (RuntimeException e) {
			// The exit may surface as the SecurityException itself or wrapped as a cause.
			assertTrue(String.valueOf(e), e instanceof SecurityException || e.getCause() instanceof SecurityException);
		} finally {
			System.setSecurityManager(old);
		}
		// This logout clears the server token and the weiboQQ flag but keeps the saved name.
		assertNull(app.server.userByPhone("13900000008").token);
		assertFalse(prefs("weiboQQ").contains("wbandqq"));
		assertEquals("13900000008", prefs("UsersInfo").getString("name", null));
	}

	@Test
	public void loginElsewhereShowsTheNoticeThatLeadsToTheLoginScreen() throws Exception {
		app.signIn("13900000009", "secret9");
		// A second loginTest for the same account, sent straight to the backend, makes the app
		// show DialogActivity, and its negative button leads to the login screen.
		app.server.api("login", "loginTest", AppDriver.params("phoneNumber", "13900000009", "password", MD5.MD5("secret9")), null);
		app.waitFor(DialogActivity.class);
		app.click(R.id.negativeButton);
		app.waitFor(LoginActivity.class);
	}

	@Test
	public void settingsClearTheCacheCheckForUpdatesAndLinkToTheStore() throws Exception {
		app.signIn("13900000010", "secret10");
		app.click(R.id.layout_item5);
		app.waitFor(SettintActivity.class);
		app.click(R.id.text_clearbuffer);
		// Cancelling the clear-cache dialog leaves settings open.
		app.answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(app.top() instanceof SettintActivity);
		app.click(R.id.text_clearbuffer);
		app.answer(AlertDialog.BUTTON_POSITIVE);
		// The clear may already be done by this check, so either the progress screen or the toast
		// is accepted.
		assertTrue(app.top() instanceof ProgressDialogActivity || "缓存已清除".equals(app.toast()));
		app.settle(1000);
		assertEquals("缓存已清除", app.toast());
		assertTrue(app.top() instanceof SettintActivity);
		app.click(R.id.text_newversion);
		app.settle(500);
		// This is UpdateManager's up-to-date toast.
		assertEquals("已经是最新版本", app.toast());
		// Under this property the update check finds a newer version and shows the download
		// dialog. Clearing it in finally keeps the other tests unaffected.
		System.setProperty("standin.versionCode", "2");
		try {
			app.click(R.id.text_newversion);
			app.settle(500);
			assertTrue(app.dialogText().contains("发现新版本"));
		} finally {
			System.clearProperty("standin.versionCode");
		}
		app.click(R.id.text_evaluation);
		// The store link leaves the app as a VIEW intent, which the driver records in external.
		assertEquals(Intent.ACTION_VIEW, app.external.get(0).getAction());
		assertTrue(app.external.get(0).getDataString().endsWith("pkgname=com.pritaza.school.main"));
	}

	@Test
	public void helpListsQuestionsAndFeedbackReachesTheServer() throws Exception {
		app.signIn("13900000011", "secret11");
		app.click(R.id.layout_item5);
		app.click(R.id.text_feedback);
		HelpActivity help = app.waitFor(HelpActivity.class);
		ListView questions = (ListView) help.findViewById(R.id.lsitview_help);
		// The first question's title is read from the adapter so the answer screen can be compared
		// against it.
		String first = ((TextView) questions.getAdapter().getView(0, null, questions)).getText().toString();
		questions.performItemClick(null, 0, 0);
		app.settle(300);
		HelpActivityA answer = app.waitFor(HelpActivityA.class);
		assertEquals(first, ((TextView) answer.findViewById(R.id.help_a_title)).getText().toString());
		assertTrue(((TextView) answer.findViewById(R.id.help_a_count)).getText().length() > 0);
		answer.finish();
		app.settle(100);
		app.click(R.id.btn_feedback);
		app.waitFor(FeedBackActivity.class);
		// The spaces and '&' in the text check that feedback arrives intact, stored as the user
		// id, a colon and the content.
		app.type(R.id.feedback_edit_cotent, "希望增加 夜间模式 & 护眼");
		NetworkInfo network = setNetwork(null);
		app.click(R.id.feedback_btn_save);
		assertEquals("网络不给力！", app.toast());
		setNetwork(network);
		app.click(R.id.feedback_btn_save);
		app.settle(500);
		assertEquals("提交成功", app.toast());
		assertTrue(app.server.feedback.contains(app.server.userByPhone("13900000011").id + ":希望增加 夜间模式 & 护眼"));
	}
}
