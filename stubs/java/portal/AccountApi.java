/*
 * Portal stand-in: the account area of the API (ValidateUser, GetUserInfo, LoginOut, Register, SendMsg,
 * GetGradeList, GetGroupList, CommentType, AddMessage) over stubs/data/users.json.
 * Credits (GetUserInfo, and TotalCredit/ScoreRank of ValidateUser) are computed, not stored:
 * - OnlineCreditHour: the Credit (courses.json) of each course the user has Finished in server.data("progress");
 *   of it, RequiredCredit is the part from the user's "RequiredCourses", ElectiveCredit the rest.
 * - TrainningCredit: the Credit of each training class (training.json "Classes") whose "Users" entry for the
 *   user has Status "Join"; OtherPcCreditHour: the user record's figure (credits entered on the PC portal).
 * - Total = OnlineCreditHour + OtherPcCreditHour + TrainningCredit; ScoreRank = 1 + users with a higher total;
 *   PassFlag: total >= NeedCredit and RequiredCredit >= NeedRequiredCredit (users.json).
 * SendMsg sends no SMS: it keeps the code per mobile and prints it to System.out.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class AccountApi {
    static void register(final PortalServer server) {
        server.route("ValidateUser", call -> {
            JsonObject user = server.user(call.param("Account"));
            if (user == null || !user.get("Password").getAsString().equals(call.param("Password"))) {
                return PortalServer.fail("用户名或密码错误");
            }
            user.addProperty("CId", call.param("CId", ""));
            Map<String, Object> data = new HashMap<>();
            data.put("Username", user.get("Username").getAsString());
            data.put("TotalCredit", text(credits(server, user).get("Total")));
            data.put("ScoreRank", String.valueOf(rank(server, user)));
            return PortalServer.json(PortalServer.envelope(1, "登录成功", data))
                    .header("ASPXAUTH", server.login(user.get("Account").getAsString()));
        });
        server.route("LoginOut", call -> {
            if (call.token != null) server.logout(call.token);
            return PortalServer.ok(null);
        });
        server.route("GetUserInfo", call -> {
            if (call.user == null) return PortalServer.envelope(401, "请先登录", null);
            JsonObject u = call.user;
            Map<String, Double> c = credits(server, u);
            JsonObject users = server.data("users");
            String need = str(users, "NeedCredit");
            String needRequired = str(users, "NeedRequiredCredit");
            Map<String, Object> data = new HashMap<>();
            data.put("Username", str(u, "Username"));
            data.put("GroupName", str(u, "GroupName"));
            data.put("UserZW", str(u, "UserZW"));
            data.put("RequiredCredit", c.get("Required"));
            data.put("ElectiveCredit", c.get("Elective"));
            data.put("OnlineCreditHour", c.get("Online"));
            data.put("OtherPcCreditHour", c.get("Other"));
            data.put("TrainningCredit", c.get("Training"));
            data.put("OnLineScore", text(c.get("Online") + c.get("Other")));
            data.put("OffLineScore", text(c.get("Training")));
            data.put("NeedCredit", need);
            data.put("NeedRequiredCredit", needRequired);
            data.put("ScoreRank", String.valueOf(rank(server, u)));
            data.put("PassFlag", c.get("Total") >= Double.parseDouble(need)
                    && c.get("Required") >= Double.parseDouble(needRequired));
            return PortalServer.ok(data);
        });
        server.route("SendMsg", call -> {
            String mobile = call.param("MobileNo", "");
            if (!mobile.matches("1\\d{10}")) return PortalServer.fail("手机号格式不正确");
            String code = String.format("%06d", new Random().nextInt(1000000));
            server.data("sms").addProperty(mobile, code);
            System.out.println("[portal] SMS code for " + mobile + ": " + code);
            return PortalServer.ok(null);
        });
        server.route("Register", call -> {
            String account = call.param("Account", "");
            if (account.isEmpty() || call.param("PassWord", "").isEmpty() || call.param("Name", "").isEmpty()) {
                return PortalServer.fail("用户名、密码和姓名不能为空");
            }
            if (server.user(account) != null) return PortalServer.fail("用户名已存在");
            String mobile = call.param("Mobile", "");
            JsonElement code = server.data("sms").get(mobile);
            if (!mobile.isEmpty() && (code == null || !code.getAsString().equals(call.param("SmgCode")))) {
                return PortalServer.fail("验证码错误");
            }
            int groupId = call.intParam("GroupId", -1);
            JsonObject group = find(server, "Groups", "UserGroupId", groupId);
            if (group == null) return PortalServer.fail("请选择部门");
            JsonObject user = new JsonObject();
            user.addProperty("Account", account);
            user.addProperty("Password", call.param("PassWord"));
            user.addProperty("Username", call.param("Name"));
            user.addProperty("GroupId", groupId);
            user.addProperty("GroupName", group.get("UserGroupName").getAsString());
            user.addProperty("Grade", call.intParam("Grade", -1));
            user.addProperty("Mobile", mobile);
            user.addProperty("IdCard", call.param("IdCard", ""));
            server.data("users").getAsJsonArray("Users").add(user);
            return PortalServer.envelope(1, "注册成功", null);
        });
        server.route("GetGradeList", call -> list("GroupInfoList", server.data("users").getAsJsonArray("Grades")));
        server.route("GetGroupList", call -> {
            JsonArray groups = new JsonArray();
            int parent = call.intParam("ParentId", 0);
            for (JsonElement e : server.data("users").getAsJsonArray("Groups")) {
                if (e.getAsJsonObject().get("ParentId").getAsInt() == parent) groups.add(e);
            }
            return list("GroupInfoList", groups);
        });
        server.route("CommentType", call -> list("List", server.data("users").getAsJsonArray("CommentTypes")));
        server.route("AddMessage", call -> {
            if (call.user == null) return PortalServer.envelope(401, "请先登录", null);
            String title = call.param("Title", ""), content = call.param("Content", "");
            if (title.isEmpty() || content.isEmpty()) return PortalServer.fail("标题和内容不能为空");
            if (find(server, "CommentTypes", "ClassCode", call.param("ClassCode")) == null) {
                return PortalServer.fail("反馈类型不存在");
            }
            JsonObject message = new JsonObject();
            message.addProperty("Account", call.user.get("Account").getAsString());
            message.addProperty("Title", title);
            message.addProperty("Content", content);
            message.addProperty("ClassCode", call.param("ClassCode"));
            message.addProperty("CreateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            JsonObject users = server.data("users");
            if (!users.has("Messages")) users.add("Messages", new JsonArray());
            users.getAsJsonArray("Messages").add(message);
            return PortalServer.envelope(1, "提交成功", null);
        });
    }

    /** The user's credits: Required, Elective, Online, Other, Training and Total. */
    static Map<String, Double> credits(PortalServer server, JsonObject user) {
        String account = user.get("Account").getAsString();
        JsonObject progress = server.data("progress").getAsJsonObject(account);
        JsonArray required = user.has("RequiredCourses") ? user.getAsJsonArray("RequiredCourses") : new JsonArray();
        double req = 0, elective = 0, training = 0;
        if (progress != null) {
            for (Map.Entry<String, JsonElement> p : progress.entrySet()) {
                JsonObject state = p.getValue().getAsJsonObject();
                JsonObject course = find(server.data("courses"), "Courses", "CourseId", p.getKey());
                if (course == null || !state.has("Finished") || !state.get("Finished").getAsBoolean()) continue;
                double credit = course.get("Credit").getAsDouble();
                if (required.contains(new JsonPrimitive(p.getKey()))) req += credit;
                else elective += credit;
            }
        }
        for (JsonElement e : server.data("training").getAsJsonArray("Classes")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject joined = c.getAsJsonObject("Users").getAsJsonObject(account);
            if (joined != null && "Join".equals(str(joined, "Status"))) training += c.get("Credit").getAsDouble();
        }
        Map<String, Double> map = new HashMap<>();
        map.put("Required", req);
        map.put("Elective", elective);
        map.put("Online", req + elective);
        map.put("Other", user.has("OtherPcCreditHour") ? user.get("OtherPcCreditHour").getAsDouble() : 0);
        map.put("Training", training);
        map.put("Total", req + elective + map.get("Other") + training);
        return map;
    }

    private static int rank(PortalServer server, JsonObject user) {
        double total = credits(server, user).get("Total");
        int rank = 1;
        for (JsonElement e : server.data("users").getAsJsonArray("Users")) {
            if (credits(server, e.getAsJsonObject()).get("Total") > total) rank++;
        }
        return rank;
    }

    private static JsonObject find(PortalServer server, String array, String key, Object value) {
        return find(server.data("users"), array, key, value);
    }

    private static JsonObject find(JsonObject data, String array, String key, Object value) {
        for (JsonElement e : data.getAsJsonArray(array)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(String.valueOf(value))) return o;
        }
        return null;
    }

    private static Map<String, Object> list(String key, JsonArray items) {
        JsonObject data = new JsonObject();
        data.add(key, items);
        return PortalServer.ok(data);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String text(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
