/*
 * Wraps the player's portal calls around one private post helper, which adds the sign header and
 * gives a Reply the parsed JSON, or null on failure. GetCourseDetail parses the course and
 * rebuilds the shared nodes list, setting each node's start to the sum of the durations before it.
 * With no network, UploadTimeNode and SyncUserStudyData save rows as "offline" through the DAOs;
 * otherwise they post at once. The upload methods mark a stored row "online" only when the reply's
 * Type is 1 and the row still holds the value that was sent.
 */
package com.sytanix.baoying.present;

import android.content.Context;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.AppConstants;
import com.sytanix.baoying.ChnnelCallBack;
import com.sytanix.baoying.UrlConfigs;
import com.sytanix.baoying.bean.CourseCommentBean;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.db.NodeSaveDao;
import com.sytanix.baoying.db.NstdcProgressDao;
import com.sytanix.baoying.downmanager.DownFileInfo;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.LogUtils;
import com.sytanix.baoying.utils.NetworkStatus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player's calls to the portal: course detail with its nodes, study progress (kept in SQLite
 * while offline and sent later), and course comments.
 */
public class PlayVideoPresenter {

    public interface CommentCallBack {
        void responseCommentList(List<CourseCommentBean> list, int page);

        void responseAddComment(boolean added, String message);
    }

    private final Context context;
    private final ChnnelCallBack.CourseDetailCallBack courseDetailCallBack;
    /**
     * getNodes returns this same list, which is cleared and refilled on each successful detail
     * load.
     */
    private final List<DownFileInfo> nodes = new ArrayList<>();

    public PlayVideoPresenter(Context context) {
        // Without a detail callback, GetCourseDetail still fills the nodes list.
        this(context, null);
    }

    public PlayVideoPresenter(Context context, ChnnelCallBack.CourseDetailCallBack courseDetailCallBack) {
        this.context = context;
        this.courseDetailCallBack = courseDetailCallBack;
    }

    /** The nodes of the course last loaded by GetCourseDetail. */
    public List<DownFileInfo> getNodes() {
        return nodes;
    }

