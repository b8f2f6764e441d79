/*
 * Portal stand-in: the training area of the API (GetTrainingClass, UpdateTrainingStudentup/down,
 * GetClassUserSignList, SignInByQRCode, TrainingSignIn, DiscussList, AddDiscuss) over stubs/data/training.json.
 * Class dates are day offsets from today (StartDay, EndDay, SignEndDay); a class has the sign slots of
 * "SignTimes" on each of its days up to today. "Users": account -> {"Status": Join|UnAudit (absent = UnJoin),
 * "Signs": {date yyyy-MM-dd or day offset -> signed slots}}; a sign-up is stored as UnAudit, and an approval is
 * an edit of that Status to Join. A sign-in marks the next open slot of today's half day (AMIn, AMOut before
 * noon; PMIn, PMOut after). Each class's "Credit" counts in GetUserInfo (AccountApi) once the user has joined.
 * A class's QR code text is Base64 of "Id,Name".
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class TrainingApi {
    static final String[] SLOTS = {"AMIn", "AMOut", "PMIn", "PMOut"};
    static final String[] KEYS = {"AmSignIn", "AmSignOut", "PmSignIn", "PmSignOut"};

    static void register(PortalServer server) {
        server.route("GetTrainingClass", call -> {
            String account = account(call), wanted = call.param("JoinStatus", "");
            int type = call.intParam("TypeId", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : server.data("training").getAsJsonArray("Classes")) {
                JsonObject c = e.getAsJsonObject();
                String status = status(c, account);
                if ((type == 0 || type == c.get("TypeId").getAsInt()) && (wanted.isEmpty() || wanted.equals(status))) {
                    list.add(info(c, status));
                }
            }
            return PortalServer.ok(CourseApi.page(list, call.intParam("Page", 1), call.intParam("Rows", 10)));
        });
        server.route("UpdateTrainingStudentup", call -> {
            if (call.user == null) return PortalServer.envelope(401, "请先登录", null);
            JsonObject c = find(server, call.intParam("Id", 0));
            if (c == null) return PortalServer.fail("培训班不存在");
            if (!"UnJoin".equals(status(c, account(call)))) return PortalServer.fail("您已报名该培训班");
            if (c.get("SignEndDay").getAsInt() < 0) return PortalServer.fail("报名已截止");
            JsonObject member = new JsonObject();
            member.addProperty("Status", "UnAudit");
            c.getAsJsonObject("Users").add(account(call), member);
            return PortalServer.envelope(1, "报名成功，请等待审核", null);
        });
        server.route("UpdateTrainingStudentdown", call -> {
            if (call.user == null) return PortalServer.envelope(401, "请先登录", null);
            JsonObject c = find(server, call.intParam("Id", 0));
            if (c == null || c.getAsJsonObject("Users").remove(account(call)) == null) return PortalServer.fail("您未报名该培训班");
            return PortalServer.envelope(1, "已取消报名", null);
        });
        server.route("GetClassUserSignList", call -> {
            if (call.user == null) return PortalServer.envelope(401, "请先登录", null);
            JsonObject c = find(server, call.intParam("TrainingId", 0));
            if (c == null) return PortalServer.fail("培训班不存在");
            JsonObject member = c.getAsJsonObject("Users").getAsJsonObject(account(call));
            boolean today = "true".equalsIgnoreCase(call.param("TodayFlag"));
            List<JsonObject> days = new ArrayList<>();
            for (int d = today ? 0 : c.get("StartDay").getAsInt(); d <= Math.min(0, c.get("EndDay").getAsInt()); d++) {
                if (d >= c.get("StartDay").getAsInt()) days.add(signDay(server, c, member, d));
            }
            if (today) return PortalServer.ok(days);
            if ("desc".equalsIgnoreCase(call.param("Order"))) Collections.reverse(days);
            return PortalServer.ok(CourseApi.page(days, call.intParam("Page", 1), call.intParam("Rows", 20)).get("List"));
        });
        server.route("SignInByQRCode", call -> signIn(server, call, true));
        server.route("TrainingSignIn", call -> signIn(server, call, false));
        server.route("DiscussList", call -> {
            int main = call.intParam("MainId", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : server.data("training").getAsJsonArray("Discussions")) {
                JsonObject d = e.getAsJsonObject();
                if (d.get("TrainingId").getAsInt() != main || d.get("ParentId").getAsInt() != 0) continue;
                JsonObject post = d.deepCopy();
                JsonArray replies = new JsonArray();
                for (JsonElement r : server.data("training").getAsJsonArray("Discussions")) {
                    if (r.getAsJsonObject().get("ParentId").getAsInt() == d.get("Id").getAsInt()) replies.add(r);
                }
                post.add("List", replies);
                list.add(post);
            }
            if (!"asc".equalsIgnoreCase(call.param("Order"))) Collections.reverse(list);
            return PortalServer.ok(CourseApi.page(list, call.intParam("Page", 1), call.intParam("Rows", 10)));
        });
        server.route("AddDiscuss", call -> {
            if (call.user == null) return PortalServer.envelope(401, "请先登录", null);
            String content = call.param("Content", "").trim();
            if (content.isEmpty()) return PortalServer.fail("请输入内容");
            JsonArray all = server.data("training").getAsJsonArray("Discussions");
            int parent = call.intParam("ParentId", 0), training = call.intParam("mainId", 0), next = 1;
            JsonObject parentPost = null;
            for (JsonElement e : all) {
                JsonObject d = e.getAsJsonObject();
                next = Math.max(next, d.get("Id").getAsInt() + 1);
                if (d.get("Id").getAsInt() == parent) parentPost = d;
            }
            if (parent != 0 && parentPost == null) return PortalServer.fail("评论不存在");
            if (parent == 0 && find(server, training) == null) return PortalServer.fail("培训班不存在");
            JsonObject post = new JsonObject();
            post.addProperty("Id", next);
            post.addProperty("TrainingId", parent == 0 ? training : parentPost.get("TrainingId").getAsInt());
            post.addProperty("ParentId", parent);
            post.addProperty("Account", account(call));
            post.add("UserName", call.user.get("Username"));
            post.addProperty("Content", content);
            post.addProperty("CreateDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            all.add(post);
            return PortalServer.envelope(1, "发表成功", null);
        });
    }

    private static Object signIn(PortalServer server, PortalServer.Call call, boolean needLocation) {
        if (call.user == null) return PortalServer.envelope(401, "请先登录", null);
        JsonObject c = find(server, call.intParam("TrainingId", 0));
        if (c == null) return PortalServer.fail("培训班不存在");
        JsonObject member = c.getAsJsonObject("Users").getAsJsonObject(account(call));
        if (!"Join".equals(status(c, account(call)))) return PortalServer.fail("您还不是该培训班的学员");
        if (needLocation && !located(call)) return PortalServer.fail("未获取到位置信息，无法签到");
        if (c.get("StartDay").getAsInt() > 0 || c.get("EndDay").getAsInt() < 0) return PortalServer.fail("今日没有签到安排");
        if (!member.has("Signs")) member.add("Signs", new JsonObject());
        JsonObject signs = member.getAsJsonObject("Signs");
        if (!signs.has(date(0))) signs.add(date(0), new JsonArray());
        int half = LocalDateTime.now().getHour() < 12 ? 0 : 2;
        for (int i = half; i < half + 2; i++) {
            if (!signed(member, 0, SLOTS[i])) {
                signs.getAsJsonArray(date(0)).add(SLOTS[i]);
                JsonObject data = new JsonObject();
                data.addProperty("SignType", SLOTS[i]);
                return PortalServer.envelope(1, i % 2 == 0 ? "签到成功" : "签退成功", data);
            }
        }
        return PortalServer.fail("本时段已签到和签退");
    }

    private static boolean located(PortalServer.Call call) {
        try {
            return Double.parseDouble(call.param("Longitude", "0")) != 0 || Double.parseDouble(call.param("Latitude", "0")) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static JsonObject signDay(PortalServer server, JsonObject c, JsonObject member, int day) {
        JsonObject map = new JsonObject();
        map.add("TrainingId", c.get("Id"));
        map.addProperty("OpenFlag", day == 0);
        map.addProperty("SignInDate", date(day));
        JsonObject times = server.data("training").getAsJsonObject("SignTimes");
        for (int i = 0; i < SLOTS.length; i++) {
            JsonObject slot = new JsonObject();
            slot.add("BeginTime", times.getAsJsonArray(SLOTS[i]).get(0));
            slot.add("EndTime", times.getAsJsonArray(SLOTS[i]).get(1));
            slot.addProperty("SignFlag", String.valueOf(signed(member, day, SLOTS[i])));
            slot.addProperty("SignType", SLOTS[i]);
            map.add(KEYS[i], slot);
        }
        return map;
    }

    /** Whether the member signed this slot on that day (stored under the date, or under the day offset in the seed data). */
    private static boolean signed(JsonObject member, int day, String slot) {
        JsonObject signs = member == null ? null : member.getAsJsonObject("Signs");
        if (signs == null) return false;
        for (String key : new String[]{date(day), String.valueOf(day)}) {
            if (signs.has(key) && signs.getAsJsonArray(key).contains(new JsonPrimitive(slot))) return true;
        }
        return false;
    }

    private static JsonObject info(JsonObject c, String status) {
        JsonObject map = new JsonObject();
        for (String key : new String[]{"Id", "TypeId", "Name", "Credit", "Address", "Img", "Description", "TeachingPlan", "TrainingObject"}) {
            map.add(key, c.get(key));
        }
        map.addProperty("UserCount", c.getAsJsonObject("Users").entrySet().size());
        map.addProperty("StartDate", date(c.get("StartDay").getAsInt()) + " 08:00:00");
        map.addProperty("EndDate", date(c.get("EndDay").getAsInt()) + " 17:30:00");
        map.addProperty("SignStartDate", date(c.get("SignEndDay").getAsInt() - 14) + " 00:00:00");
        map.addProperty("SignEndDate", date(c.get("SignEndDay").getAsInt()) + " 23:59:59");
        map.addProperty("Status", status);
        return map;
    }

    private static JsonObject find(PortalServer server, int id) {
        for (JsonElement e : server.data("training").getAsJsonArray("Classes")) {
            if (e.getAsJsonObject().get("Id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static String status(JsonObject c, String account) {
        JsonObject member = account == null ? null : c.getAsJsonObject("Users").getAsJsonObject(account);
        return member == null ? "UnJoin" : member.get("Status").getAsString();
    }

    private static String account(PortalServer.Call call) {
        return call.user == null ? null : call.user.get("Account").getAsString();
    }

    private static String date(int day) {
        return LocalDate.now().plusDays(day).toString();
    }
}
