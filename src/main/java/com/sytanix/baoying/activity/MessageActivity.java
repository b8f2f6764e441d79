/*
 * Shows the signed-in user's messages in a ListView and marks a message read when it is opened.
 * The JSON array from GetMessageCenter is the adapter's only data: each load replaces it. A
 * ReadMessage success sets IsRead on the same JSON object, so the unread badge goes at the next
 * redraw. Both requests go through post, which adds the user's sign as the ASPXAUTH header, and
 * reject decides whether a reply counts as success.
 */
package com.sytanix.baoying.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.sytanix.baoying.R;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.utils.DialogShowUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** 我的消息: the user's messages from GetMessageCenter; opening one shows it and marks it read. */
public class MessageActivity extends BaseActivity {
    /**
     * Starts empty so the adapter shows no rows before the first reply.
     */
    private JSONArray messages = new JSONArray();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ((TextView) findViewById(R.id.titie)).setText(R.string.home_messages);
        findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.messageLv);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return messages.length();
            }

            @Override
            public Object getItem(int position) {
                return messages.optJSONObject(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Rows are recycled: an existing view is reused and only its texts and badge are
                // set again.
                if (view == null) {
                    view = LayoutInflater.from(MessageActivity.this).inflate(R.layout.item_message, parent, false);
                }
                JSONObject message = messages.optJSONObject(position);
                ((TextView) view.findViewById(R.id.messageTitleTv)).setText(message.optString("Title"));
                ((TextView) view.findViewById(R.id.messageDateTv)).setText(message.optString("SendDate"));
                // The badge shows when IsRead is false or absent, since optBoolean gives false for
                // a missing key.
                view.findViewById(R.id.messageUnreadTv).setVisibility(message.optBoolean("IsRead") ? View.GONE : View.VISIBLE);
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject message = messages.optJSONObject(position);
                new AlertDialog.Builder(MessageActivity.this).setTitle(message.optString("Title"))
                        .setMessage(message.optString("Content")).setPositiveButton(R.string.home_ok, null).show();
                // The dialog always opens; the read request goes out only for unread messages, so
                // reopening a read one sends nothing.
                if (!message.optBoolean("IsRead")) {
                    read(message);
                }
            }
        });
        post("GetMessageCenter", new HashMap<String, String>(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                JSONObject job = new JSONObject(info.getRetDetail());
                // On any Type other than "1", the list stays as it was.
                if (reject(job)) return;
                // getJSONObject and getJSONArray throw when Data or List is missing, so onSuccess
                // ends before the adapter is touched.
                messages = job.getJSONObject("Data").getJSONArray("List");
                adapter.notifyDataSetChanged();
                if (messages.length() == 0) showToast(getString(R.string.home_no_data));
            }

            @Override
            public void onFailure(HttpInfo info) {
                showToast(info.getRetDetail());
            }
        });
    }

    private void read(final JSONObject message) {
        Map<String, String> params = new HashMap<>();
        params.put("Id", message.optString("Id"));
        post("ReadMessage", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                if (reject(new JSONObject(info.getRetDetail()))) return;
                // The message is marked read locally only after the server accepts, then the list
                // redraws.
                message.put("IsRead", true);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpInfo info) {
                showToast(info.getRetDetail());
            }
        });
    }

    /** True when the reply is not a success: a lapsed login gets the login dialog, others their message. */
    private boolean reject(JSONObject job) {
        // Type is read as a string: "401" means the login has lapsed and opens the login dialog,
        // and any other type but "1" shows Message. For example, Type "0" shows a toast with
        // Message and returns true.
        String type = job.optString("Type");
        if ("401".equals(type)) {
            DialogShowUtils.showLoginOutDialog(this);
        } else if (!"1".equals(type)) {
            showToast(job.optString("Message"));
        }
        return !"1".equals(type);
    }

    private void post(String api, Map<String, String> params, Callback callback) {
        Map<String, String> heads = new HashMap<>();
        // The user's sign goes as text in the ASPXAUTH header on every call.
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://learning.example/api/mobile/" + api + "?")
                .addHeads(heads).addParams(params).build(), callback);
    }
}