    public void GetCourseDetail(String courseId) {
        Map<String, String> params = new HashMap<>();
        params.put("Id", courseId);
        post(UrlConfigs.GetCourseDetail, params, new Reply() {
            @Override
            void done(JSONObject json) {
                CourseInfo info = null;
                // On failure json is null; info stays null and the callback still runs.
                JSONObject data = json == null ? null : json.optJSONObject("Data");
                if (data != null) {
                    info = JsonUitl.stringToObject(data.toString(), CourseInfo.class);
                    // Nodes are cleared only when Data is present, so a failed load keeps the
                    // previous nodes.
                    nodes.clear();
                    JSONArray list = data.optJSONArray("Nodes");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject n = list.optJSONObject(i);
                        DownFileInfo node = new DownFileInfo();
                        node.setCourseId(data.optString("CourseId"));
                        node.setCourseName(data.optString("CourseName"));
                        node.setNodeId(n.optString("NodeId"));
                        node.setNodeName(n.optString("NodeName"));
                        // NodeId is also the download name, so the key is CourseName + NodeId and
                        // the file is named NodeId plus the URL's extension.
                        node.setDownName(n.optString("NodeId"));
                        node.setDownloadUrl(n.optString("url"));
                        node.setDuration(n.optInt("Duration"));
                        // Running total: durations 120, 300 and 60 give starts 0, 120 and 420;
                        // node i-1 is already in the list because every node is added before the
                        // next is built.
                        node.setStart(i == 0 ? 0 : nodes.get(i - 1).getStart() + nodes.get(i - 1).getDuration());
                        // downrootPath and CourseId are joined directly, with no separator added
                        // here.
                        node.setSdPath(AppConstants.downrootPath + data.optString("CourseId"));
                        nodes.add(node);
                    }
                }
                if (courseDetailCallBack != null) {
                    courseDetailCallBack.onCourseDetail(info);
                }
            }
        });
    }

    /** An Mp4 course's play position ("HHmmss"); kept offline when there is no network. */
    public void UploadTimeNode(String courseId, String timeNode) {
        // Network status 0 is treated as no network, so the position is stored for a later upload.
        if (NetworkStatus.getNetWorkStatus(context) == 0) {
            new NstdcProgressDao().save(courseId, timeNode, "offline");
        } else {
            // With a network, this posts at once through the same method used for stored rows; if
            // no row matches, marking it online changes nothing.
            UploadOfflineTimeNode(courseId, timeNode);
        }
    }

    /** A JYAicc node's study data; kept offline when there is no network. */
    public void SyncUserStudyData(String courseId, String nodeId, String data) {
        if (NetworkStatus.getNetWorkStatus(context) == 0) {
            new NodeSaveDao().save(courseId, nodeId, data, "offline");
        } else {
            // No DAO is passed, so nothing is stored or marked after this direct upload.
            postOfflineUserStudyData(courseId, nodeId, data, null);
        }
    }

    public void UploadOfflineTimeNode(final String courseId, final String timeNode) {
        Map<String, String> params = new HashMap<>();
        params.put("CourseId", courseId);
        params.put("TimeNode", timeNode);
        post(UrlConfigs.UploadTimeNode, params, new Reply() {
            @Override
            void done(JSONObject json) {
                if (json != null && json.optInt("Type") == 1) {
                    // The update matches courseId and timeNode, so a newer position saved while
                    // this upload ran stays "offline".
                    new NstdcProgressDao().updateState(courseId, timeNode, "online");
                }
            }
        });
    }

    public void postOfflineUserStudyData(final String courseId, final String nodeId, final String data, final NodeSaveDao nodeSaveDao) {
        Map<String, String> params = new HashMap<>();
        params.put("CourseId", courseId);
        params.put("NodeId", nodeId);
        params.put("Data", data);
        post(UrlConfigs.SYNCUSERSTUDYDATA, params, new Reply() {
            @Override
            void done(JSONObject json) {
                // Rows are marked only when a DAO is given, which is how stored uploads differ
                // from direct ones.
                if (nodeSaveDao != null && json != null && json.optInt("Type") == 1) {
                    nodeSaveDao.updateState(courseId, nodeId, data, "online");
                }
            }
        });
    }

    public void getCourseCommentList(String courseId, final int page, final CommentCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("CourseId", courseId);
        params.put("Page", String.valueOf(page));
        // Ten comments per page; page is passed back with the result as it was given.
        params.put("Rows", "10");
        post(UrlConfigs.getCourseCommentList, params, new Reply() {
            @Override
            void done(JSONObject json) {
                JSONObject data = json == null ? null : json.optJSONObject("Data");
                JSONArray list = data == null ? null : data.optJSONArray("List");
                // A failed call or a reply without Data.List gives an empty list, never null.
                callBack.responseCommentList(JsonUitl.stringToList(list == null ? "[]" : list.toString(), CourseCommentBean.class), page);
            }
        });
    }

    public void AddCourseComment(String courseId, String content, float score, final CommentCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("CourseId", courseId);
        params.put("Content", content);
        // The score is sent as float text, for example 4.5 as "4.5".
        params.put("Score", String.valueOf(score));
        post(UrlConfigs.AddCourseComment, params, new Reply() {
            @Override
            void done(JSONObject json) {
                // Success means Type 1; a failed call reports the text "network error", otherwise
                // the server's Message.
                callBack.responseAddComment(json != null && json.optInt("Type") == 1,
                        json == null ? "网络错误" : json.optString("Message"));
            }
        });
    }

    /**
     * An inner class, so each Reply can use the presenter's nodes list and context.
     */
    private abstract class Reply {
        /** The reply's JSON on the main thread, or null when the call failed. */
        abstract void done(JSONObject json);
    }

    private void post(final String url, Map<String, String> params, final Reply reply) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(context).doAsync(HttpInfo.Builder().setUrl(url).addParams(params).addHeads(heads).setRequestType(1).build(), new Callback() {
            @Override
            public void onFailure(HttpInfo info) {
                LogUtils.e(url, info.getRetDetail());
                reply.done(null);
            }

            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // If the body is not JSON, this constructor throws and done is not reached.
                JSONObject json = new JSONObject(info.getRetDetail());
                if (json.optInt("Type") == 401) {
                    // The dialog opens on a 401, but done still receives the JSON, so each caller
                    // decides by Type.
                    DialogShowUtils.showLoginOutDialog(context);
                }
                reply.done(json);
            }
        });
    }
}
