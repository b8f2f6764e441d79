/*
 * Connects the course screens to the portal. getCourseChannelList posts ParentId with the user's
 * sign header and hands the parsed channels to the CourseCallBack. GetCourseDetail hands the work
 * to a PlayVideoPresenter and passes its CourseInfo on. The channel callback gets an empty list,
 * not null, when the reply is a 401 or the call fails.
 */
package com.sytanix.baoying.present;

import android.content.Context;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.ChnnelCallBack;
import com.sytanix.baoying.UrlConfigs;
import com.sytanix.baoying.bean.CourseChannelBean;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.LogUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Loads course channels and course details for the course screens. */
public class CoursePresenter {
    private final ChnnelCallBack.CourseCallBack callBack;
    private final Context context;

    public CoursePresenter(ChnnelCallBack.CourseCallBack callBack, Context context) {
        this.callBack = callBack;
        this.context = context;
    }

    /** The channels under parentId ("0" = all) as one flat list. */
    public void getCourseChannelList(String parentId) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("ParentId", parentId);
        OkHttpUtil.Builder().build(context).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.GET_CHANNELINFO_LIST)
                .addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                JSONObject json = new JSONObject(info.getRetDetail());
                // optString turns a numeric Type of 401 into "401", so the check matches whether
                // the server sends it as a number or as a string.
                if ("401".equals(json.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(context);
                    // An empty list after the dialog still lets the screen finish waiting.
                    callBack.responseCourseChannelList(new ArrayList<CourseChannelBean>());
                } else {
                    // The List array inside Data is turned back into text and parsed into
                    // CourseChannelBean objects.
                    String list = json.getJSONObject("Data").getJSONArray("List").toString();
                    callBack.responseCourseChannelList(JsonUitl.stringToList(list, CourseChannelBean.class));
                }
            }

            @Override
            public void onFailure(HttpInfo info) {
                LogUtils.e("getCourseChannelList", info.getRetDetail());
                callBack.responseCourseChannelList(new ArrayList<CourseChannelBean>());
            }
        });
    }

    /** The course with this user's selection flag and progress, as the player loads it. */
    public void GetCourseDetail(String courseId) {
        // A new PlayVideoPresenter for each call; its node list is thrown away, and only the
        // CourseInfo is passed on, null when the call failed or the reply had no Data.
        new PlayVideoPresenter(context, new ChnnelCallBack.CourseDetailCallBack() {
            @Override
            public void onCourseDetail(CourseInfo courseInfo) {
                callBack.onCourseDetail(courseInfo);
            }
        }).GetCourseDetail(courseId);
    }
}
