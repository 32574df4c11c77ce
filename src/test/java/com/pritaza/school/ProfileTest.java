/*
 * Robolectric tests of the profile side of the app: the user's own profile, avatar and album
 * uploads, and editing the profile. They also cover another user's page with its friend request,
 * the chat login and contact tab, and the side menu with the screens its items open. Tests set
 * fields on the server's user records before opening a screen. They then check what the screen
 * shows and what the server stored after the taps.
 */
package com.pritaza.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.activity.AlertDialog;
import com.easemob.chatuidemo.domain.User;
import com.pritaza.school.activity.SettintActivity;
import com.pritaza.school.activity.WalletActivity;
import com.pritaza.school.main.MainActivity;
import com.pritaza.school.main.MyActActivity;
import com.pritaza.school.main.MyCollection;
import com.pritaza.school.main.MyTaskActivity;
import com.pritaza.school.main.OtherUserDetail;
import com.pritaza.school.main.R;
import com.pritaza.school.ui.Edit;
import com.pritaza.school.ui.PersonInfo;
import com.pritaza.school.ui.PersonPhoto_1;
import com.pritaza.school.util.MD5;
import com.pritaza.school.util.My;
import com.pritaza.school.view.SlidingMenu;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private final AppDriver app = new AppDriver(null);

	private String text(int id) {
		return ((TextView) app.top().findViewById(id)).getText().toString();
	}

	@Test
	public void myProfileShowsWhatTheServerKeeps() throws Exception {
		MainActivity main = app.signIn("13600000001", "secret1");
		Backend.User me = app.server.userByPhone("13600000001");
		// Set after sign-in but before PersonInfo opens, so the profile it loads carries these
		// values.
		me.username = "小红";
		me.university = "四川大学";
		me.publishEvals.add(4.5);
		me.photos.add("http://cdn.example/p1.jpg");
		main.findViewById(R.id.layout_itemimg).performClick();
		app.waitFor(PersonInfo.class);
		app.settle(1000);
		assertEquals("小红", text(R.id.username));
		assertEquals("四川大学", text(R.id.school));
		// One publish rating of 4.5 shows as "4.5"; with no completion ratings, the screen shows
		// "0.0".
		assertEquals("4.5", text(R.id.mypublishevaluation));
		assertEquals("0.0", text(R.id.mycompleteevaluation));
	}

	@Test
	public void newAvatarIsUploadedAndRecorded() throws Exception {
		app.signIn("13600000002", "secret2");
		app.launch(PersonInfo.class, new Intent());
		app.settle(500);
		app.click(R.id.icon);
		// The first chooser entry is the album, whose Intent is the last one recorded in
		// app.external.
		app.choose(0);
		// The album offers the phone's shared pictures.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, app.external.get(app.external.size() - 1).getData());
		// The first upload asks for its token, and the server is slow to give it.
		My.setUpImageToken("");
		// While this thread holds the server's monitor, any server code synchronized on the same
		// object waits, so the token stays unanswered until the pick returns.
		synchronized (app.server) {
			app.pick(TaskTest.picture());
		}
		app.settle(1500);
		String head = app.server.userByPhone("13600000002").headshow;
		assertTrue(head, head.startsWith("http://cdn.example/"));
		// The upload can finish after the URL is saved, so this checks up to 20 times, settling
		// 100 between checks, before the final assertion.
		for (int i = 0; i < 20 && !app.server.images.containsKey(head.substring(19)); i++) {
			app.settle(100);
		}
		assertTrue(app.server.images.containsKey(head.substring(19)));

		// A profile that the server does not have leaves the screen as it is.
		app.top().getSharedPreferences("UsersInfo", 0).edit().putString("userId", "999").commit();
		app.launch(PersonInfo.class, new Intent());
		app.settle(500);
		assertEquals("", text(R.id.username));
	}

	@Test
	public void editingNeedsANicknameAndShowsTheChange() throws Exception {
		app.signIn("13600000003", "secret3");
		app.server.userByPhone("13600000003").zhifu = "z@example.com";
		app.launch(PersonInfo.class, new Intent());
		app.settle(500);
		app.click(R.id.edit_personinfo);
		app.waitFor(Edit.class);
		// An empty nickname is refused with a toast, and the editor stays on top for the second
		// try.
		app.type(R.id.username_edit, "");
		app.click(R.id.edit_save);
		assertEquals("昵称不能为空", app.toast());
		app.type(R.id.username_edit, "阿强");
		app.type(R.id.college_edit, "物理");
		app.click(R.id.edit_save);
		// Saving returns to PersonInfo, which shows the new nickname, while the college field
		// reaches the server as profession.
		app.waitFor(PersonInfo.class);
		app.settle(1000);
		assertEquals("编辑成功", app.toast());
		assertEquals("阿强", text(R.id.username));
		assertEquals("物理", app.server.userByPhone("13600000003").profession);
	}

	@Test
	public void anotherUsersPageSendsAFriendRequestOnceAndKnowsFriends() throws Exception {
		// register returns the new user's id as a string, which is used here as the screen's
		// userId extra.
		String other = app.register("13600000004", "secret4");
		app.server.userByPhone("13600000004").username = "老王";
		// Both phone numbers get chat accounts holding the MD5 of their passwords.
		app.api("Chat", "createAccount", "username", "13600000004", "password", MD5.MD5("secret4"));
		app.api("Chat", "createAccount", "username", "13600000005", "password", MD5.MD5("secret5"));
		app.signIn("13600000005", "secret5");
		app.launch(OtherUserDetail.class, new Intent().putExtra("userId", other));
		app.settle(1000);
		assertEquals("老王", text(R.id.username));
		// A second profile opened and closed leaves the first one's request to the first user.
		app.launch(OtherUserDetail.class, new Intent().putExtra("userId", app.register("13600000006", "secret6")));
		app.settle(1000);
		app.top().finish();
		app.settle(100);
		// With the second profile closed, this tap on the first profile sends the request to
		// 13600000004, the first entry in friendRequests.
		app.click(R.id.edit);
		app.settle(1000);
		assertEquals("发送请求成功，等待对方验证", app.toast());
		assertTrue(app.server.friendRequests.get(0).startsWith("13600000005->13600000004"));
		User friend = new User();
		friend.setUsername("13600000004");
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().put("13600000004", friend);
		// With the user now in the contact list, the same tap opens the chat library's AlertDialog
		// activity, with its message in the "msg" extra.
		app.click(R.id.edit);
		app.settle(1000);
		AlertDialog alert = app.waitFor(AlertDialog.class);
		assertEquals("此用户已是你的好友", alert.getIntent().getStringExtra("msg"));
	}

	@Test
	public void albumsShowMyPhotosWithAnAddButtonAndOthersWithout() throws Exception {
		String other = app.register("13600000006", "secret6");
		app.server.userByPhone("13600000006").photos.add("http://cdn.example/other.jpg");
		app.signIn("13600000007", "secret7");
		// With "judge" set to 1, the album is the signed-in user's own: it starts empty, and the
		// picked picture is uploaded and counted.
		PersonPhoto_1 mine = app.launch(PersonPhoto_1.class, new Intent().putExtra("judge", 1));
		app.settle(500);
		assertEquals("0张照片", text(R.id.photo_count));
		app.click(R.id.photo_add);
		app.pick(TaskTest.picture());
		app.settle(2000);
		assertEquals("1张照片", text(R.id.photo_count));
		assertEquals(1, app.server.userByPhone("13600000007").photos.size());
		mine.onBackPressed();
		app.waitFor(PersonInfo.class);

		// Opened from another user's page, the album shows that user's photo and hides the add
		// button. A grid tap passes the photo URLs to the next screen in "list_img".
		app.launch(PersonPhoto_1.class, new Intent().putExtra("from", "OtherUserDetail").putExtra("userId", other));
		app.settle(1000);
		assertEquals("1张照片", text(R.id.photo_count));
		assertFalse(app.top().findViewById(R.id.photo_add).isShown());
		GridView grid = (GridView) app.top().findViewById(R.id.photo_grid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		app.settle(200);
		assertEquals("http://cdn.example/other.jpg",
				app.top().getIntent().getStringArrayListExtra("list_img").get(0));
	}

	@Test
	public void chatTabListsContactsAfterTheChatLoginAndAWrongPasswordFails() throws Exception {
		// The chat account holds the MD5 of the same password before sign-in, so the chat login
		// that follows succeeds.
		app.server.chatAccounts.put("13600000009", MD5.MD5("secret9"));
		MainActivity main = app.signIn("13600000009", "secret9");
		app.settle(1000);
		assertTrue(HXSDKHelper.getInstance().isLogined());
		main.myContact(null);
		app.settle(500);
		assertTrue(AppDriver.texts(main.getWindow().getDecorView()).contains("[申请与通知]"));

		HXSDKHelper.getInstance().logout(true, null);
		// After logout the server's hash no longer matches, so a new chatLogin leaves the helper
		// logged out.
		app.server.chatAccounts.put("13600000009", MD5.MD5("changed"));
		main.chatLogin();
		app.settle(1000);
		assertFalse(HXSDKHelper.getInstance().isLogined());
	}

	@Test
	public void sideMenuTogglesSwipesClosesOnBackAndOpensEachItem() throws Exception {
		MainActivity main = app.signIn("13600000010", "secret10");
		main.toggleMenu(null);
		assertTrue(SlidingMenu.isOpen);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(SlidingMenu.isOpen);
		View screen = main.findViewById(R.id.rl_mymain);
		long t = SystemClock.uptimeMillis();
		// A rightward drag at height 300, from x 10 to 260 in two moves, opens the menu again.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 120, 300, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 260, 300, 0));
		assertTrue(SlidingMenu.isOpen);
		// items and screens pair by index: each item tap must put its class on top, and finishing
		// that screen returns to the menu for the next item.
		int[] items = { R.id.layout_item1, R.id.layout_item2, R.id.layout_item3, R.id.layout_item5, R.id.layout_item6 };
		Class<?>[] screens = { MyTaskActivity.class, WalletActivity.class, MyCollection.class, SettintActivity.class,
				MyActActivity.class };
		for (int i = 0; i < items.length; i++) {
			main.findViewById(items[i]).performClick();
			app.settle(300);
			assertEquals(screens[i], app.top().getClass());
			app.top().finish();
			app.settle(100);
		}
	}
}
