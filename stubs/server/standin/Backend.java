/*
 * Stand-in for the app's backend server (see README): the app's PHP controllers as plain Java,
 * with their data in memory. One handler set serves the sigu, app and school front controllers;
 * controller and action names match case-insensitively.
 */
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend {
	static final String[][] SCHOOLS = { { "四川师范大学", "狮子山校区" }, { "四川师范大学", "成龙校区" }, { "四川大学", "望江校区" },
			{ "四川大学", "江安校区" } };
	static final int PAGE = 10;
	static final int APPLICANT_LIMIT = 5;
	static final long DAY = 24 * 3600 * 1000L;

	public static class Reply {
		public final int status;
		final String type;
		public final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	public static class User {
		public int id;
		public String phone, password, token, deviceToken, uid = "", openId = "";
		public String username = "", sex = "", like = "", signature = "", university = "", campus = "", profession = "",
				zhifu = "", headshow = "";
		public final List<Double> completeEvals = new ArrayList<>(), publishEvals = new ArrayList<>();
		public int completenum, recetasknum;
		public JSONObject dorm;
		public final List<String> photos = new ArrayList<>();
		public final List<double[]> wallet = new ArrayList<>();
		public final List<Long> leifeng = new ArrayList<>();
	}

	public static class Task {
		public int id, userid, category, status, mian, receiver;
		public String title, description, taskawad, tasktime, location, tasklocation, imageurl;
		public boolean deleted;
		/** applicant id -> status_ut: 1 applied, 2 chosen */
		public final Map<Integer, Integer> applicants = new LinkedHashMap<>();
	}

	public static class Activity {
		public int id, userid, limit;
		public long activetime;
		public String title, content, location, createTime, activeurl;
		public boolean cancelled;
		public final List<Integer> signups = new ArrayList<>();

		int status() {
			if (System.currentTimeMillis() / 1000 > activetime) {
				return 3;
			}
			return signups.size() >= limit ? 2 : signups.isEmpty() ? 0 : 1;
		}
	}

	public final Map<Integer, User> users = new LinkedHashMap<>();
	public final Map<Integer, Task> tasks = new LinkedHashMap<>();
	public final Map<Integer, Activity> activities = new LinkedHashMap<>();
	public final Set<String> favorites = new HashSet<>();
	public final Set<String> friends = new HashSet<>();
	public final List<String> feedback = new ArrayList<>();
	public final List<JSONObject> dormEvents = new ArrayList<>();
	public final List<String> pushes = new ArrayList<>();
	public final Map<String, String> chatAccounts = new HashMap<>();
	public final List<String> friendRequests = new ArrayList<>();
	public final Map<String, byte[]> images = new HashMap<>();
	private final Map<String, String> codesByPhone = new HashMap<>();
	private final Map<String, String> codesBySession = new HashMap<>();
	private final Set<String> resetAllowed = new HashSet<>();
	private final Set<String> uploadTokens = new HashSet<>();
	private User lastNewBound;
	private int nextId = 1;
	private final Random random = new Random();
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public Backend() {
		// The pictures the app names by a fixed address (the ranking's ads, the default avatar) are
		// held from the start, as the project's own placeholders.
		String[][] held = { { "leifeng_1.jpg", "leifeng_picture.png" }, { "leifeng_2.jpg", "beautifulview.png" },
				{ "3.png", "beautifulview2.png" }, { "defaulthead.png", "defaultheadimage.png" } };
		for (String[] image : held) {
			try {
				images.put(image[0], Files.readAllBytes(Paths.get("src/main/res/drawable", image[1])));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/** The verification code last sent to this phone (no SMS here: it is logged). */
	public synchronized String codeFor(String phone) {
		return codesByPhone.get(phone);
	}

	public synchronized User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private User userByToken(String token) {
		for (User u : users.values()) {
			if (token != null && token.equals(u.token)) {
				return u;
			}
		}
		return null;
	}

	/** The caller: by userId where it is sent, else by token. */
	private User caller(Map<String, String> p, String idKey) {
		User u = users.get(num(p.get(idKey)));
		return u != null ? u : userByToken(p.get("token"));
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty() || s.equals("null");
	}

	private static String text(String s) {
		return blank(s) ? "" : s;
	}

	private static Reply json(Object o) {
		return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	private static Reply status(Object status) throws Exception {
		return json(new JSONObject().put("status", status));
	}

	private static double average(List<Double> values) {
		double sum = 0;
		for (double v : values) {
			sum += v;
		}
		return values.isEmpty() ? 0 : Math.round(sum / values.size() * 10) / 10.0;
	}

	private String issueToken(User u) {
		u.token = UUID.randomUUID().toString().replace("-", "");
		return u.token;
	}

	private User newUser(String phone) {
		User u = new User();
		u.id = nextId++;
		u.phone = phone;
		users.put(u.id, u);
		return u;
	}

	private boolean codeMatches(String phone, String code, String cookie) {
		if (blank(code)) {
			return false;
		}
		String session = cookie == null ? null : cookie.replaceAll(".*PHPSESSID=([^;]*).*", "$1");
		return code.equals(codesByPhone.get(phone)) || code.equals(codesBySession.get(session));
	}

	private JSONObject login(User u, int status) throws Exception {
		return new JSONObject().put("status", status).put("token", issueToken(u)).put("userId", String.valueOf(u.id));
	}

	/** Newest first; refreshType 1 gives the page after lastId, anything else the first page. */
	private static <T> List<T> page(List<T> newestFirst, java.util.function.ToIntFunction<T> id, Map<String, String> p) {
		List<T> out = new ArrayList<>();
		int lastId = num(p.get("lastId"));
		boolean more = "1".equals(p.get("refreshType"));
		for (T t : newestFirst) {
			if ((!more || id.applyAsInt(t) < lastId) && out.size() < PAGE) {
				out.add(t);
			}
		}
		return out;
	}

	private List<Task> liveTasks(Predicate<Task> filter) {
		List<Task> out = new ArrayList<>();
		for (Task t : tasks.values()) {
			if (!t.deleted && filter.test(t)) {
				out.add(t);
			}
		}
		Collections.reverse(out);
		return out;
	}

	private String head(int userId) {
		User u = users.get(userId);
		return u == null ? "" : u.headshow;
	}

	private String name(int userId) {
		User u = users.get(userId);
		return u == null ? "" : u.username;
	}

	public synchronized Reply api(String c, String a, Map<String, String> p, String cookie) throws Exception {
		String route = c.toLowerCase() + "/" + a.toLowerCase();
		switch (route) {
		case "login/logintest": {
			String phone = p.getOrDefault("phoneNumber", "");
			if (phone.isEmpty()) {
				return dormitory(p);
			}
			User u = userByPhone(phone);
			if (u == null) {
				return status(2);
			}
			if (blank(p.get("password"))) {
				return status(3);
			}
			if (!p.get("password").equals(u.password)) {
				return status(1);
			}
			u.deviceToken = p.get("deviceToken");
			return json(login(u, 0));
		}
		case "login/islogin": {
			User u = userByPhone(p.getOrDefault("phoneNumber", ""));
			String token = p.get("token");
			return status(u != null && !blank(token) && !token.equals(u.token) ? 911 : 0);
		}
		case "login/verify": {
			String phone = p.getOrDefault("phoneNumber", "");
			String code = String.valueOf(1000 + random.nextInt(9000));
			String session = UUID.randomUUID().toString().replace("-", "");
			codesByPhone.put(phone, code);
			codesBySession.put(session, code);
			System.out.println("[stand-in server] verification code for " + phone + ": " + code);
			Reply r = status(0);
			r.headers.put("Set-Cookie", "PHPSESSID=" + session + "; path=/");
			return r;
		}
		case "login/phoneregister": {
			String phone = p.getOrDefault("phoneNumber", "");
			if (blank(p.get("registerCode"))) {
				return status(3);
			}
			if (userByPhone(phone) != null) {
				return status(1);
			}
			if (!codeMatches(phone, p.get("registerCode"), cookie)) {
				return status(2);
			}
			User u = newUser(phone);
			u.password = p.get("password");
			u.deviceToken = p.get("deviceToken");
			return status(0);
		}
		case "login/findpassword": {
			String phone = p.getOrDefault("phoneNumber", "");
			if (blank(phone) || blank(p.get("registerCode"))) {
				return status(3);
			}
			if (userByPhone(phone) == null) {
				return status(0);
			}
			if (!codeMatches(phone, p.get("registerCode"), cookie)) {
				return status(2);
			}
			resetAllowed.add(phone);
			return status(1);
		}
		case "login/confirmpassword": {
			String phone = p.get("phoneNumber");
			User u = blank(phone) ? lastNewBound : userByPhone(phone);
			if (u == null || blank(p.get("password")) || (u != lastNewBound && !resetAllowed.remove(phone))) {
				return status(0);
			}
			u.password = p.get("password");
			if (u == lastNewBound) {
				lastNewBound = null;
			}
			return status(23);
		}
		case "login/bindingphone": {
			String phone = p.getOrDefault("phoneNumber", "");
			if (!codeMatches(phone, p.get("registerCode"), cookie)) {
				return status(5);
			}
			String uid = text(p.get("uId")), openId = text(p.get("openId"));
			User u = userByPhone(phone);
			int result;
			if (u == null) {
				u = newUser(phone);
				u.username = text(p.get("userName"));
				u.sex = text(p.get("userSex"));
				u.headshow = text(p.get("userTouX"));
				lastNewBound = u;
				result = 6;
			} else {
				result = (!uid.isEmpty() && uid.equals(u.uid)) || (!openId.isEmpty() && openId.equals(u.openId)) ? 0 : 4;
			}
			if (!uid.isEmpty()) {
				u.uid = uid;
			}
			if (!openId.isEmpty()) {
				u.openId = openId;
			}
			return json(login(u, result));
		}
		case "login/cancel": {
			User u = userByToken(p.get("token"));
			if (u != null) {
				u.token = null;
			}
			return status(0);
		}
		case "login/getschool": {
			JSONArray rows = new JSONArray();
			for (String[] s : SCHOOLS) {
				rows.put(new JSONObject().put("sc_name", s[0]).put("sc_campus", s[1]));
			}
			return json(rows);
		}
		case "school/schoolversion":
			return json(new JSONObject().put("Version", 1));
		case "school/appversion":
			// The newest version is a setting (standin.versionCode), by default the manifest's.
			return json(new JSONObject().put("versionCode", Integer.getInteger("standin.versionCode", 1))
					.put("url", "http://203.0.113.10/app/school.apk"));
		case "user/getuserinfo": {
			User u = caller(p, "userId");
			if (u == null) {
				return json(new JSONObject());
			}
			return json(new JSONObject().put("userName", u.username).put("phone_number", u.phone)
					.put("userHeadShow", u.headshow).put("userUniversity", u.university).put("userCampus", u.campus));
		}
		case "user/setpersonalinfo": {
			User u = caller(p, "userId");
			if (u == null || blank(p.get("userName"))) {
				return status(1);
			}
			u.headshow = text(p.get("userTouX"));
			u.username = p.get("userName");
			u.sex = text(p.get("userSex"));
			u.like = text(p.get("userLike"));
			u.signature = text(p.get("userSignature"));
			u.university = text(p.get("userUn"));
			u.campus = text(p.get("userCampus"));
			u.profession = text(p.get("userPro"));
			u.zhifu = text(p.get("zhiFu"));
			return status(0);
		}
		case "user/updatepersoninfo": {
			User u = users.get(num(p.get("userId")));
			if (u == null || blank(p.get("userName"))) {
				return status(1);
			}
			u.username = p.get("userName");
			u.profession = text(p.get("userPro"));
			u.zhifu = text(p.get("userZhiFu"));
			return status(0);
		}
		case "user/getuserdetail": {
			User u = caller(p, "userId");
			JSONArray rows = new JSONArray();
			if (u != null) {
				rows.put(new JSONObject().put("username", u.username).put("usersex", u.sex).put("userlike", u.like)
						.put("useruniversity", u.university).put("userprofession", u.profession)
						.put("usersignature", u.signature).put("recetasknum", u.recetasknum)
						.put("completenum", u.completenum).put("mypublishevaluation", average(u.publishEvals)));
			}
			return json(rows);
		}
		case "user/addfriends": {
			User u = caller(p, "userId");
			if (u == null || !users.containsKey(num(p.get("friendId")))) {
				return status(0);
			}
			friends.add(u.id + ":" + num(p.get("friendId")));
			return status(8);
		}
		case "personinfo/getpersoninfo": {
			User u = users.get(num(p.get("userId")));
			JSONArray rows = new JSONArray();
			if (u != null) {
				List<String> photos = u.photos.isEmpty() ? Collections.singletonList("") : u.photos;
				for (String photo : photos) {
					rows.put(new JSONObject().put("username", u.username).put("useruniversity", u.university)
							.put("userprofession", u.profession).put("zhifu", u.zhifu).put("usercampus", u.campus)
							.put("mycompleteevaluation", average(u.completeEvals))
							.put("mypublishevaluation", average(u.publishEvals)).put("userheadshow", u.headshow)
							.put("imageurl", photo).put("phone_number", u.phone));
				}
			}
			return json(rows);
		}
		case "personinfo/editheadshow": {
			User u = caller(p, "userId");
			if (u == null || blank(p.get("toux"))) {
				return status(1);
			}
			u.headshow = p.get("toux");
			return status(0);
		}
		case "personinfo/addphoto": {
			User u = caller(p, "userId");
			if (u == null || blank(p.get("imageurl"))) {
				return status(1);
			}
			u.photos.add(p.get("imageurl"));
			return status(0);
		}
		case "advice/addadvice": {
			User u = caller(p, "userId");
			if (u == null || blank(p.get("content"))) {
				return status(0);
			}
			feedback.add(u.id + ":" + p.get("content"));
			return status(1);
		}
		case "pay/weekpay": {
			User u = users.get(num(p.get("payeeId")));
			double all = 0, week = 0;
			if (u != null) {
				for (double[] pay : u.wallet) {
					all += pay[0];
					week += System.currentTimeMillis() - pay[1] < 7 * DAY ? pay[0] : 0;
				}
			}
			return json(new JSONArray().put(new JSONObject().put("allAccount", all)).put(new JSONObject().put("weekAccount", week)));
		}
		case "pay/paynotify": {
			Task t = tasks.get(num(p.get("taskId")));
			if (t == null || t.deleted || t.status != 3 || t.userid != num(p.get("userId"))) {
				return status("fail");
			}
			t.status = 4;
			return status("ok");
		}
		case "image/uploadtoken": {
			String token = UUID.randomUUID().toString().replace("-", "");
			uploadTokens.add(token);
			return json(new JSONObject().put("uploadToken", token));
		}
		case "chat/createaccount": {
			String name = p.getOrDefault("username", "");
			if (blank(name) || chatAccounts.containsKey(name)) {
				return status(1);
			}
			chatAccounts.put(name, p.get("password"));
			return status(0);
		}
		case "chat/login": {
			String pwd = chatAccounts.get(p.getOrDefault("username", ""));
			return status(pwd != null && pwd.equals(p.get("password")) ? 0 : 1);
		}
		case "chat/editpassword": {
			String name = p.get("username");
			if (blank(name) && lastNewBound == null) {
				return status(0);
			}
			chatAccounts.put(text(name), p.get("newpassword"));
			return status(9);
		}
		case "chat/addcontact": {
			if (!chatAccounts.containsKey(p.getOrDefault("friend", ""))) {
				return status(1);
			}
			friendRequests.add(p.get("username") + "->" + p.get("friend") + ":" + text(p.get("reason")));
			return status(0);
		}
		}
		if (route.startsWith("tasks/") || route.startsWith("favorite/") || route.startsWith("leifeng/")) {
			return taskApi(route, p);
		}
		if (route.startsWith("active/")) {
			return activeApi(route, p);
		}
		if (route.startsWith("push/")) {
			pushes.add(a + ":" + p);
			return status(0);
		}
		return new Reply(404, "text/plain", ("no action " + route).getBytes());
	}

	private JSONObject taskRow(Task t, User viewer) throws Exception {
		return new JSONObject().put("id", t.id).put("userid", t.userid).put("category", t.category).put("title", t.title)
				.put("description", t.description).put("taskawad", t.taskawad).put("tasktime", t.tasktime)
				.put("location", t.location).put("tasklocation", t.tasklocation).put("imageurl", t.imageurl)
				.put("status", t.status).put("receivenum", t.applicants.size()).put("mian", t.mian)
				.put("userheadshow", head(t.userid)).put("username", name(t.userid))
				.put("isfavorite", viewer != null && favorites.contains(viewer.id + ":" + t.id) ? "1" : "")
				.put("status_ut", viewer == null ? 0 : t.applicants.getOrDefault(viewer.id, 0));
	}

	private Reply rows(List<Task> list, User viewer) throws Exception {
		JSONArray rows = new JSONArray();
		for (Task t : list) {
			rows.put(taskRow(t, viewer));
		}
		return json(rows);
	}

	private Reply taskApi(String route, Map<String, String> p) throws Exception {
		User me = caller(p, "userId");
		Task task = tasks.get(num(p.getOrDefault("taskId", p.get("taskID"))));
		if (task != null && task.deleted) {
			task = null;
		}
		switch (route) {
		case "tasks/gettask":
		case "tasks/getalltask": {
			int category = num(p.get("category"));
			boolean local = route.equals("tasks/gettask");
			String school = me == null ? "" : me.university;
			return rows(page(liveTasks(t -> (category <= 0 || t.category == category)
					&& (!local || (t.status <= 1 && t.tasklocation.startsWith(school)))), t -> t.id, p), me);
		}
		case "tasks/sigutask": {
			if (me == null || blank(p.get("title")) || blank(p.get("taskAwad"))) {
				return new Reply(200, "text/plain; charset=utf-8", "FAIL".getBytes());
			}
			Task t = new Task();
			t.id = nextId++;
			t.userid = me.id;
			t.category = Math.max(1, num(p.get("category")));
			t.title = p.get("title");
			t.description = text(p.get("description"));
			t.taskawad = p.get("taskAwad");
			String time = text(p.get("taskTime"));
			try {
				timeFormat.parse(time);
			} catch (Exception e) {
				time = timeFormat.format(new Date());
			}
			t.tasktime = time;
			t.location = text(p.get("location"));
			t.tasklocation = text(p.get("taskLocation"));
			t.imageurl = text(p.get("imageUrl"));
			tasks.put(t.id, t);
			return new Reply(200, "text/plain; charset=utf-8", ("OK" + t.id).getBytes());
		}
		case "tasks/getothertaskdetail":
		case "tasks/getotherrecetaskdetail": {
			if (task == null) {
				return json(new JSONArray());
			}
			JSONObject row = taskRow(task, me);
			User owner = users.get(task.userid);
			row.put("phone_number", owner == null ? "" : owner.phone);
			return json(new JSONArray().put(row));
		}
		case "tasks/setstatus": {
			if (task == null || me == null) {
				return status("fail");
			}
			if (task.userid == me.id) {
				return status("he");
			}
			if (task.applicants.containsKey(me.id)) {
				return status("fu");
			}
			if (task.status >= 2) {
				return status("que");
			}
			if (task.applicants.size() >= APPLICANT_LIMIT) {
				return status("chao");
			}
			task.applicants.put(me.id, 1);
			task.status = 1;
			return status("ok");
		}
		case "tasks/getmypublishtasks":
			return rows(page(liveTasks(t -> me != null && t.userid == me.id), t -> t.id, p), me);
		case "tasks/deletepublishtask":
		case "tasks/deletetask": {
			User owner = route.equals("tasks/deletetask") ? userByToken(p.get("token")) : me;
			boolean ok = task != null && owner != null && task.userid == owner.id
					&& task.status <= (route.equals("tasks/deletetask") ? 0 : 1);
			if (ok) {
				task.deleted = true;
			}
			if (route.equals("tasks/deletetask")) {
				return new Reply(200, "application/json; charset=utf-8", (ok ? "\"ok\"" : "\"fail\"").getBytes());
			}
			return status(ok ? "ok" : "fail");
		}
		case "tasks/gettaskdetail": {
			if (task == null) {
				return json(new JSONArray());
			}
			JSONArray applicants = new JSONArray();
			for (int id : task.applicants.keySet()) {
				applicants.put(new JSONArray().put(new JSONObject().put("id", id).put("userheadshow", head(id))));
			}
			return json(new JSONArray().put(new JSONArray().put(taskRow(task, me))).put(applicants));
		}
		case "tasks/publishconfirmuser": {
			User chosen = users.get(num(p.get("userId")));
			User owner = userByToken(p.get("token"));
			if (task == null || chosen == null || task.status >= 2 || !task.applicants.containsKey(chosen.id)
					|| (owner != null && owner.id != task.userid)) {
				return status("fail");
			}
			task.status = 2;
			task.receiver = chosen.id;
			task.applicants.put(chosen.id, 2);
			chosen.recetasknum++;
			return status("ok");
		}
		case "tasks/getmyreceivetasks":
			return rows(page(liveTasks(t -> me != null && t.applicants.containsKey(me.id)), t -> t.id, p), me);
		case "tasks/getrecepay": {
			if (task == null || me == null || task.receiver != me.id || task.status < 4) {
				return status(0);
			}
			if (task.mian != 0) {
				return status(99);
			}
			if ("2".equals(p.get("type"))) {
				task.mian = 2;
				double amount;
				try {
					amount = Double.parseDouble(task.taskawad);
				} catch (NumberFormatException e) {
					amount = 0;
				}
				me.wallet.add(new double[] { amount, System.currentTimeMillis() });
				return status(29);
			}
			task.mian = 1;
			me.leifeng.add(System.currentTimeMillis());
			return status(19);
		}
		case "tasks/deleterecetask": {
			if (task == null || me == null || task.applicants.getOrDefault(me.id, 0) != 1) {
				return status(0);
			}
			task.applicants.remove(me.id);
			if (task.status == 1 && task.applicants.isEmpty()) {
				task.status = 0;
			}
			return status(9);
		}
		case "tasks/confirmtask":
			if (task == null || me == null || task.receiver != me.id || task.status != 2) {
				return status(0);
			}
			task.status = 3;
			return status(3);
		case "tasks/comment": {
			User author = users.get(num(p.get("myId")));
			if (task == null || author == null) {
				return status("fail");
			}
			double score;
			try {
				score = Double.parseDouble(p.get("1".equals(p.get("type")) ? "taskSpeed" : "taskQuality"));
			} catch (Exception e) {
				return status("fail");
			}
			if ("1".equals(p.get("type")) && author.id == task.receiver && (task.status == 4 || task.status == 6)) {
				users.get(task.userid).publishEvals.add(score);
				task.status++;
			} else if ("0".equals(p.get("type")) && author.id == task.userid && (task.status == 4 || task.status == 5)) {
				User receiver = users.get(task.receiver);
				receiver.completeEvals.add(score);
				receiver.completenum++;
				task.status += 2;
			} else {
				return status("fail");
			}
			return status("ok");
		}
		case "favorite/clickfavorite": {
			if (task == null || me == null) {
				return status("fail");
			}
			String key = me.id + ":" + task.id;
			boolean now = favorites.add(key) || !favorites.remove(key);
			return json(new JSONObject().put("status", "ok").put("isfavorite", now ? 1 : 0));
		}
		case "favorite/getfavorite":
			return rows(page(liveTasks(t -> me != null && favorites.contains(me.id + ":" + t.id)), t -> t.id, p), me);
		case "leifeng/rankingweek":
		case "leifeng/rankingmonth":
		case "leifeng/ranking": {
			long since = route.endsWith("week") ? System.currentTimeMillis() - 7 * DAY
					: route.endsWith("month") ? System.currentTimeMillis() - 30 * DAY : 0;
			List<int[]> counts = new ArrayList<>();
			for (User u : users.values()) {
				int n = 0;
				for (long time : u.leifeng) {
					n += time >= since ? 1 : 0;
				}
				if (n > 0) {
					counts.add(new int[] { u.id, n });
				}
			}
			counts.sort((x, y) -> y[1] - x[1]);
			JSONArray rows = new JSONArray();
			for (int[] count : counts.subList(0, Math.min(20, counts.size()))) {
				rows.put(new JSONObject().put("username", name(count[0])).put("leifengcount", count[1])
						.put("userid", count[0]).put("userheadshow", head(count[0])));
			}
			return json(rows);
		}
		}
		return new Reply(404, "text/plain", ("no action " + route).getBytes());
	}

	private JSONObject activityRow(Activity act, User viewer) throws Exception {
		return new JSONObject().put("id", act.id).put("userid", act.userid).put("title", act.title)
				.put("content", act.content).put("location", act.location).put("activetime", act.activetime)
				.put("create_time", act.createTime).put("activeurl", act.activeurl).put("attendnum", act.signups.size())
				.put("status", act.status()).put("userheadshow", head(act.userid)).put("username", name(act.userid))
				.put("status_ua", viewer != null && act.signups.contains(viewer.id) ? "applyed" : "");
	}

	private Reply activeApi(String route, Map<String, String> p) throws Exception {
		User me = caller(p, "userId");
		Activity act = activities.get(num(p.get("activeId")));
		if (act != null && act.cancelled) {
			act = null;
		}
		List<Activity> live = new ArrayList<>();
		for (Activity x : activities.values()) {
			if (!x.cancelled) {
				live.add(0, x);
			}
		}
		JSONArray rows = new JSONArray();
		switch (route) {
		case "active/releaseactive": {
			if (me == null || blank(p.get("title")) || blank(p.get("activeTime")) || num(p.get("limitNum")) <= 0) {
				return status("fail");
			}
			Activity a = new Activity();
			a.id = nextId++;
			a.userid = me.id;
			a.title = p.get("title");
			a.content = text(p.get("content"));
			a.location = text(p.get("location"));
			a.activetime = Long.parseLong(p.get("activeTime"));
			a.createTime = timeFormat.format(new Date());
			a.activeurl = text(p.get("activeUrl"));
			a.limit = num(p.get("limitNum"));
			activities.put(a.id, a);
			return status("ok");
		}
		case "active/getactive":
			for (Activity a : page(live, x -> x.id, p)) {
				rows.put(activityRow(a, me));
			}
			return json(rows);
		case "active/getmyrelease":
			live.removeIf(x -> me == null || x.userid != me.id);
			for (Activity a : page(live, x -> x.id, p)) {
				rows.put(activityRow(a, me));
			}
			return json(rows);
		case "active/getmyreceive":
			live.removeIf(x -> me == null || !x.signups.contains(me.id));
			for (Activity a : page(live, x -> x.id, p)) {
				rows.put(activityRow(a, me));
			}
			return json(rows);
		case "active/activedetail": {
			if (act == null) {
				return json(rows);
			}
			JSONArray people = new JSONArray();
			for (int id : act.signups) {
				User u = users.get(id);
				people.put(new JSONArray().put(new JSONObject().put("id", id).put("username", u.username)
						.put("phone_number", u.phone).put("userheadshow", u.headshow)));
			}
			return json(rows.put(new JSONArray().put(activityRow(act, me))).put(people));
		}
		case "active/activeotherdetail":
			return json(act == null ? rows : rows.put(activityRow(act, me)));
		case "active/cancelactive":
			if (act == null || me == null || act.userid != me.id || !act.signups.isEmpty()) {
				return status("fail");
			}
			act.cancelled = true;
			return status("ok");
		case "active/addactive":
			if (act == null || me == null) {
				return status("fail");
			}
			if (act.userid == me.id) {
				return status("he");
			}
			if (act.signups.contains(me.id)) {
				return status("fu");
			}
			if (act.status() == 3) {
				return status("mt");
			}
			if (act.status() == 2) {
				return status("mp");
			}
			act.signups.add(me.id);
			return status("ok");
		case "active/deletereceactive":
			return status(act != null && me != null && act.signups.remove(Integer.valueOf(me.id)) ? 9 : 0);
		}
		return new Reply(404, "text/plain", ("no action " + route).getBytes());
	}

	/** The dormitory screens send their data to loginTest with an empty phone number. */
	private Reply dormitory(Map<String, String> p) throws Exception {
		User u = userByToken(p.get("token"));
		if (p.containsKey("title")) {
			if (u == null || blank(p.get("title"))) {
				return status(1);
			}
			dormEvents.add(0, new JSONObject().put("title", p.get("title")).put("taskawad", text(p.get("content")))
					.put("tasktime", text(p.get("time"))).put("location", text(p.get("addr")))
					.put("remark", text(p.get("remark"))));
			return status(0);
		}
		if (p.containsKey("name")) {
			if (u == null || blank(p.get("name")) && blank(p.get("number")) && blank(p.get("total"))) {
				return status(1);
			}
			u.dorm = new JSONObject().put("status", 0).put("name", text(p.get("name")))
					.put("number", text(p.get("number"))).put("total", text(p.get("total")))
					.put("sex", "true".equals(p.get("sex")));
			return status(0);
		}
		return u == null || u.dorm == null ? status(1) : json(u.dorm);
	}

	/** api.weibo.com/2/users/show.json: the stand-in Weibo account that the Weibo sign-in stand-in gives. */
	synchronized Reply weiboUser(Map<String, String> p) throws Exception {
		String uid = text(p.get("uid"));
		if (uid.isEmpty() || blank(p.get("access_token"))) {
			return new Reply(400, "application/json", "{\"error\":\"auth failed\"}".getBytes());
		}
		return json(new JSONObject().put("id", uid).put("screen_name", "微博用户" + uid.substring(Math.max(0, uid.length() - 4)))
				.put("profile_image_url", "http://tva1.sinaimg.cn/defaulthead.png").put("gender", "m"));
	}

	/** home/tasks/getMyPublishTasks/taskTime=2: the dormitory events, newest first. */
	synchronized Reply pathStyle(String path) throws Exception {
		if (!path.toLowerCase().startsWith("home/tasks/getmypublishtasks")) {
			return new Reply(404, "text/plain", ("no action " + path).getBytes());
		}
		return json(new JSONArray(dormEvents));
	}

	synchronized Reply upload(String key, String token, byte[] body) throws Exception {
		if (blank(key) || token == null || !uploadTokens.contains(token)) {
			return new Reply(401, "application/json", "{\"error\":\"invalid token\"}".getBytes());
		}
		images.put(key, body);
		return json(new JSONObject().put("key", key));
	}

	synchronized Reply image(String name) {
		byte[] bytes = images.get(name);
		return bytes == null ? new Reply(404, "text/plain", "no such image".getBytes()) : new Reply(200, "image/jpeg", bytes);
	}
}
