/*
 * Fetches the signed-in user's details from the portal and passes the result to a screen callback.
 * GetUserInfo posts to the GetUserInfo address with the session sign in an "ASPXAUTH" header. The
 * reply's "Type" field picks the path: "1" parses "Data" into a UserInfoBean, "401" starts the
 * sign-in-again dialog, and anything else toasts the reply's "Message". Every path that gets a
 * reply, and a failed request too, ends with one responseUserInfo call.
 */
package com.sytanix.baoying.present;

import android.app.Activity;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.ChnnelCallBack;
import com.sytanix.baoying.UrlConfigs;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.bean.UserInfoBean;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.LogUtils;
import com.sytanix.baoying.utils.ToastUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Fetches GetUserInfo and hands the bean (null on failure) to the screen on the main thread. */
public class UserInfoPresenter {
    private final Activity activity;
    private final ChnnelCallBack.UserInfoInterface callBack;

    public UserInfoPresenter(Activity activity, ChnnelCallBack.UserInfoInterface callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    public void GetUserInfo() {
        Map<String, String> heads = new HashMap<>();
        // The string concatenation turns whatever getSign returns into text, so the header always
        // has a value.
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder().build(activity).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.GetUserInfo)
                .addHeads(heads).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                String result = info.getRetDetail();
                LogUtils.e("GetUserInfo", result);
                JSONObject json = new JSONObject(result);
                // optString gives "" when "Type" is missing, so such a reply falls through to the
                // toast branch.
                String type = json.optString("Type");
                // bean stays null on the 401 and error branches, so the screen gets null for
                // anything but Type "1".
                UserInfoBean bean = null;
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(activity);
                } else if ("1".equals(type)) {
                    bean = JsonUitl.stringToObject(json.getJSONObject("Data").toString(), UserInfoBean.class);
                } else {
                    ToastUtil.showToast(json.optString("Message"));
                }
                callBack.responseUserInfo(bean);
            }

            @Override
            public void onFailure(HttpInfo info) {
                LogUtils.e("GetUserInfo", info.getRetDetail());
                // A transport failure also reaches the screen, with null, just as a rejected reply
                // does.
                callBack.responseUserInfo(null);
            }
        });
    }
}
