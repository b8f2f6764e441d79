/* Portal stand-in: the account area of the API (ValidateUser, GetUserInfo, LoginOut, Register, SendMsg, GetGradeList, GetGroupList, CommentType, AddMessage, SetUserPassword). */
package portal;

class AccountApi {
    static void register(PortalServer server) {
    }
}
