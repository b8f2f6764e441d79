/* Portal stand-in: the book area of the API (GetBookSort, GetBookInfoList, GetArticleChannelInfoList, GetArticleInfoList). */
package portal;

class BookApi {
    static void register(PortalServer server) {
    }
}
