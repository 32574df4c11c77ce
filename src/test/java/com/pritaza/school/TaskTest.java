/*
 * Robolectric tests of the task lifecycle: publishing, the main list's paging, category tabs and
 * favourite star, and applying. They also cover choosing a receiver, marking done, paying,
 * collecting the reward, rating, and the received-task pages. publish and advance set up tasks on
 * the server through app.api, so a test can start a task at any stage and then open the screen
 * that acts on it. The asserted status numbers trace the lifecycle: 0 after an application is
 * withdrawn, 2 once a receiver is chosen, 3 once done, 4 once paid, 5 after the receiver rates and
 * 7 after the publisher rates too.
 */
package com.pritaza.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pritaza.school.activity.WalletActivity;
import com.pritaza.school.alipay.PayDemoActivity;
import com.pritaza.school.domain.Task;
import com.pritaza.school.domain.MyTask;
import com.pritaza.school.l.GalleryUrlActivity;
import com.pritaza.school.main.AppraiseActivity;
import com.pritaza.school.main.MainActivity;
import com.pritaza.school.main.MyCollection;
import com.pritaza.school.main.MyTaskActivity;
import com.pritaza.school.main.OtherCollectionDetail;
import com.pritaza.school.main.OtherTaskDetail;
import com.pritaza.school.main.OtherTaskDetailActivity;
import com.pritaza.school.main.OtherUserDetail;
import com.pritaza.school.main.R;
import com.pritaza.school.main.RatingActivity;
import com.pritaza.school.main.ReleaseActivity;
import com.pritaza.school.main.TaskDetail1;
import com.pritaza.school.main.UserActivity;
import com.pritaza.school.ui.PersonInfo;
import com.pritaza.school.util.DateUtils;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
	private final AppDriver app = new AppDriver(null);
	/**
	 * Base64 text of the image bytes that picture() writes and that the favourites test stores as
	 * a server image.
	 */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYGAAAAAEAAH2FzhVAAAAAElFTkSuQmCC";

	/** Publishes a task on the server as the publish screen sends it; returns its id. */
	private String publish(String ownerId, String title, int category, String reward) throws Exception {
		// The reply carries two characters ahead of the new task's id, which substring(2) strips.
		// The task time is the current time, and the image URL is left empty.
		return app.api("tasks", "siguTask", "userId", ownerId, "category", String.valueOf(category), "title", title,
				"description", title + "的说明", "taskAwad", reward, "taskTime", DateUtils.getCurrentTime(), "location", "未获取",
				"taskLocation", "四川大学 望江校区", "imageUrl", "").substring(2);
	}

	/** Moves a task on as its publisher and receiver would: apply, choose, done, pay. */
	private Backend.Task advance(String taskId, String receiverId, int steps) throws Exception {
		// The pay step is sent as the owner, so the owner is read from the server's record of the
		// task.
		String ownerId = String.valueOf(app.server.tasks.get(Integer.parseInt(taskId)).userid);
		// Each row holds a service, a method and the user parameter. Calls run rows in order up to
		// steps: 2 means applied and chosen, 0 only reads the task, and above 4 overruns the
		// array.
		String[][] calls = { { "tasks", "setStatus", "userId", receiverId }, { "tasks", "publishConfirmUser", "userId", receiverId },
				{ "tasks", "confirmTask", "userId", receiverId }, { "Pay", "payNotify", "userId", ownerId } };
		for (int i = 0; i < steps; i++) {
			app.api(calls[i][0], calls[i][1], "taskId", taskId, calls[i][2], calls[i][3]);
		}
		return app.server.tasks.get(Integer.parseInt(taskId));
	}

	/** A picture in the app's cache, as the gallery would hold it. */
	static File picture() throws Exception {
		// Written anew into the cache directory on each call, so every pick gets the same bytes
		// under the same name.
		File picture = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(java.util.Base64.getDecoder().decode(PNG));
		}
		return picture;
	}

	/**
	 * Casts the row to Task, so it only serves positions that hold tasks; as these tests count
	 * them, that is 1 to count - 2.
	 */
	private static String title(ListView list, int position) {
		return ((Task) list.getItemAtPosition(position)).getTitle();
	}

	private void tapRow(int listId, int position) {
		ListView list = (ListView) app.top().findViewById(listId);
		// The child index is the adapter position minus the first visible position; for example,
		// position 1 with row 0 at the top is child 1. The position also serves as the id.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		app.settle(500);
	}

	@Test
	public void taskListShowsNewestFirstAndLoadsMoreByTheLastId() throws Exception {
		String owner = app.register("13700000001", "secret1");
		for (int i = 1; i <= 12; i++) {
			// Categories follow 1 + i % 4, so i = 1..12 gives 2, 3, 4, 1 three times over.
			publish(owner, "任务" + i, 1 + i % 4, "5");
		}
		MainActivity main = app.signIn("13700000002", "secret2");
		app.settle(1000);
		ListView list = (ListView) main.findViewById(R.id.lv_job_info);
		// The first page holds 10 of the 12 tasks, newest first; the two rows that are not tasks
		// are left out of the count.
		assertEquals(10, list.getCount() - 2);
		assertEquals("任务12", title(list, 1));
		// The last row's view is built from the adapter and clicked, which loads the tasks after
		// the last one shown.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		app.settle(3000);
		assertTrue(list.getCount() - 2 >= 12);
		// The two oldest tasks land at positions 11 and 12, after the ten from the first page.
		assertEquals("任务2", title(list, 11));
		assertEquals("任务1", title(list, 12));
	}

	@Test
	public void categoryTabsAndAllSchoolsFilterAndTheStarKeepsAFavourite() throws Exception {
		String owner = app.register("13700000003", "secret3");
		publish(owner, "取快递", 1, "3");
		// With a chosen receiver, this task stays out of the category tab until main_bar_title is
		// tapped, after which it comes second.
		advance(publish(owner, "代上课", 3, "20"), app.register("13700000018", "secret18"), 2);
		publish(owner, "代点名", 3, "2");
		MainActivity main = app.signIn("13700000004", "secret4");
		app.settle(1000);
		ListView list = (ListView) main.findViewById(R.id.lv_job_info);
		// A category's rows do not come into the all tab a second time.
		app.click(R.id.tv_all);
		// Going to a category and back to all must leave each task id once among the shown rows,
		// as the distinct count checks.
		app.click(R.id.tv_kd);
		app.click(R.id.tv_all);
		app.settle(300);
		int shown = list.getCount() - 2;
		assertEquals(shown, java.util.stream.IntStream.rangeClosed(1, shown)
				.map(i -> ((Task) list.getItemAtPosition(i)).getTaskId()).distinct().count());
		app.click(R.id.tv_dk);
		app.settle(1500);
		assertEquals(1, list.getCount() - 2);
		assertEquals("代点名", title(list, 1));
		app.click(R.id.main_bar_title);
		app.settle(1500);
		assertEquals("代上课", title(list, 2));
		app.click(R.id.tv_dk);
		app.settle(1500);
		// The star on the first row saves the favourite on the server as "viewerId:taskId".
		list.getChildAt(1).findViewById(R.id.enshrine_item_ImageView).performClick();
		app.settle(500);
		assertEquals("已收藏！", app.toast());
		String viewer = String.valueOf(app.server.userByPhone("13700000004").id);
		int taskId = ((Task) list.getItemAtPosition(1)).getTaskId();
		assertTrue(app.server.favorites.contains(viewer + ":" + taskId));
	}

	@Test
	public void applyingOpensReceivedTasksButNotForOnesOwnTask() throws Exception {
		String owner = app.register("13700000005", "secret5");
		String taskId = publish(owner, "帮我取快递", 1, "4");
		app.signIn("13700000006", "secret6");
		app.settle(1000);
		tapRow(R.id.lv_job_info, 1);
		app.waitFor(OtherTaskDetail.class);
		app.settle(500);
		assertEquals("帮我取快递", ((TextView) app.top().findViewById(R.id.tv_other_task_name)).getText().toString());
		app.click(R.id.btn_other_task_confirm);
		app.answer(AlertDialog.BUTTON_POSITIVE);
		app.waitFor(MyTaskActivity.class);
		assertEquals("正在申请接单", app.toast());
		// The application is stored under the applicant's user id with the value 1.
		assertEquals(1, (int) app.server.tasks.get(Integer.parseInt(taskId)).applicants.get(app.server.userByPhone("13700000006").id));

		// Signed in as the owner, the same apply flow is refused with a toast.
		app.logIn("13700000005", "secret5");
		app.settle(1000);
		tapRow(R.id.lv_job_info, 1);
		app.waitFor(OtherTaskDetail.class);
		app.click(R.id.btn_other_task_confirm);
		app.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("你是在逗我蛮？不能接受自己发的任务", app.toast());
	}

	@Test
	public void publishingChecksTheFormAndUploadsThePhoto() throws Exception {
		MainActivity main = app.signIn("13700000007", "secret7");
		main.release(null);
		ReleaseActivity release = app.waitFor(ReleaseActivity.class);
		app.type(R.id.et_task_title, "买水");
		app.type(R.id.et_task_description, "两瓶矿泉水");
		// With the reward empty, the form is refused as incomplete; "0.0" is then rejected as a
		// bad amount, and "2.5" is accepted.
		release.bt_release(null);
		assertEquals("每一项都不能为空！", app.toast());
		app.type(R.id.et_task_reward, "0.0");
		release.bt_release(null);
		assertEquals("你输入的金额格式不正确，请重新输入！", app.toast());
		app.type(R.id.et_task_reward, "2.5");

		// The first chooser entry and a picked picture fill the image view before the task is
		// sent.
		release.openCamera((View) null);
		app.choose(0);
		app.pick(picture());
		assertEquals(View.VISIBLE, release.findViewById(R.id.iv_demand).getVisibility());
		release.bt_release(null);
		app.waitFor(MyTaskActivity.class);
		assertEquals("发布任务成功！", app.toast());
		Backend.Task task = app.server.tasks.values().stream().filter(t -> t.title.equals("买水")).findFirst().get();
		assertEquals("2.5", task.taskawad);
		// The image key is the last path segment of the stored URL; the upload can land later, so
		// it is checked up to 20 times.
		String key = task.imageurl.substring(task.imageurl.lastIndexOf('/') + 1);
		for (int i = 0; i < 20 && !app.server.images.containsKey(key); i++) {
			app.settle(100);
		}
		assertTrue(app.server.images.containsKey(key));
	}

	@Test
	public void publishedTasksOpenTheirDetailAndDeleteOnlyBeforeTheyStart() throws Exception {
		String receiver = app.register("13700000008", "secret8");
		app.signIn("13700000009", "secret9");
		String me = String.valueOf(app.server.userByPhone("13700000009").id);
		String started = publish(me, "已开始的任务", 2, "8");
		advance(started, receiver, 2);
		publish(me, "新任务", 4, "6");
		app.click(R.id.layout_item1);
		MyTaskActivity centre = app.waitFor(MyTaskActivity.class);
		app.settle(1000);
		ListView list = (ListView) centre.findViewById(R.id.lv_publish_mission);
		// The newer task comes first, and its detail's post button reads "取消任务！".
		assertEquals("新任务", title(list, 1));
		list.getChildAt(1).findViewById(R.id.publish_content).performClick();
		app.waitFor(TaskDetail1.class);
		app.settle(500);
		assertEquals("取消任务！", ((TextView) app.top().findViewById(R.id.include_part_time_detail_tv_post)).getText().toString());
		app.top().finish();
		app.settle(100);

		AdapterView.OnItemLongClickListener longClick = list.getOnItemLongClickListener();
		// The started task in row 2 cannot be deleted, while the new one in row 1 can. The server
		// keeps the deleted task flagged, and the list moves the started task up.
		longClick.onItemLongClick(list, list.getChildAt(2), 2, 2);
		app.answer(AlertDialog.BUTTON_POSITIVE);
		app.settle(500);
		assertEquals("删除任务失败！", app.toast());
		longClick.onItemLongClick(list, list.getChildAt(1), 1, 1);
		app.answer(AlertDialog.BUTTON_POSITIVE);
		app.settle(500);
		assertEquals("您已成功删除该任务！", app.toast());
		assertEquals("已开始的任务", title(list, 1));
		assertTrue(app.server.tasks.values().stream().anyMatch(t -> t.title.equals("新任务") && t.deleted));
	}

	@Test
	public void publisherChoosesTheApplicantAndPaysOnlyWhenThePaymentGoesThrough() throws Exception {
		String receiver = app.register("13700000010", "secret10");
		app.signIn("13700000011", "secret11");
		String taskId = publish(String.valueOf(app.server.userByPhone("13700000011").id), "搬书", 4, "10");
		advance(taskId, receiver, 1);
		Bundle bu = new Bundle();
		bu.putString("taskId", taskId);
		TaskDetail1 detail = app.launch(TaskDetail1.class, new Intent().putExtra("bu", bu));
		app.settle(1000);
		app.click(R.id.include_part_time_detail_button_post);
		// Tapping the post button before any applicant is chosen only toasts.
		assertEquals("请点上方头像选择接单人！", app.toast());
		GridView applicants = (GridView) detail.findViewById(R.id.detail_grid_pic);
		// A click on grid position 0 with no view opens the first applicant's page.
		applicants.performItemClick(null, 0, 0);
		UserActivity user = app.waitFor(UserActivity.class);
		app.settle(500);
		// A user that the server does not have leaves the page as it is.
		Bundle unknown = new Bundle(user.getIntent().getBundleExtra("userTask"));
		// Copies the real user's bundle with an id the server lacks; that page is opened and
		// closed before the earlier page is used.
		unknown.putString("userId", "999");
		app.launch(UserActivity.class, new Intent().putExtra("userTask", unknown));
		app.settle(500);
		app.top().finish();
		app.settle(100);
		// Confirming on the applicant's page makes them the receiver and sets status 2.
		user.ivSure(null);
		app.answer(AlertDialog.BUTTON_POSITIVE);
		app.waitFor(MyTaskActivity.class);
		assertEquals(2, advance(taskId, receiver, 0).status);
		assertEquals(Integer.parseInt(receiver), advance(taskId, receiver, 0).receiver);

		// Once the task is done through the api (status 3), the detail's post button leads to
		// payment of the reward of 10.
		app.api("tasks", "confirmTask", "taskId", taskId, "userId", receiver);
		app.launch(TaskDetail1.class, new Intent().putExtra("bu", bu));
		app.settle(1000);
		app.click(R.id.include_part_time_detail_button_post);
		app.answer(AlertDialog.BUTTON_POSITIVE);
		PayDemoActivity pay = app.waitFor(PayDemoActivity.class);
		assertTrue(AppDriver.texts(pay.getWindow().getDecorView()).contains("酬金 10 元"));
		tapWord("支付");
		// With paid false, the pay tap toasts "支付未完成" and the status stays 3.
		assertEquals("支付未完成", app.toast());
		assertEquals(3, advance(taskId, receiver, 0).status);
		// paid is static, so the finally resets it for the tests that run afterwards.
		PayDemoActivity.paid = true;
		try {
			tapWord("支付");
		} finally {
			PayDemoActivity.paid = false;
		}
		// Status 4 can arrive after the tap returns, so it is checked up to 20 times.
		for (int i = 0; i < 20 && advance(taskId, receiver, 0).status != 4; i++) {
			app.settle(100);
		}
		assertEquals(4, advance(taskId, receiver, 0).status);
	}

	private void tapWord(String word) {
		// Searches only the direct children of the content layout, clicking every TextView whose
		// text equals the word.
		android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) app.top().findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof TextView && ((TextView) root.getChildAt(i)).getText().toString().equals(word)) {
				root.getChildAt(i).performClick();
			}
		}
		app.settle(300);
	}

	private OtherTaskDetailActivity openReceived(String taskId) {
		// Finishes screens until MainActivity is on top, then opens the received tab and row 1 of
		// its undone list; a null top here throws.
		while (!(app.top() instanceof MainActivity)) {
			app.top().finish();
			app.settle(100);
		}
		app.click(R.id.layout_item1);
		app.waitFor(MyTaskActivity.class);
		app.click(R.id.actTab);
		app.settle(1000);
		tapRow(R.id.undone_item, 1);
		OtherTaskDetailActivity detail = app.waitFor(OtherTaskDetailActivity.class);
		app.settle(500);
		return detail;
	}

	@Test
	public void receivedTasksPageRefreshAndLeaveOne() throws Exception {
		String owner = app.register("13700000021", "secret21");
		app.signIn("13700000022", "secret22");
		String me = String.valueOf(app.server.userByPhone("13700000022").id);
		for (int i = 1; i <= 11; i++) {
			// This user applies for each task, so all eleven are received and undone.
			advance(publish(owner, "跑腿" + i, 4, "2"), me, 1);
		}
		app.click(R.id.layout_item1);
		MyTaskActivity centre = app.waitFor(MyTaskActivity.class);
		app.click(R.id.actTab);
		app.settle(1000);
		ListView list = (ListView) centre.findViewById(R.id.undone_item);
		// The received list also pages by ten: the first load holds 10, and more adds the oldest,
		// "跑腿1", as row 11.
		assertEquals(10, list.getCount() - 2);
		app.more(list);
		assertEquals(11, list.getCount() - 2);
		assertEquals("跑腿1", ((MyTask) list.getItemAtPosition(11)).getTitle());
		// The first pull shows a task applied for meanwhile.
		advance(publish(owner, "跑腿12", 4, "2"), me, 1);
		app.pull(list);
		assertEquals("跑腿12", ((MyTask) list.getItemAtPosition(1)).getTitle());
		// A left task stays out of the list when the next page is asked for.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		app.answer(AlertDialog.BUTTON_POSITIVE);
		app.settle(500);
		assertEquals("您已成功删除该任务！", app.toast());
		app.more(list);
		assertEquals("跑腿11", ((MyTask) list.getItemAtPosition(1)).getTitle());
	}

	@Test
	public void receiverMarksDoneAndCollectsTheRewardOnce() throws Exception {
		String owner = app.register("13700000012", "secret12");
		app.signIn("13700000013", "secret13");
		String me = String.valueOf(app.server.userByPhone("13700000013").id);
		String taskId = publish(owner, "打印资料", 1, "7.5");
		advance(taskId, me, 2);
		openReceived(taskId);
		// With a receiver chosen, the cancel button marks the task done; payNotify from the owner
		// then allows collecting.
		app.click(R.id.cancelBtn);
		app.settle(500);
		assertEquals("任务已标记为完成", app.toast());
		advance(taskId, me, 0);
		app.api("Pay", "payNotify", "taskId", taskId, "userId", owner);
		openReceived(taskId);
		// The first collect succeeds; a second press, answered with the negative button, toasts
		// thanks instead.
		app.click(R.id.payBtn);
		app.answer(AlertDialog.BUTTON_POSITIVE);
		app.settle(500);
		assertEquals("您已成功收款", app.toast());
		app.click(R.id.payBtn);
		app.answer(AlertDialog.BUTTON_NEGATIVE);
		app.settle(500);
		assertTrue(app.toast().startsWith("谢谢您的热心"));
		app.top().finish();
		app.launch(WalletActivity.class, new Intent());
		app.settle(1500);
		// The wallet shows the 7.5 reward after the label and two spaces.
		assertTrue(((TextView) app.top().findViewById(R.id.account)).getText().toString().endsWith(":  7.5"));
	}

	@Test
	public void applicantCancelsAnApplicationFromReceivedTasks() throws Exception {
		String owner = app.register("13700000019", "secret19");
		app.signIn("13700000020", "secret20");
		String taskId = publish(owner, "送外卖", 4, "3");
		advance(taskId, String.valueOf(app.server.userByPhone("13700000020").id), 1);
		openReceived(taskId);
		// With only the application made, the same button withdraws it and empties the applicants.
		app.click(R.id.cancelBtn);
		app.settle(500);
		assertEquals("您已成功取消申请", app.toast());
		assertTrue(advance(taskId, owner, 0).applicants.isEmpty());
		// The detail screen hands the cancelled task back, and the list drops its row.
		assertFalse(AppDriver.texts(app.waitFor(MyTaskActivity.class).getWindow().getDecorView()).contains("送外卖"));
		// The task goes back to status 0 after the withdrawal.
		assertEquals(0, advance(taskId, owner, 0).status);
	}

	@Test
	public void receiverAndPublisherRateEachOther() throws Exception {
		String owner = app.register("13700000015", "secret15");
		app.signIn("13700000014", "secret14");
		String receiver = String.valueOf(app.server.userByPhone("13700000014").id);
		String taskId = publish(owner, "修电脑", 4, "30");
		// Four steps take the task to status 4, paid, before the receiver rates the owner.
		advance(taskId, receiver, 4);
		app.launch(RatingActivity.class, new Intent().putExtra("userId", owner).putExtra("taskId", taskId));
		app.settle(500);
		// The 4 stars on the difficulty bar later show as "4.0", both on the owner's appraise
		// screen and as the owner's publish rating in PersonInfo.
		app.rate((RatingBar) app.top().findViewById(R.id.rb_task_diffculty), 4);
		app.click(R.id.rating_commit);
		app.settle(500);
		assertEquals("评价成功！", app.toast());
		assertEquals(5, advance(taskId, receiver, 0).status);

		app.logIn("13700000015", "secret15");
		Bundle bu = new Bundle();
		bu.putString("taskId", taskId);
		app.launch(TaskDetail1.class, new Intent().putExtra("bu", bu));
		app.settle(1000);
		app.click(R.id.include_part_time_detail_button_post);
		AppraiseActivity appraise = app.waitFor(AppraiseActivity.class);
		app.settle(500);
		assertEquals("4.0", ((TextView) appraise.findViewById(R.id.driver_rating_bar_text)).getText().toString());
		// The owner's 3 stars for quality become the receiver's completion rating, shown as "3" on
		// the receiver's page.
		app.rate((RatingBar) appraise.findViewById(R.id.rb_finish_quality), 3);
		((EditText) appraise.findViewById(R.id.et_opinion)).setText("很快");
		app.click(R.id.rating_commit);
		app.settle(500);
		assertEquals("评价成功！", app.toast());
		assertEquals(7, advance(taskId, receiver, 0).status);
		app.launch(OtherUserDetail.class, new Intent().putExtra("userId", receiver));
		app.settle(1000);
		assertEquals("3", ((TextView) app.top().findViewById(R.id.mycompleteevaluation)).getText().toString());
		app.launch(PersonInfo.class, new Intent());
		app.settle(1000);
		assertEquals("4.0", ((TextView) app.top().findViewById(R.id.mypublishevaluation)).getText().toString());
	}

	@Test
	public void favouritesOpenTheTaskItsOwnerAndItsPicture() throws Exception {
		String owner = app.register("13700000016", "secret16");
		app.signIn("13700000017", "secret17");
		String taskId = publish(owner, "借伞", 4, "1");
		// The task gets an image URL, and the server holds the bytes under its last segment,
		// "umbrella.jpg".
		app.server.tasks.get(Integer.parseInt(taskId)).imageurl = "http://media.example/umbrella.jpg";
		app.server.images.put("umbrella.jpg", java.util.Base64.getDecoder().decode(PNG));
		app.api("Favorite", "clickFavorite", "taskId", taskId, "userId", String.valueOf(app.server.userByPhone("13700000017").id));
		app.click(R.id.layout_item3);
		MyCollection collection = app.waitFor(MyCollection.class);
		app.settle(1000);
		ListView list = (ListView) collection.findViewById(R.id.lv_collection);
		// The row's detail icon opens the owner's page; the row's body opens the task detail,
		// whose image opens the gallery with that URL.
		list.getChildAt(1).findViewById(R.id.iv_collection_detail).performClick();
		app.settle(300);
		assertEquals(owner, app.waitFor(OtherUserDetail.class).getIntent().getStringExtra("userId"));
		app.top().finish();
		app.settle(100);
		list.getChildAt(1).findViewById(R.id.ll_collection_detail).performClick();
		OtherCollectionDetail detail = app.waitFor(OtherCollectionDetail.class);
		app.settle(1000);
		assertEquals("借伞", ((TextView) detail.findViewById(R.id.tv_other_collection_name)).getText().toString());
		app.click(R.id.iv_collection_image);
		GalleryUrlActivity gallery = app.waitFor(GalleryUrlActivity.class);
		assertEquals("http://media.example/umbrella.jpg", gallery.getIntent().getStringArrayListExtra("list_img").get(0));
	}
}
