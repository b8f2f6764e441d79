/* Portal stand-in: the play area of the API (GetCourseDetail, UploadTimeNode, SyncUserStudyData, getCourseCommentList, AddCourseComment). */
package portal;

class PlayApi {
    static void register(PortalServer server) {
    }
}
