/*
 * Lets a user submit feedback with a title, content and a category. On creation it shows a refresh
 * spinner and sends an auth-signed POST for the category list, which fills a grid. Tapping a grid
 * cell highlights it and stores that category in info. The publish button checks title, content
 * and category in that order, then posts all three along with the category's class code. A
 * response type of 401 opens a logged-out dialog, type 1 toasts success and closes the screen, and
 * any other response shows the server's message when there is one.
 */
package com.sytanix.baoying.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;
import com.sytanix.baoying.adapter.FeedAdapter;
import com.sytanix.baoying.bean.CommentTypeBean;
import com.sytanix.baoying.bean.HttpResult;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.LogUtils;
import com.sytanix.baoying.utils.ToastUtil;
import com.sytanix.baoying.view.BottomDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 汇报反馈
 */
public class FeedbackActivity extends BaseActivity {

    FeedAdapter feedAdapter;

    GridView gridView;

    RelativeLayout icon_back;

    private EditText title;

    private EditText content;

    private ImageView imageView;

    private TextView classType;

    private Button publish;

    private SwipeRefreshLayout swipeRefreshLayout;

    private List<CommentTypeBean> list = new ArrayList<>();


    LinearLayout parent;

    /**
     * Category chosen in the grid; null until a cell is tapped, and the publish button refuses to
     * submit while it is null.
     */
    CommentTypeBean info = null;

    BottomDialog bottomDialog = null;

    View view;

