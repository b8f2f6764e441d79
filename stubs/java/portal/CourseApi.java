/* Portal stand-in: the course area of the API (GetChannelInfoList, GetCourseInfoList, getusercourseinfolist,
 * GetHistoryCourse) over stubs/data/courses.json and the shared study state server.data("progress"). */
package portal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class CourseApi {
    static void register(PortalServer server) {
        server.route("GetChannelInfoList", call -> {
            List<JsonObject> list = new ArrayList<>();
            Set<Integer> ids = subtree(server, call.intParam("ParentId", 0));
            for (JsonElement e : server.data("courses").getAsJsonArray("Channels")) {
                JsonObject c = e.getAsJsonObject();
                if (ids.contains(c.get("ParentId").getAsInt())) list.add(c);
            }
            return PortalServer.ok(page(list, 1, 0));
        });
        server.route("GetCourseInfoList", call -> {
            String channel = call.param("ChannelId", "");
            String keyword = call.param("Keyword", "");
            Set<Integer> ids = channel.isEmpty() || channel.equals("-3") ? null : subtree(server, Integer.parseInt(channel));
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : server.data("courses").getAsJsonArray("Courses")) {
                JsonObject c = e.getAsJsonObject();
                if (channel.equals("-3") && !c.get("Recommend").getAsBoolean()) continue;
                if (ids != null && !ids.contains(c.get("ChannelId").getAsInt())) continue;
                if (!c.get("CourseName").getAsString().contains(keyword)
                        && !c.get("TeacherName").getAsString().contains(keyword)) continue;
                list.add(course(server, call.user, c.get("CourseId").getAsString()));
            }
            list.sort(order(call.param("Sort", "Sort"), call.param("Order", "desc")));
            return PortalServer.ok(page(list, call.intParam("Page", 1), call.intParam("Rows", 10)));
        });
        server.route("getusercourseinfolist", call -> {
            if (call.user == null) return PortalServer.envelope(401, "请先登录", null);
            int finish = call.intParam("Finish", 2);
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : progress(server, call.user).entrySet()) {
                JsonObject p = e.getValue().getAsJsonObject();
                boolean done = p.has("Finished") && p.get("Finished").getAsBoolean();
                boolean selected = done || p.has("Selected") && p.get("Selected").getAsBoolean();
                if (selected && (finish == 2 || (finish == 1) == done)) list.add(course(server, call.user, e.getKey()));
            }
            list.sort(order("ActiveDate", "desc"));
            return PortalServer.ok(page(list, call.intParam("page", 1), call.intParam("pageCount", 10)));
        });
        server.route("GetHistoryCourse", call -> {
            if (call.user == null) return PortalServer.envelope(401, "请先登录", null);
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : progress(server, call.user).entrySet()) {
                if (e.getValue().getAsJsonObject().has("ActiveDate")) list.add(course(server, call.user, e.getKey()));
            }
            list.sort(order("ActiveDate", "desc"));
            return PortalServer.ok(page(list, 1, 0));
        });
    }

    /** The course of this id as the app reads it, with this user's SelectFlag, BrowseScore and ActiveDate; null if unknown. */
    static JsonObject course(PortalServer server, JsonObject user, String courseId) {
        for (JsonElement e : server.data("courses").getAsJsonArray("Courses")) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("CourseId").getAsString().equals(courseId)) continue;
            JsonObject out = c.deepCopy();
            JsonElement p = user == null ? null : progress(server, user).get(courseId);
            JsonObject state = p == null ? new JsonObject() : p.getAsJsonObject();
            boolean done = state.has("Finished") && state.get("Finished").getAsBoolean();
            boolean selected = state.has("Selected") && state.get("Selected").getAsBoolean();
            out.addProperty("SelectFlag", done ? "已完成" : selected ? "已选" : "未选");
            double score = state.has("BrowseScore") ? state.get("BrowseScore").getAsDouble() : 0;
            out.addProperty("BrowseScore", String.format(Locale.ROOT, "%.1f", score));
            out.addProperty("ClickCount", c.get("Plays").getAsInt());
            if (state.has("ActiveDate")) out.add("ActiveDate", state.get("ActiveDate"));
            return out;
        }
        return null;
    }

    static JsonObject progress(PortalServer server, JsonObject user) {
        JsonObject all = server.data("progress");
        String account = user.get("Account").getAsString();
        if (!all.has(account)) all.add(account, new JsonObject());
        return all.getAsJsonObject(account);
    }

    /** This channel and every channel under it. */
    static Set<Integer> subtree(PortalServer server, int channelId) {
        return BookApi.subtree(server.data("courses").getAsJsonArray("Channels"), "ChannelId", channelId);
    }

    /** Sort keys "A,B" with orders "desc,asc" as the app sends them. */
    static Comparator<JsonObject> order(String sort, String order) {
        String[] keys = sort.split(","), dirs = order.split(",");
        return (a, b) -> {
            for (int i = 0; i < keys.length; i++) {
                String k = keys[i].trim();
                String x = a.has(k) ? a.get(k).getAsString() : "", y = b.has(k) ? b.get(k).getAsString() : "";
                int c = x.matches("-?[0-9.]+") && y.matches("-?[0-9.]+")
                        ? Double.compare(Double.parseDouble(x), Double.parseDouble(y)) : x.compareTo(y);
                if (c != 0) return i < dirs.length && dirs[i].trim().equalsIgnoreCase("asc") ? c : -c;
            }
            return 0;
        };
    }

    /** {"List": one page (rows 0 = all), "Total": size}. */
    static Map<String, Object> page(List<JsonObject> list, int page, int rows) {
        Map<String, Object> data = new HashMap<>();
        int from = rows <= 0 ? 0 : Math.min(list.size(), Math.max(0, (page - 1) * rows));
        data.put("List", rows <= 0 ? list : list.subList(from, Math.min(list.size(), from + rows)));
        data.put("Total", list.size());
        return data;
    }
}
