/* Portal stand-in: the course area of the API (GetChannelInfoList, GetCourseInfoList, getusercourseinfolist, GetHistoryCourse). */
package portal;

class CourseApi {
    static void register(PortalServer server) {
    }
}