    /**
     * Collects every non-empty category list returned by CommentType; the grid itself is fed the
     * list from the latest response.
     */
    List<CommentTypeBean> commentTypeBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        MyApplication.getInstance().addActivity(this);
        // initview must run before initData, because the category callback uses swipeRefreshLayout
        // and gridView, which are assigned in initview.
        initview();
        initData();

    }

    private void initview() {
        gridView = (GridView) findViewById(R.id.gv);
        ImageView backIv = (ImageView) findViewById(R.id.backIv);
        backIv.setVisibility(View.VISIBLE);
        title = (EditText) findViewById(R.id.title);
        content = (EditText) findViewById(R.id.content);
        publish = (Button) findViewById(R.id.publish);
        TextView titleTV = (TextView) findViewById(R.id.titie);
        titleTV.setText("反馈中心");
        icon_back = (RelativeLayout) findViewById(R.id.icon_back);
        icon_back.setVisibility(View.VISIBLE);
        icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.feedback_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#0276bc"));
        // The spinner serves only as a loading indicator and stays on until the category request
        // calls back, on success or on failure.
        swipeRefreshLayout.setRefreshing(true);


        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contentText = content.getText().toString();
                String titleText = title.getText().toString();
                // Checks stop at the first problem, so with title and content both empty only the
                // title prompt is shown.
                if (TextUtils.isEmpty(titleText)) {
                    ToastUtil.showToast("请输入反馈标题");
                } else if (TextUtils.isEmpty(contentText)) {
                    ToastUtil.showToast("请输入反馈内容");
                } else if (info == null) {
                    ToastUtil.showToast("请选择反馈类型");
                } else {
                    // Re-reads the same text as contentText and titleText; info is known to be
                    // non-null at this point, so getClassCode is reached safely.
                    String Content = content.getText().toString();
                    String Title = title.getText().toString();
                    String Info = info.getClassCode();
                    AddMessage(Title, Content, Info);
                }

            }
        });

        view = LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.feedback_class, null);
        bottomDialog = new BottomDialog(R.style.MenuAnimationFade, view,parent);

    }

    private void initData() {
        CommentType();

    }

    /**
     * The first call creates the adapter and attaches it. Later calls hand the new list to the
     * existing adapter instead. The click listener is re-registered on every call and captures the
     * given list, so position indexes the most recently passed list.
     */
    public void setFeedAdapter(List<CommentTypeBean> commentTypeBeen) {
        if (feedAdapter == null) {
            feedAdapter = new FeedAdapter(commentTypeBeen, FeedbackActivity.this);
            gridView.setAdapter(feedAdapter);
        } else {
            feedAdapter.chageFeedAdapte(commentTypeBeen);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight is updated before the selection is stored; both use the same
                // position, so the marked cell and info stay in step.
                feedAdapter.changeSelected(position);
                info = commentTypeBeen.get(position);

            }
        });

    }

    /**
     * Asks for confirmation before submitting, but does no input checks of its own: a category
     * must already be selected, or getClassCode on a null info throws.
     */
    public void showDialog_comment() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
        builder.setTitle("提示！");
        builder.setMessage("是否提交反馈意见?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final String Content = content.getText().toString();
                final String Title = title.getText().toString();
                final String Info = info.getClassCode();
                AddMessage(Title, Content, Info);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    //反馈类型
    public void CommentType() {
        final String url = "https://feedback-server.example/api/mobile/CommentType?";
        Map<String, String> map = new HashMap<>();
        // Concatenating with "" turns a null sign into the text "null" rather than passing a null
        // header value.
        map.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder().build(FeedbackActivity.this).doPostAsync(HttpInfo
                        .Builder().setUrl(url)
                        .addHeads(map).build(),
                new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        // The spinner is stopped and pulling is disabled, because no refresh
                        // listener exists and a pull would leave the spinner stuck.
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(false);
                        String result = info.getRetDetail();
                        JSONObject jsonObject = new JSONObject(result);
                        // Type is read as a string here; optString yields "" when the key is
                        // missing, so such a response falls through to parsing Data.
                        String type = jsonObject.optString("Type");
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(FeedbackActivity.this);
                        } else {
                            // getJSONObject and getJSONArray throw JSONException if Data or List
                            // is absent; onSuccess declares Exception, so that error leaves the
                            // method.
                            JSONObject jb = jsonObject.getJSONObject("Data");
                            JSONArray jsonArray = jb.getJSONArray("List");
                            List<CommentTypeBean> list = JsonUitl.stringToList(jsonArray.toString
                                    (), CommentTypeBean.class);
                            // Only a non-empty result is appended to commentTypeBeanList, but the
                            // grid still receives the list even when it is empty.
                            if (list.size() > 0) {
                                commentTypeBeanList.addAll(list);
                            }
                            setFeedAdapter(list);
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(false);
                        // The raw failure detail from the HTTP layer is shown directly as the
                        // toast text.
                        Toast.makeText(FeedbackActivity.this, info.getRetDetail(), Toast
                                .LENGTH_SHORT).show();
                    }
                });

    }

    //提交反馈意见
    public void AddMessage(String Title, String Content, String ClassCode) {
        // The auth sign goes in a header and the three fields go as form parameters, unlike
        // CommentType, which sends no body parameters.
        final String url = "https://feedback-server.example/api/mobile/AddMessage?";
        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("Title", Title);//标题
        stringMap.put("Content", Content);//反馈内容
        stringMap.put("ClassCode", ClassCode);//反馈对象
        OkHttpUtil.Builder().build(FeedbackActivity.this).doPostAsync(HttpInfo
                        .Builder().setUrl(url)
                        .addHeads(map).addParams(stringMap).build(),
                new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        String result = info.getRetDetail();
                        LogUtils.e("AddMessage", result + "ppp");
                        HttpResult httpResult = JsonUitl.stringToObject(info
                                .getRetDetail(), HttpResult.class);
                        // Type is compared as an integer here, whereas CommentType compares it as
                        // a string. A response that is neither 401 nor 1 and has no message
                        // produces no feedback at all.
                        if (401 == httpResult.getType()) {
                            DialogShowUtils.showLoginOutDialog(FeedbackActivity.this);
                        } else if (httpResult.getType() == 1) {
                            FeedbackActivity.this.showToast("提交成功");
                            // Closing the screen only on type 1 keeps the typed text available for
                            // a retry after any error.
                            FeedbackActivity.this.finish();
                        } else if (httpResult.getMessage() != null) {
                            final String message = httpResult
                                    .getMessage();
                            Toast.makeText(FeedbackActivity.this, message,
                                    Toast.LENGTH_SHORT).show();


                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // A fixed network-failure message is shown here instead of the failure
                        // detail that CommentType displays.
                        FeedbackActivity.this.showToast("网络连接失败..");
                    }
                });

    }
}
