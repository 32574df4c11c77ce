/*
 * Robolectric tests that walk the dormitory screens through an AppDriver. A signed-in user creates
 * dormitory events and dormitories, lists and stars events, pages through their own events and
 * edits the dormitory info. Each result is checked on screen and in the records of app.server.
 * Server records are often set directly, or through app.api, so that a screen opened afterwards
 * has data to load. Each test finishes or answers the top screen before moving on, because text
 * and the driver's clicks act on the top activity.
 */
package com.pritaza.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.pritaza.school.domain.MyEvent;
import com.pritaza.school.main.PublicTaskActivity;
import com.pritaza.school.main.R;
import com.pritaza.school.main.ReceiveUser;
import com.pritaza.school.main.UserDetail;
import com.pritaza.school.main.UserDetailActivity;
import com.pritaza.school.mydormitory.DormitoryInfoActivity;
import com.pritaza.school.mydormitory.MyDoneEventInfoActivity;
import com.pritaza.school.mydormitory.MyDormitoryActivity;
import com.pritaza.school.mydormitory.MyDormitoryInfoModifyActivity;
import com.pritaza.school.mydormitory.MyEventActivity;
import com.pritaza.school.mydormitory.NewDormitoryActivity;
import com.pritaza.school.mydormitory.NewEventActivity;
import com.pritaza.school.mydormitory.PublicEventActivity;

@RunWith(RobolectricTestRunner.class)
public class DormitoryTest {
	/**
	 * JUnit 4 builds a new test-class instance for each test method, so every test gets its own
	 * driver.
	 */
	private final AppDriver app = new AppDriver(null);

	/**
	 * Reads the view with that id on the top activity; a missing id, or a view that is not a
	 * TextView, throws instead of returning.
	 */
	private String text(int id) {
		return ((TextView) app.top().findViewById(id)).getText().toString();
	}

	/**
	 * Submits the new-event form with only the title varying; the second test looks for the remark
	 * "带抹布" on the server. The screen is left open with whatever it shows after the reply, so
	 * callers either read its dialog or finish it.
	 */
	private void newEvent(String title) {
		app.launch(NewEventActivity.class, new Intent());
		app.type(R.id.eventNameIn, title);
		app.type(R.id.eventContentIn, "一起打扫");
		app.type(R.id.eventTimeIn, "周六上午");
		app.type(R.id.eventAddrIn, "5栋302");
		app.type(R.id.eventRemarkIn, "带抹布");
		app.click(R.id.yesBtn);
		app.settle(500);
	}

	@Test
	public void dormitoryEventsListStarAndOpenTheirScreens() throws Exception {
		app.signIn("13400000001", "secret1");
		// Renamed on the server before any screen loads the user, so the portrait tap later shows
		// this name.
		app.server.userByPhone("13400000001").username = "寝室长";
		newEvent("大扫除");
		// Closes the new-event screen without answering its dialog, so the dormitory list launches
		// on top.
		app.top().finish();
		app.launch(MyDormitoryActivity.class, new Intent());
		app.settle(1000);
		ListView list = (ListView) app.top().findViewById(R.id.lv_item);
		// With one event created it sits at position 1, so this list's rows start after position
		// 0.
		assertEquals("大扫除", ((MyEvent) list.getItemAtPosition(1)).getTitle());
		list.getChildAt(1).findViewById(R.id.collectImg).performClick();
		assertEquals("收藏成功", app.toast());
		list.getChildAt(1).findViewById(R.id.eventDetail).performClick();
		app.waitFor(PublicEventActivity.class).finish();
		app.settle(100);
		list.getChildAt(1).findViewById(R.id.usersProtrait).performClick();
		app.waitFor(UserDetail.class);
		app.settle(1000);
		assertEquals("寝室长", text(R.id.tv_user_detail_name));
	}

	@Test
	public void newEventAndNewDormitoryReachTheServer() throws Exception {
		app.signIn("13400000002", "secret2");
		newEvent("卧谈会");
		// The remark typed in the form is stored on the server's first dorm event.
		assertTrue(app.dialogText().contains("[成功创建新活动]"));
		assertEquals("带抹布", app.server.dormEvents.get(0).getString("remark"));
		// The negative button of this dialog leads to the dormitory list, which waitFor expects on
		// top.
		app.answer(AlertDialog.BUTTON_NEGATIVE);
		app.waitFor(MyDormitoryActivity.class);
		app.launch(NewDormitoryActivity.class, new Intent());
		// Confirming with every field empty gives the failure dialog; its negative button leaves
		// the form on top for the retry.
		app.click(R.id.confirmBtn);
		app.settle(500);
		assertTrue(app.dialogText().contains("[创建新寝室失败]"));
		app.answer(AlertDialog.BUTTON_NEGATIVE);
		app.type(R.id.dormiNameIn, "学霸寝");
		app.type(R.id.dormiNumIn, "5-302");
		app.type(R.id.dormiTotalNumIn, "4");
		app.click(R.id.femaleRadio);
		app.click(R.id.confirmBtn);
		app.settle(500);
		assertTrue(app.dialogText().contains("[成功创建新寝室]"));
		app.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("学霸寝", app.server.userByPhone("13400000002").dorm.getString("name"));
		// The female radio is stored as sex true on the server's dorm record.
		assertTrue(app.server.userByPhone("13400000002").dorm.getBoolean("sex"));
	}

