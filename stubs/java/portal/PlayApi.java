/* Portal stand-in: the play area of the API (GetCourseDetail, UploadTimeNode, SyncUserStudyData, getCourseCommentList,
 * AddCourseComment) over stubs/data/play.json (each course's nodes, seed comments) and the shared study state
 * server.data("progress"). */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class PlayApi {
    static void register(PortalServer server) {
        server.route("GetCourseDetail", call -> {
            JsonObject course = CourseApi.course(server, call.user, call.param("Id", ""));
            if (course == null) return PortalServer.fail("课程不存在");
            course.add("Nodes", nodes(server, course.get("CourseId").getAsString()).deepCopy());
            return PortalServer.ok(course);
        });
        server.route("UploadTimeNode", call -> {
            if (call.user == null) return PortalServer.envelope(401, "请先登录", null);
            String courseId = call.param("CourseId", "");
            String t = call.param("TimeNode", "").replaceAll("[^0-9]", "");
            if (CourseApi.course(server, null, courseId) == null || t.length() < 5) return PortalServer.fail("参数错误");
            int len = t.length();
            int seconds = Integer.parseInt(t.substring(0, len - 4)) * 3600
                    + Integer.parseInt(t.substring(len - 4, len - 2)) * 60 + Integer.parseInt(t.substring(len - 2));
            JsonObject p = progress(server, call, courseId);
            study(server, p, courseId, Math.max(seconds, p.has("Seconds") ? p.get("Seconds").getAsInt() : 0));
            return PortalServer.ok(p);
        });
        server.route("SyncUserStudyData", call -> {
            if (call.user == null) return PortalServer.envelope(401, "请先登录", null);
            String courseId = call.param("CourseId", ""), nodeId = call.param("NodeId", "");
            JsonObject node = null;
            for (JsonElement e : nodes(server, courseId)) {
                if (e.getAsJsonObject().get("NodeId").getAsString().equals(nodeId)) node = e.getAsJsonObject();
            }
            JsonElement data = JsonParser.parseString(call.param("Data", "{}"));
            if (node == null || !data.isJsonObject() || !data.getAsJsonObject().has("Seconds")) return PortalServer.fail("参数错误");
            JsonObject p = progress(server, call, courseId);
            if (!p.has("Nodes")) p.add("Nodes", new JsonObject());
            JsonObject done = p.getAsJsonObject("Nodes");
            int seconds = Math.min(data.getAsJsonObject().get("Seconds").getAsInt(), node.get("Duration").getAsInt());
            done.addProperty(nodeId, Math.max(seconds, done.has(nodeId) ? done.get(nodeId).getAsInt() : 0));
            int sum = 0;
            for (String key : done.keySet()) sum += done.get(key).getAsInt();
            study(server, p, courseId, sum);
            return PortalServer.ok(p);
        });
        server.route("getCourseCommentList", call -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : comments(server, call.param("CourseId", ""))) list.add(e.getAsJsonObject());
            return PortalServer.ok(CourseApi.page(list, call.intParam("Page", 1), call.intParam("Rows", 10)));
        });
        server.route("AddCourseComment", call -> {
            if (call.user == null) return PortalServer.envelope(401, "请先登录", null);
            String courseId = call.param("CourseId", ""), content = call.param("Content", "").trim();
            if (content.isEmpty()) return PortalServer.fail("评论内容不能为空");
            if (CourseApi.course(server, null, courseId) == null) return PortalServer.fail("课程不存在");
            JsonObject c = new JsonObject();
            c.addProperty("UserName", call.user.get("Username").getAsString());
            c.addProperty("Content", content);
            c.addProperty("PostDate", now());
            c.addProperty("Score", Math.max(0, Math.min(5, Double.parseDouble(call.param("Score", "0")))));
            JsonArray list = comments(server, courseId);
            JsonArray updated = new JsonArray();
            updated.add(c);
            updated.addAll(list);
            server.data("play").getAsJsonObject("Comments").add(courseId, updated);
            return PortalServer.envelope(1, "评论成功", null);
        });
    }

    static JsonArray nodes(PortalServer server, String courseId) {
        JsonObject all = server.data("play").getAsJsonObject("Nodes");
        return all.has(courseId) ? all.getAsJsonArray(courseId) : new JsonArray();
    }

    /** The course's comments, newest first. */
    static JsonArray comments(PortalServer server, String courseId) {
        JsonObject all = server.data("play").getAsJsonObject("Comments");
        if (!all.has(courseId)) all.add(courseId, new JsonArray());
        return all.getAsJsonArray(courseId);
    }

    static JsonObject progress(PortalServer server, PortalServer.Call call, String courseId) {
        JsonObject mine = CourseApi.progress(server, call.user);
        if (!mine.has(courseId)) mine.add(courseId, new JsonObject());
        return mine.getAsJsonObject(courseId);
    }

    /** Records the seconds studied: BrowseScore is their share of the course's total duration, capped at 100. */
    static void study(PortalServer server, JsonObject p, String courseId, int seconds) {
        int total = 0;
        for (JsonElement e : nodes(server, courseId)) total += e.getAsJsonObject().get("Duration").getAsInt();
        double score = total == 0 ? 100 : Math.min(100, Math.round(seconds * 1000.0 / total) / 10.0);
        p.addProperty("Seconds", seconds);
        p.addProperty("BrowseScore", score);
        p.addProperty("ActiveDate", now());
        p.addProperty("Selected", true);
        p.addProperty("Finished", score >= 100);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
