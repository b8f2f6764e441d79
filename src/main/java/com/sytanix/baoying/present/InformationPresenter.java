/*
 * Fetches the article channel list from Get_ArticleChannelInfo_List, posting only the user's sign
 * header, and passes the parsed channels to the InformationCallBack. Unlike CoursePresenter, the
 * callback gets null instead of an empty list when the reply is a 401 or the call fails, so the
 * receiver must handle null.
 */
package com.sytanix.baoying.present;

import android.content.Context;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.ChnnelCallBack;
import com.sytanix.baoying.UrlConfigs;
import com.sytanix.baoying.bean.InformaticaChannelBean;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.LogUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资讯：获取频道列表，结果在主线程回调给InformationCallBack
 */
public class InformationPresenter {
    private Context mContext;
    private ChnnelCallBack.InformationCallBack mCallBack;

    public InformationPresenter(Context context, ChnnelCallBack.InformationCallBack callBack) {
        mContext = context;
        mCallBack = callBack;
    }

    public void getInformationChannelList() {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder().build(mContext).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.Get_ArticleChannelInfo_List)
                .addHeads(heads).addParams(new HashMap<String, String>()).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                String result = info.getRetDetail();
                // The whole reply is logged at error level on every success.
                LogUtils.e("getInformationChannelList", result);
                JSONObject jsonObject = new JSONObject(result);
                // optString makes this match a Type of 401 sent as either a number or a string.
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(mContext);
                    mCallBack.responseInformationChannelList(null);
                } else {
                    // Here Data itself is the array, not an object with a List inside as in the
                    // course replies.
                    List<InformaticaChannelBean> list = JsonUitl.stringToList(
                            jsonObject.getJSONArray("Data").toString(), InformaticaChannelBean.class);
                    mCallBack.responseInformationChannelList(list);
                }
            }

            @Override
            public void onFailure(HttpInfo info) {
                LogUtils.e("getInformationChannelList", info.getRetDetail());
                // A failed call is logged and reported as null, the same as a 401.
                mCallBack.responseInformationChannelList(null);
            }
        });
    }
}
