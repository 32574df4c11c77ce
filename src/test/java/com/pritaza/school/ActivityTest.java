/*
 * Robolectric tests drive the app's activity features end to end through AppDriver: accounts and
 * activities are seeded with direct server calls, then the tests sign in, click, type and answer
 * dialogs. Each test checks what the screens, lists and toasts show, and also the server's stored
 * state. The publish helpers create an activity as the publish screen would and find its id by
 * scanning the server's activities for the title. Each test registers its own phone numbers, so no
 * two tests share a user.
 */
package com.pritaza.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritaza.school.adapter.Leifeng;
import com.pritaza.school.domain.MActivity;
import com.pritaza.school.domain.MyTask;
import com.pritaza.school.main.ActivityDetail;
import com.pritaza.school.main.ApplyActivity;
import com.pritaza.school.main.MainActivity;
import com.pritaza.school.main.MyActActivity;
import com.pritaza.school.main.MyReleaseActivity;
import com.pritaza.school.main.OtherUserDetail;
import com.pritaza.school.main.PartyActivity;
import com.pritaza.school.main.R;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
	/**
	 * The null log keeps the driver silent. JUnit 4 builds a new test instance for every test
	 * method, so each test gets its own driver.
	 */
	private final AppDriver app = new AppDriver(null);

	/** Publishes an activity as the publish screen sends it; returns its id. */
	private String publish(String ownerId, String title, int limit) throws Exception {
		// The default end is one day (86400 seconds) from now, so the activity is still open for
		// sign-up.
		return publish(ownerId, title, limit, 86400);
	}

	private String publish(String ownerId, String title, int limit, long secondsToEnd) throws Exception {
		// The activeTime is in Unix seconds: the current milliseconds divided by 1000, plus
		// secondsToEnd. With -3600 the end falls an hour in the past. The limit is sent as a
		// decimal string, and activeUrl as the literal text "null".
		app.api("Active", "releaseActive", "userId", ownerId, "title", title, "content", title + "，欢迎参加",
				"activeTime", String.valueOf(System.currentTimeMillis() / 1000 + secondsToEnd), "location", "四川大学 望江校区",
				"activeUrl", "null", "limitNum", String.valueOf(limit));
		// The id is the last activity met whose title matches, or 0 if none matches. Titles must
		// differ within a test for the right id to come back.
		int id = 0;
		for (Backend.Activity a : app.server.activities.values()) {
			id = a.title.equals(title) ? a.id : id;
		}
		return String.valueOf(id);
	}

	private String text(int id) {
		// The view is looked up on the current top screen, which must be a TextView or the cast
		// throws.
		return ((TextView) app.top().findViewById(id)).getText().toString();
	}

	@Test
	public void activitiesTabPagesNewestFirstAndOpensDetailAndPublishing() throws Exception {
		String owner = app.register("13500000001", "secret1");
		// Twelve activities are more than one page of ten, so a second page exists.
		for (int i = 1; i <= 12; i++) {
			publish(owner, "活动" + i, 10);
		}
		MainActivity main = app.signIn("13500000002", "secret2");
		main.myActivity(null);
		app.settle(1500);
		ListView list = (ListView) main.findViewById(R.id.lv_activity);
		// Two list positions are not activities: a header at position 0 and the 查看更多 footer at the
		// end. So ten rows means a full first page.
		assertEquals(10, list.getCount() - 2);
		// Rows are newest first, so the last published activity (活动12) sits at position 1.
		assertEquals("活动12", ((MActivity) list.getItemAtPosition(1)).getTitle());
		assertEquals("0人报名", ((TextView) list.getChildAt(1).findViewById(R.id.job_money)).getText().toString());
		// A fresh footer view is built from the adapter and clicked to fetch the next page, as
		// AppDriver.more does but with a shorter wait.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		app.settle(1500);
		// After the second page, all twelve activities are shown, and the oldest one is at
		// position 12.
		assertEquals("活动1", ((MActivity) list.getItemAtPosition(12)).getTitle());
		list.performItemClick(list.getChildAt(1), 1, 1);
		app.waitFor(ActivityDetail.class);
		app.settle(1000);
		assertEquals("活动12", text(R.id.include_detail_title));
		// The detail screen is finished and the looper run, so that the driver drops it and
		// MainActivity is top again for the next click.
		app.top().finish();
		app.settle(100);
		app.click(R.id.activity_publish);
		app.waitFor(PartyActivity.class);
	}

	@Test
	public void publishingAnActivityNeedsEveryFieldAndSetsItsEnd() throws Exception {
		app.signIn("13500000003", "secret3");
		PartyActivity party = app.launch(PartyActivity.class, new Intent());
		app.type(R.id.et_task_title, "篮球赛");
		app.type(R.id.et_task_description, "三对三");
		party.bt_release(null);
		// The limit and the end date are still empty, so publishing is refused.
		assertEquals("每一项都不能为空！", app.toast());
		app.type(R.id.et_max, "6");
		app.click(R.id.inputDate);
		// Pressing the positive button accepts the picker's preset date and time.
		app.answer(AlertDialog.BUTTON_POSITIVE);
		// The chosen end must read as a four-digit year, two-digit month and day, then hour and
		// minute.
		assertTrue(text(R.id.inputDate).matches("\\d{4}年\\d{2}月\\d{2}日 \\d{2}:\\d{2}"));
		party.bt_release(null);
		app.waitFor(MyActActivity.class);
		assertEquals("发布任务成功！", app.toast());
		Backend.Activity created = app.server.activities.get(Integer.parseInt(publish("0", "篮球赛", 1)));
		// The server stored the limit typed into et_max, and the signed-in user as owner.
		assertEquals(6, created.limit);
		assertEquals(app.server.userByPhone("13500000003").id, created.userid);
	}

	@Test
	public void joiningAnActivityAndTheCasesItRefuses() throws Exception {
		String owner = app.register("13500000004", "secret4");
		String open = publish(owner, "读书会", 5);
		String full = publish(owner, "小型聚餐", 1);
		// A second user takes the single place, so this activity is full before anyone opens it.
		app.api("Active", "addActive", "activeId", full, "userId", app.register("13500000005", "secret5"));
		String closed = publish(owner, "昨天的讲座", 5, -3600);
		app.signIn("13500000006", "secret6");
		app.launch(ActivityDetail.class, new Intent().putExtra("id", full).putExtra("status_ua", ""));
		app.settle(1000);
		// The detail screen warns as soon as it loads a full activity, before any join is tried.
		assertEquals("活动人数已满", app.toast());
		app.launch(ActivityDetail.class, new Intent().putExtra("id", closed).putExtra("status_ua", ""));
		app.settle(1000);
		assertEquals("报名时间已截止", app.toast());
		app.launch(ActivityDetail.class, new Intent().putExtra("id", open).putExtra("status_ua", ""));
		app.settle(1000);
		app.click(R.id.join);
		app.answer(AlertDialog.BUTTON_POSITIVE);
		app.waitFor(MyActActivity.class);
		// The sign-up is stored on the server as the joining user's id.
		assertTrue(app.server.activities.get(Integer.parseInt(open)).signups.contains(app.server.userByPhone("13500000006").id));

		// The owner logs in on the same install, without registering again.
		app.logIn("13500000004", "secret4");
		app.launch(ActivityDetail.class, new Intent().putExtra("id", open).putExtra("status_ua", ""));
		app.settle(1000);
		app.click(R.id.join);
		app.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("自己发布的自己怎么报名？", app.toast());
	}

	@Test
	public void myActivitiesListBothTabsAndLeaveOne() throws Exception {
		String owner = app.register("13500000007", "secret7");
		String me = app.register("13500000008", "secret8");
		for (int i = 1; i <= 10; i++) {
			// Each of the ten activities is published by the owner and then joined by me.
			app.api("Active", "addActive", "activeId", publish(owner, "徒步" + i, 5), "userId", me);
		}
		String joined = publish(owner, "登山", 5);
		app.signIn("13500000008", "secret8");
		publish(me, "我的摄影展", 5);
		app.api("Active", "addActive", "activeId", joined, "userId", me);
		app.click(R.id.layout_item6);
		MyActActivity mine = app.waitFor(MyActActivity.class);
		app.settle(1000);
		// The activity published by me shows on the default 我发布的 tab.
		assertTrue(AppDriver.texts(mine.findViewById(R.id.lv_publish_mission)).contains("[我的摄影展]"));
		app.click(R.id.actTab);
		app.settle(1000);
		ListView list = (ListView) mine.findViewById(R.id.undone_item);
		assertEquals("登山", ((MyTask) list.getItemAtPosition(1)).getTitle());
		// Me has eleven joined activities, and the first page holds ten of them.
		assertEquals(10, list.getCount() - 2);
		app.more(list);
		assertEquals(11, list.getCount() - 2);
		assertEquals("徒步1", ((MyTask) list.getItemAtPosition(11)).getTitle());
		// The long-click listener is called directly on row 1 (登山), and the confirm dialog leaves
		// the activity.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		app.answer(AlertDialog.BUTTON_POSITIVE);
		app.settle(500);
		assertEquals("您已成功删除该任务！", app.toast());
		assertTrue(app.server.activities.get(Integer.parseInt(joined)).signups.isEmpty());
		// The left activity stays out of the list when the next page is asked for.
		app.more(list);
		// With 登山 gone, 徒步10 is the newest remaining joined activity.
		assertEquals("徒步10", ((MyTask) list.getItemAtPosition(1)).getTitle());
		// The first pull shows an activity joined meanwhile.
		app.api("Active", "addActive", "activeId", publish(owner, "夜跑", 5), "userId", me);
		// The pull reloads the first page, so 夜跑, joined most recently, comes first.
		app.pull(list);
		assertEquals("夜跑", ((MyTask) list.getItemAtPosition(1)).getTitle());
	}

	@Test
	public void myActivityShowsItsSignUpsMessagesThemAndCancelsOnlyWhenEmpty() throws Exception {
		String member = app.register("13500000009", "secret9");
		// The name is set on the server so that the sign-up list can show it.
		app.server.userByPhone("13500000009").username = "小李";
		app.signIn("13500000010", "secret10");
		String me = String.valueOf(app.server.userByPhone("13500000010").id);
		String busy = publish(me, "义卖", 5);
		String empty = publish(me, "晨跑", 5);
		app.api("Active", "addActive", "activeId", busy, "userId", member);
		app.click(R.id.layout_item6);
		app.settle(1000);
		// The row of 我发布的 takes the finger and opens the activity.
		app.touch(((ListView) app.top().findViewById(R.id.lv_publish_mission)).getChildAt(2));
		app.waitFor(MyReleaseActivity.class);
		app.settle(1000);
		app.click(R.id.tv_notify);
		// An empty message is refused before anything is sent.
		assertEquals("发送内容不能为空！", app.toast());
		app.type(R.id.et_content, "明早八点集合");
		app.click(R.id.tv_notify);
		assertEquals("发送成功！", app.toast());
		// The push reaches the server asynchronously. The loop polls for it up to 20 times at 100
		// ms, about two seconds.
		for (int i = 0; i < 20 && !app.server.pushes.toString().contains("明早八点集合"); i++) {
			app.settle(100);
		}
		// If this fails, the assertion message shows all pushes received.
		assertTrue(app.server.pushes.toString(), app.server.pushes.toString().contains("明早八点集合"));
		app.click(R.id.detail_same_more_tv);
		ApplyActivity apply = app.waitFor(ApplyActivity.class);
		app.settle(1000);
		// The row's texts come out of AppDriver.texts, with name then phone, each in brackets.
		assertTrue(AppDriver.texts(apply.findViewById(R.id.lv_user_info)).contains("[小李] [13500000009]"));

		// The bu extra carries the activity id. This activity has no sign-ups, so the post button
		// offers cancelling.
		app.launch(MyReleaseActivity.class, new Intent().putExtra("bu", empty));
		app.settle(1000);
		assertEquals("取消活动！", text(R.id.include_part_time_detail_tv_post));
		app.click(R.id.include_part_time_detail_button_post);
		app.waitFor(MyActActivity.class);
		assertEquals("删除成功！", app.toast());
		assertTrue(app.server.activities.get(Integer.parseInt(empty)).cancelled);

		// An activity that the server no longer has shows the error.
		app.launch(MyReleaseActivity.class, new Intent().putExtra("bu", "999"));
		app.settle(1000);
		assertEquals("数据请求出错，请退出重试！", text(R.id.include_part_time_detail_tv_post));
	}

	@Test
	public void rankingCountsWaivedRewardsAndShowsTheAds() throws Exception {
		app.register("13500000011", "secret11");
		Backend.User busy = app.server.userByPhone("13500000011");
		busy.username = "雷锋一号";
		// Two waivers fall now and one 60 days ago. That gives 2 for the week and 3 in total.
		busy.leifeng.add(System.currentTimeMillis());
		busy.leifeng.add(System.currentTimeMillis());
		busy.leifeng.add(System.currentTimeMillis() - 60L * 24 * 3600 * 1000);
		// This picture address cannot be loaded, so the row's picture stays unloaded.
		busy.headshow = "http://cdn.example/gone.jpg";
		String helper = app.register("13500000013", "secret13");
		app.server.userByPhone("13500000013").leifeng.add(System.currentTimeMillis());
		MainActivity main = app.signIn("13500000012", "secret12");
		main.myLeifeng(null);
		app.settle(1500);
		ListView list = (ListView) main.findViewById(R.id.leifeng_listview);
		// Busy leads the week ranking with 2, ahead of the helper's 1.
		Leifeng first = (Leifeng) list.getAdapter().getItem(0);
		assertEquals("雷锋一号", first.getUsername());
		assertTrue(AppDriver.texts(list.getChildAt(0)).contains("[2次]"));
		ViewGroup gallery = (ViewGroup) ((ViewGroup) main.findViewById(R.id.home_gallery)).getChildAt(0);
		assertTrue(AppDriver.texts(gallery).contains("9月获奖同学们的合影来啦"));
		assertNotNull(((ImageView) gallery.getChildAt(0)).getDrawable());
		app.click(R.id.total);
		app.settle(1500);
		assertTrue(AppDriver.texts(list.getChildAt(0)).contains("[3次]"));
		// Back on the week tab, its own rows show while the new ones are on their way.
		synchronized (app.server) {
			app.click(R.id.week);
			assertTrue(AppDriver.texts(list.getChildAt(0)).contains("[2次]"));
		}
		app.settle(500);
		// Tapping busy's row opens that user's detail, with the id passed as the userId extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		app.settle(300);
		assertEquals(String.valueOf(busy.id), app.waitFor(OtherUserDetail.class).getIntent().getStringExtra("userId"));
		// A row whose picture did not load, reused for the next entry, opens that entry's user.
		View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		reused.findViewById(R.id.leifeng_list).performClick();
		app.settle(300);
		assertEquals(helper, app.top().getIntent().getStringExtra("userId"));
	}
}
