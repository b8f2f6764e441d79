/* Portal stand-in: the home area of the API (GetNoticeInfoList, GetNoticeInfoContent, getlink, GetMessageUnreadCount, GetMessageCenter, GetRankInfoList). */
package portal;

class HomeApi {
    static void register(PortalServer server) {
    }
}
