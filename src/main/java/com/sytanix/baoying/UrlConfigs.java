/*
 * Central table of server addresses used across the app. Most constants join the shared mobile API
 * prefix with an action name and a trailing '?', so callers append a query string straight after
 * it, or post a JSON body to it, as the book list does. The rest hold the update descriptor
 * address, the local path for a downloaded APK, a portal code and a bare host address. All values
 * are fixed once set, so nothing here is mutable and no call order is needed beyond what the APK
 * path requires.
 */
package com.sytanix.baoying;

public class UrlConfigs {

    /**
     * Base for almost every endpoint below. Each joined constant is a compile-time constant built
     * from it, so callers get the full joined string inlined.
     */
    public static final String DEFAULTPREFIX = "https://portal.example/api/mobile/";
    public static final String SYNCUSERSTUDYDATA = DEFAULTPREFIX + "SyncUserStudyData?";


    //--------------------- 导航栏 类型------------------------------------------------------------------------------
    public static final String GET_MY_COURSE = DEFAULTPREFIX + "getusercourseinfolist?"; //"我的课程"


    //--------------------------------资讯类信息---------------------------------------------------------------

    public static final String GET_NOTICE_LIST = DEFAULTPREFIX + "GetNoticeInfoList?";          //获取通知公告列表
    public static final String GET_RANKINFO_LIST = DEFAULTPREFIX + "GetRankInfoList?";          //获取排行榜
    /**
     * GET_SMS_CODE and SendMsg resolve to the same SendMsg address, so either name reaches the
     * same endpoint.
     */
    public static final String GET_SMS_CODE = DEFAULTPREFIX + "SendMsg?";                       //发送验证码
    public static final String SendMsg = DEFAULTPREFIX + "SendMsg?";                       //发送验证码
    public static final String GET_ARTICLE_LIST = DEFAULTPREFIX + "GetArticleInfoList?";        //获取新闻咨询
    public static final String GET_CHANNELINFO_LIST = DEFAULTPREFIX + "GetChannelInfoList?";    //获取课程分类
    public static final String GET_COURSEINFO_LIST = DEFAULTPREFIX + "GetCourseInfoList?";      //获取课程列表
    public static final String GET_HISTORY_COURSE = DEFAULTPREFIX + "GetHistoryCourse?";             //学习历史记录
    public static final String GET_USERCOURSEINFO_LIST = DEFAULTPREFIX + "GetUserCourseInfoList?";            //获取用户课程列表
    public static final String GET_BOOK_LIST = DEFAULTPREFIX + "GetBookInfoList?";            //获取图书列表
    public static final String GET_BOOK_CHAPTER = DEFAULTPREFIX + "GetBookChapterInfoList?";    //获取某本图书目录
    public static final String GET_LINK = DEFAULTPREFIX + "getlink?";    //获取链接地址
    public static final String TRAIN_TYPE_LIST = DEFAULTPREFIX + "GetTrainingTypeList?";        //学员考勤类型
    public static final String TRAIN_SIGN_IN = DEFAULTPREFIX + "TrainingSignIn?";        //学员签到
    public static final String TRAIN_SIGN_OUT = DEFAULTPREFIX + "TrainingSignOut?";        //学员签退
    public static final String UPDATE_TRAINING_STUDENTUP = DEFAULTPREFIX + "UpdateTrainingStudentup?";        //学员提交日志
    public static final String UPDATE_TRAINING_STUDENTDOWN = DEFAULTPREFIX + "UpdateTrainingStudentdown?";        //学员日志修改
    public static final String CheckLoginStatus = DEFAULTPREFIX + "CheckLoginStatus?";                        //移动端登陆状态验证
    public static final String GET_PX_SIGN_LIST = DEFAULTPREFIX + "GetClassUserSignList?";                //学员签到列表

