/* Portal stand-in: the book and news area of the API (GetBookSort, GetBookInfoList, GetArticleChannelInfoList,
 * GetArticleInfoList), answered from stubs/data/books.json and news.json. */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class BookApi {
    static void register(PortalServer server) {
        server.route("GetBookSort", call -> PortalServer.ok(server.data("books").getAsJsonArray("BookTypes")));
        server.route("GetBookInfoList", call -> {
            Set<Integer> types = subtree(server.data("books").getAsJsonArray("BookTypes"), "BookTypeId",
                    call.intParam("bookTypeId", -1));
            String keyword = call.param("Keyword", "");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : server.data("books").getAsJsonArray("Books")) {
                JsonObject book = e.getAsJsonObject();
                if ((types == null || types.contains(book.get("BookTypeId").getAsInt()))
                        && book.get("BookName").getAsString().contains(keyword)) found.add(book);
            }
            return PortalServer.ok(page(found, call.intParam("page", 1), call.intParam("Rows", 20)));
        });
        server.route("GetArticleChannelInfoList", call -> PortalServer.ok(server.data("news").getAsJsonArray("Channels")));
        server.route("GetArticleInfoList", call -> {
            Set<Integer> channels = subtree(server.data("news").getAsJsonArray("Channels"), "Id",
                    call.intParam("CategoryId", -1));
            String keyword = call.param("Keyword", "");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : server.data("news").getAsJsonArray("Articles")) {
                JsonObject article = e.getAsJsonObject();
                if ((channels == null || channels.contains(article.get("CategoryId").getAsInt()))
                        && article.get("Title").getAsString().contains(keyword)) found.add(article);
            }
            found.sort(Comparator.comparing((JsonObject a) -> a.get("CreateDate").getAsString()).reversed());
            return PortalServer.ok(page(found, call.intParam("page", 1), call.intParam("Rows", 10)));
        });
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

    static Map<String, Object> page(List<JsonObject> all, int page, int rows) {
        Map<String, Object> data = new HashMap<>();
        int from = Math.min(Math.max(page - 1, 0) * rows, all.size());
        data.put("List", all.subList(from, Math.min(from + rows, all.size())));
        data.put("Total", all.size());
        return data;
    }
}
