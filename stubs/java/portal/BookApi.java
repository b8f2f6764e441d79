/* Portal stand-in: the book and news area of the API (GetBookSort, GetBookInfoList, GetArticleChannelInfoList,
 * GetArticleInfoList), answered from stubs/data/books.json and news.json. */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class BookApi {
    static void register(PortalServer server) {
        server.route("GetBookSort", call -> PortalServer.ok(server.data("books").getAsJsonArray("BookTypes")));
        server.route("GetBookInfoList", call -> {
            JsonObject books = server.data("books");
            List<JsonObject> found = find(books.getAsJsonArray("Books"), "BookTypeId", "BookName",
                    subtree(books.getAsJsonArray("BookTypes"), "BookTypeId", call.intParam("bookTypeId", -1)), call.param("Keyword", ""));
            return PortalServer.ok(CourseApi.page(found, call.intParam("page", 1), call.intParam("Rows", 20)));
        });
        server.route("GetArticleChannelInfoList", call -> PortalServer.ok(server.data("news").getAsJsonArray("Channels")));
        server.route("GetArticleInfoList", call -> {
            JsonObject news = server.data("news");
            List<JsonObject> found = find(news.getAsJsonArray("Articles"), "CategoryId", "Title",
                    subtree(news.getAsJsonArray("Channels"), "Id", call.intParam("CategoryId", -1)), call.param("Keyword", ""));
            found.sort(Comparator.comparing((JsonObject a) -> a.get("CreateDate").getAsString()).reversed());
            return PortalServer.ok(CourseApi.page(found, call.intParam("page", 1), call.intParam("Rows", 10)));
        });
    }

    /** The items of these categories (all for null) whose name holds the keyword. */
    static List<JsonObject> find(JsonArray items, String categoryKey, String nameKey, Set<Integer> categories, String keyword) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if ((categories == null || categories.contains(item.get(categoryKey).getAsInt()))
                    && item.get(nameKey).getAsString().contains(keyword)) found.add(item);
        }
        return found;
    }

    /** The id and every id below it in a ParentId tree; null (all) for -1. */
    static Set<Integer> subtree(JsonArray nodes, String idKey, int id) {
        if (id == -1) return null;
        Set<Integer> ids = new HashSet<>();
        ids.add(id);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JsonElement e : nodes) {
                JsonObject node = e.getAsJsonObject();
                if (ids.contains(node.get("ParentId").getAsInt())) grew |= ids.add(node.get(idKey).getAsInt());
            }
        }
        return ids;
    }
}