	/** A view of a page: each page is the window of an activity, which findViewById does not enter. */
	private static android.view.View page(ViewPager pager, int id) {
		// Returns the match from the first page child that holds the id, or null when no page
		// holds it.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(id) != null) {
				return pager.getChildAt(i).findViewById(id);
			}
		}
		return null;
	}

	@Test
	public void myEventsPageThroughUndoneDoneAndTheDormitoryInfo() throws Exception {
		app.signIn("13400000003", "secret3");
		newEvent("买零食");
		// Gives this user a dormitory through the "login"/"loginTest" call with the user's token,
		// so the info page has a name to show.
		app.api("login", "loginTest", "phoneNumber", "", "token", app.server.userByPhone("13400000003").token, "name", "静寝",
				"number", "3-101", "total", "6", "sex", "false");
		MyEventActivity events = app.launch(MyEventActivity.class, new Intent());
		app.settle(1000);
		ViewPager pager = (ViewPager) events.findViewById(R.id.viewPager);
		// The three pages are chosen by textView1 to textView3, as pages 0 to 2; page 2 holds the
		// dormitory info.
		assertEquals(3, pager.getAdapter().getCount());
		app.click(R.id.textView3);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(AppDriver.texts(pager).contains("[静寝]"));
		app.click(R.id.textView2);
		assertEquals(1, pager.getCurrentItem());
		ListView done = (ListView) page(pager, R.id.doneEventList);
		// The event created above is listed on the done page, page 1, at position 1.
		assertEquals("买零食", ((MyEvent) done.getItemAtPosition(1)).getTitle());
		done.getChildAt(1).findViewById(R.id.eventDetail).performClick();
		app.waitFor(MyDoneEventInfoActivity.class).finish();
		app.settle(100);
		app.click(R.id.textView1);
		ListView undone = (ListView) page(pager, R.id.undoneEventList);
		// A pull shows the events again, once each.
		int shown = undone.getCount();
		app.pull(undone);
		// An unchanged count means the pull replaced the rows instead of appending them again.
		assertEquals(shown, undone.getCount());
		undone.getChildAt(1).findViewById(R.id.eventDetail).performClick();
		app.waitFor(PublicEventActivity.class);
	}

	@Test
	public void editingTheDormitoryInfoSavesIt() throws Exception {
		app.signIn("13400000004", "secret4");
		app.api("login", "loginTest", "phoneNumber", "", "token", app.server.userByPhone("13400000004").token, "name", "阳光寝室",
				"number", "3-204", "total", "4", "sex", "false");
		app.launch(MyDormitoryInfoModifyActivity.class, new Intent());
		app.settle(500);
		// The form opens filled in from the server, here with the number set through app.api.
		assertEquals("3-204", text(R.id.dormiNumIn));
		app.type(R.id.dormiNameIn, "快乐寝");
		app.click(R.id.femaleRadio);
		app.click(R.id.modifyBtn);
		app.settle(500);
		assertTrue(app.dialogText().contains("[成功修改寝室信息]"));
		app.answer(AlertDialog.BUTTON_NEGATIVE);
		app.waitFor(DormitoryInfoActivity.class);
		app.settle(500);
		// After the negative button the info screen loads again and shows the changed name and sex
		// next to the unchanged number and total.
		assertEquals("快乐寝", text(R.id.dormiName));
		assertEquals("3-204", text(R.id.dormiNum));
		assertEquals("4", text(R.id.dormiTotalNum));
		assertEquals("女生", text(R.id.sex));
	}

	@Test
	public void screensNothingStartsOpenByTheirOwnIntent() throws Exception {
		app.signIn("13400000005", "secret5");
		// Each screen is launched with an empty Intent and must still open; the accept button
		// still toasts, and the receiver list comes up empty.
		app.launch(UserDetailActivity.class, new Intent());
		app.settle(500);
		app.launch(PublicTaskActivity.class, new Intent());
		app.click(R.id.acceptBtn);
		assertEquals("成功接收任务", app.toast());
		ReceiveUser users = app.launch(ReceiveUser.class, new Intent());
		assertEquals(0, ((ListView) users.findViewById(R.id.lv_order_user)).getCount());
	}
}
