/* Portal stand-in: the home area of the API (GetNoticeInfoList, GetNoticeInfoContent, getlink, GetMessageUnreadCount,
 * GetMessageCenter, ReadMessage, GetRankInfoList) over stubs/data/home.json, users.json, courses.json and the study
 * state server.data("progress"); a student's credit is the Total that AccountApi gives GetUserInfo. */
package portal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeApi {
    private static final String CONTENT = "http://learning.example/api/mobile/GetNoticeInfoContent?id=";

    static void register(PortalServer server) {
        server.route("GetNoticeInfoList", call -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : server.data("home").getAsJsonArray("Notices")) {
                JsonObject n = e.getAsJsonObject().deepCopy();
                n.remove("Body");
                n.addProperty("NoticeContent", CONTENT + n.get("Id").getAsString());
                list.add(n);
            }
            list.sort(CourseApi.order("NoticeCreatedate", "desc"));
            return PortalServer.ok(CourseApi.page(list, call.intParam("Page", 1), call.intParam("Rows", 10)));
        });
        server.route("GetNoticeInfoContent", call -> {
            for (JsonElement e : server.data("home").getAsJsonArray("Notices")) {
                JsonObject n = e.getAsJsonObject();
                if (!n.get("Id").getAsString().equals(call.param("id"))) continue;
                String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + n.get("NoticeTitle").getAsString()
                        + "</h3><p>" + n.get("NoticeAuthor").getAsString() + " " + n.get("NoticeCreatedate").getAsString()
                        + "</p><p>" + n.get("Body").getAsString() + "</p></body></html>";
                return new PortalServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
            return new PortalServer.Reply(404, "text/plain", "no such notice".getBytes(StandardCharsets.UTF_8));
        });
        server.route("getlink", call -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : server.data("home").getAsJsonArray("Links")) list.add(e.getAsJsonObject());
            return PortalServer.ok(CourseApi.page(list, call.intParam("Page", 1), call.intParam("Rows", 0)).get("List"));
        });
        server.route("GetMessageUnreadCount", call -> {
            int unread = 0;
            for (JsonObject m : messages(server, call.user)) if (!read(m, call.user)) unread++;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("UnreadCount", unread);
            return PortalServer.ok(data);
        });
        server.route("GetMessageCenter", call -> {
            if (call.user == null) return PortalServer.envelope(401, "请先登录", null);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : messages(server, call.user)) {
                JsonObject out = m.deepCopy();
                out.remove("To");
                out.remove("ReadBy");
                out.addProperty("IsRead", read(m, call.user));
                list.add(out);
            }
            list.sort(CourseApi.order("SendDate", "desc"));
            return PortalServer.ok(CourseApi.page(list, 1, 0));
        });
        server.route("ReadMessage", call -> {
            if (call.user == null) return PortalServer.envelope(401, "请先登录", null);
            for (JsonObject m : messages(server, call.user)) {
                if (!m.get("Id").getAsString().equals(call.param("Id"))) continue;
                if (!read(m, call.user)) m.getAsJsonArray("ReadBy").add(call.user.get("Account"));
                return PortalServer.ok(null);
            }
            return PortalServer.fail("消息不存在");
        });
        server.route("GetRankInfoList", call -> {
            Map<String, Double> scores = new LinkedHashMap<>();
            Map<String, String> names = new LinkedHashMap<>();
            int type = call.intParam("RankType", 1);
            if (type == 2) {
                for (JsonElement e : server.data("courses").getAsJsonArray("Courses")) {
                    JsonObject c = e.getAsJsonObject();
                    double plays = c.get("Plays").getAsInt();
                    for (Map.Entry<String, JsonElement> p : server.data("progress").entrySet()) {
                        if (p.getValue().getAsJsonObject().has(c.get("CourseId").getAsString())) plays++;
                    }
                    scores.put(c.get("CourseId").getAsString(), plays);
                    names.put(c.get("CourseId").getAsString(), c.get("CourseName").getAsString());
                }
            } else {
                for (JsonElement e : server.data("users").getAsJsonArray("Users")) {
                    JsonObject u = e.getAsJsonObject();
                    String key = u.get(type == 3 ? "GroupName" : "Account").getAsString();
                    names.put(key, u.get(type == 3 ? "GroupName" : "Username").getAsString());
                    scores.merge(key, AccountApi.credits(server, u).get("Total"), Double::sum);
                }
            }
            List<Map<String, Object>> list = new ArrayList<>();
            scores.entrySet().stream().sorted((a, b) -> Double.compare(b.getValue(), a.getValue()))
                    .limit(call.intParam("TotalCount", 20)).forEach(s -> {
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("Name", names.get(s.getKey()));
                        row.put("Score", type == 2 ? String.valueOf(s.getValue().intValue()) : String.valueOf(s.getValue()));
                        list.add(row);
                    });
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("List", list);
            return PortalServer.ok(data);
        });
    }

    /** The messages sent to everyone or to this user (none without a user). */
    private static List<JsonObject> messages(PortalServer server, JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        if (user == null) return list;
        for (JsonElement e : server.data("home").getAsJsonArray("Messages")) {
            JsonObject m = e.getAsJsonObject();
            if (!m.has("To") || m.get("To").getAsString().equals(user.get("Account").getAsString())) list.add(m);
        }
        return list;
    }

    private static boolean read(JsonObject message, JsonObject user) {
        return message.getAsJsonArray("ReadBy").contains(user.get("Account"));
    }
}