    /**
     * Sits on its own host and port, outside DEFAULTPREFIX, and points to an .ini file rather than
     * an API action.
     */
    public static final String UPDATEURL = "https://update.example:8080/update/baoyingjiaoyu/androidupdate.ini";
    /**
     * Unlike the URL constants, this is not a compile-time constant. It is evaluated when
     * UrlConfigs is first initialised at run time, by asking MyApplication for the app's private
     * files directory, giving "<filesDir>/baoying/update.apk". So that context must be available
     * before any non-inlined static member of this class is first touched.
     */
    public static final String APK_SAVE_PATH = MyApplication.getContext().getFilesDir().getAbsolutePath() + "/baoying/update.apk";

    public static final String PORTAL = "1";
    //--------------------------------登陆类---------------------------------------------------------------
    public static final String LOGIN = DEFAULTPREFIX + "ValidateUser?";
    public static final String GetUserInfo = DEFAULTPREFIX + "GetUserInfo?";
    /**
     * LOGIN_OUT and LoginOut resolve to the same LoginOut address.
     */
    public static final String LOGIN_OUT = DEFAULTPREFIX + "LoginOut?";
    public static final String LoginOut = DEFAULTPREFIX + "LoginOut?";
    public static final String UpdateUserInfo = DEFAULTPREFIX + "UpdateUserInfo?";
    public static final String REGISTER = DEFAULTPREFIX + "Register?";
    public static final String UpdateMobile = DEFAULTPREFIX + "UpdateMobile?";
    public static final String GetGradeList = DEFAULTPREFIX + "GetGradeList?";
    public static final String GetCourseDetail = DEFAULTPREFIX + "GetCourseDetail?";
    public static final String SetUserPassword = DEFAULTPREFIX + "SetUserPassword?";
    public static final String GetDegreeList = DEFAULTPREFIX + "GetDegreeList?";
    public static final String GetGroupList = DEFAULTPREFIX + "GetGroupList?";
    public static final String GetMessageCenter = DEFAULTPREFIX + "GetMessageCenter?";
    public static final String GetMessageUnreadCount = DEFAULTPREFIX + "GetMessageUnreadCount?";     //消息未读数
    public static final String AddMessage = DEFAULTPREFIX + "AddMessage?";
    public static final String Get_ArticleChannelInfo_List = DEFAULTPREFIX + "GetArticleChannelInfoList?";
    /**
     * Ends in "id=" so the notice id is appended directly, e.g. "GetNoticeInfoContent?id=42".
     */
    public static final String Get_NoticeInfoContent = DEFAULTPREFIX + "GetNoticeInfoContent?id=";
    public static final String UpdateUserCourse = DEFAULTPREFIX + "UpdateUserCourse?";
    public static final String getCourseCommentList = DEFAULTPREFIX + "getCourseCommentList?";
    public static final String CommentType = DEFAULTPREFIX + "CommentType?";
    public static final String AddCourseComment = DEFAULTPREFIX + "AddCourseComment?";
    public static final String DelCourseComment = DEFAULTPREFIX + "DelCourseComment?";
    public static final String ADD_DISCUSS = DEFAULTPREFIX + "AddDiscuss?";
    public static final String DISCUSS_LIST = DEFAULTPREFIX + "DiscussList?";

    /**
     * Targets the same action as GetGradeList but without the trailing '?', so a caller adding a
     * query must supply the separator itself.
     */
    public static final String GET_GRADLE_LIST = DEFAULTPREFIX + "GetGradeList";
    public static final String GetBookSort = DEFAULTPREFIX + "GetBookSort?";
    public static final String UploadTimeNode = DEFAULTPREFIX + "UploadTimeNode?";   //上传视频播放节点


    public static final String GET_TRAIN_CLASS = DEFAULTPREFIX + "GetTrainingClass?";        //获取培训班信息

    public static final String GET_EXAM = DEFAULTPREFIX + "GetExam?";
    public static final String GET_EXAM_TYPE = DEFAULTPREFIX + "GetExamType?";
    public static final String GET_EXAM_LIST = DEFAULTPREFIX + "GetExamList?";
    public static final String UPDATE_USER_EXAM = DEFAULTPREFIX + "UpdateUserExam?";

    public static final String SignInByQRCode = DEFAULTPREFIX + "SignInByQRCode?";

    /**
     * A bare host with no path and no trailing '?', not built from DEFAULTPREFIX.
     */
    public static final String URLHEAD = "http://portal.example";

}
