package com.sytanix.baoying.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.R;
import com.sytanix.baoying.activity.BookListActivity;
import com.sytanix.baoying.activity.CloudLearnActivity;
import com.sytanix.baoying.activity.CourseActivity;
import com.sytanix.baoying.activity.DownloadActivity;
import com.sytanix.baoying.activity.InformationActivity;
import com.sytanix.baoying.activity.LocalcurriculumActivity;
import com.sytanix.baoying.activity.LoginActivity;
import com.sytanix.baoying.activity.MessageActivity;
import com.sytanix.baoying.activity.NoticeListActivity;
import com.sytanix.baoying.activity.PersonActivity;
import com.sytanix.baoying.activity.PlayH5Activity;
import com.sytanix.baoying.activity.PlayHistoryActivity;
import com.sytanix.baoying.activity.PlayVideoActivity;
import com.sytanix.baoying.activity.PxActivity;
import com.sytanix.baoying.activity.UserPrivacyActivity;
import com.sytanix.baoying.adapter.HomeCourseAdapter;
import com.sytanix.baoying.adapter.HomeItemTwoAdapter;
import com.sytanix.baoying.adapter.RollPagerAdapter;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.bean.HomeFlg;
import com.sytanix.baoying.bean.Notice;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.bean.link;
import com.sytanix.baoying.utils.DialogShowUtils;
import com.sytanix.baoying.utils.DlgAnimatorUtil;
import com.sytanix.baoying.utils.LogUtils;
import com.sytanix.baoying.utils.MyClickSpan;
import com.sytanix.baoying.widget.BadgeView_bcw;
import com.sytanix.baoying.widget.NoScrollGridView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private View view;
    private ImageButton home_mail;
    private TextView home_date;
    private ImageButton home_history;
    private ImageButton persionBtn;
    private BadgeView_bcw home_badgeview;
    private RecyclerView mRecyclerView;
    private RollPagerView mRollViewPager;
    NoScrollGridView courseGv;
    List<Integer> lunboImage = new ArrayList<>();
    RollPagerAdapter rollPagerAdapter;
    private HomeCourseAdapter homeCourseAdapter;
    HomeItemTwoAdapter homeItemAdapter;
    List<CourseInfo> courseInfoList;
    private SwipeRefreshLayout swipeRefreshlayout;
    private static final int LOGIN_REDIRECT_INSIDE = 3000;
    private static final int LOGIN_REDIRECT_OUTSIDE = 3000;
    private GridView mGridView;
    private List<Map<String, Object>> data_list;
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, container, false);
        } else {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
        }
        return view;

    }

    public void loadDatas() {
        getRoll();
        getRecommand();
        GetMessageUnreadCount();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initdate();
        getNoticeList(currentPage);

        initListener();
        loadDatas();

        SharedPreferences sp = getActivity().getSharedPreferences("share", Context.MODE_PRIVATE);
        boolean isFirst = sp.getBoolean("isFirstRun", true);
        if (isFirst) {
            Log.d("debug", "第一次运行");
            showUserPrivacyDlg();
        } else {
            Log.d("debug", "不是第一次运行");
        }
    }

    private void initListener() {
        persionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (User.getInstance().isLogin()) {
                    loginInfoDialog();
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("NeedCallback", true);
                    startActivityForResult(intent, LOGIN_REDIRECT_OUTSIDE);
                }
            }
        });
        home_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (User.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(),PlayHistoryActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("NeedCallback", true);
                    startActivityForResult(intent, LOGIN_REDIRECT_OUTSIDE);
                }
            }
        });
        home_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), MessageActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("NeedCallback", true);
                    startActivityForResult(intent, LOGIN_REDIRECT_OUTSIDE);
                }
            }
        });

        swipeRefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 加载数据
                        getRoll();
                        getRecommand();
                        GetMessageUnreadCount();
                    }
                }, 500);
            }
        });
    }

    private void initdate() {
        home_date = (TextView) view.findViewById(R.id.home_date);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss   ");
        Date curDate = new Date(System.currentTimeMillis());
        String dateStr = formatter.format(curDate);
        String week = getWeek();

    }


    @Override
    public void onResume() {
        super.onResume();
        getNoticeList(currentPage);
        GetMessageUnreadCount();
        home_date.setFocusable(true);
        home_date.requestFocus();
    }

    public static String getWeek() {
        Calendar cal = Calendar.getInstance();
        int i = cal.get(Calendar.DAY_OF_WEEK);
        String week = "";
        switch (i) {
            case 1:
                week = "星期日";
                break;
            case 2:
                week = "星期一";
                break;
            case 3:
                week = "星期二";
                break;
            case 4:
                week = "星期三";
                break;
            case 5:
                week = "星期四";
                break;
            case 6:
                week = "星期五";
                break;
            case 7:
                week = "星期六";
                break;
        }
        return week;
    }
    public void getNoticeList(int currentPage){

        String url = "https://learning.example/api/mobile/GetNoticeInfoList?";
        final Map<String, String> headMap = new HashMap<>();
        headMap.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("page", currentPage + "");
        paramsMap.put("Rows", "1");
        OkHttpUtil.Builder().build(this)
                .doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(headMap).addParams(paramsMap).build(), new Callback() {

                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        String json = info.getRetDetail();
                        JSONObject object = new JSONObject(json);
                        JSONObject data = object.getJSONObject("Data");
                        JSONArray list = data.getJSONArray("List");
                        List<Notice> notices =
                                JsonUitl.stringToList(list.toString(), Notice.class);
                        if (notices == null || notices.isEmpty()
                                || notices.get(0).getNoticeTitle()==null){
                            home_date.setText("欢迎来到示例干部教育掌上课堂欢迎来到示例干部");
                        }else {
                            home_date.setText(notices.get(0).getNoticeTitle()+"              "+notices.get(0).getNoticeTitle());
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {

                    }
                });
    }
    public void initViews() {
        mGridView = (GridView) view.findViewById(R.id.GridView);
        data_list = new ArrayList<Map<String, Object>>();
        getData();
        String[] from = {"image", "text"};
        int[] to = {R.id.image, R.id.text};

        mGridView.setAdapter(new HomeItemTwoAdapter(getActivity(),icon));

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                switch (position){
                    case 0:
                        if (User.getInstance().isLogin()) {
                            Intent intent_course = new Intent(getActivity(), CourseActivity.class);
                            startActivity(intent_course);
                        } else {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.putExtra("NeedCallback", true);
                            startActivityForResult(intent, LOGIN_REDIRECT_OUTSIDE);
                        }
                        break;
                    case 1:
                        if (User.getInstance().isLogin()) {
                            Intent intent_course = new Intent(getActivity(), LocalcurriculumActivity.class);
                            startActivity(intent_course);
                        } else {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.putExtra("NeedCallback", true);
                            startActivityForResult(intent, LOGIN_REDIRECT_OUTSIDE);
                        }
                        break;
                    case 2:
                        Intent intent_book = new Intent(getActivity(), BookListActivity.class);
                        startActivity(intent_book);
                        break;
                    case 3:
                        Intent intent = new Intent(getActivity(), DownloadActivity.class);
                        startActivity(intent);
                        break;
                    case 4:
                        if (User.getInstance().isLogin()) {
                            Intent intent_course = new Intent(getActivity(), CloudLearnActivity.class);
                            startActivity(intent_course);
                        } else {
                            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                            loginIntent.putExtra("NeedCallback", true);
                            startActivityForResult(loginIntent, LOGIN_REDIRECT_OUTSIDE);
                        }
                        break;
                    case 5:
                        if (User.getInstance().isLogin()) {
                            Intent intent_Person = new Intent(getActivity(), PersonActivity.class);
                            startActivity(intent_Person);
                        } else {
                            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                            loginIntent.putExtra("NeedCallback", true);
                            startActivityForResult(loginIntent, LOGIN_REDIRECT_OUTSIDE);
                        }
                        break;
                    case 6:
                        if (User.getInstance().isLogin()) {
                            Intent intent_class = new Intent(getActivity(), PxActivity.class);
                            startActivity(intent_class);
                        } else {
                            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                            loginIntent.putExtra("NeedCallback", true);
                            startActivityForResult(loginIntent, LOGIN_REDIRECT_OUTSIDE);
                        }
                        break;
                    case 7:
                        Intent intent_notice = new Intent(getActivity(), NoticeListActivity.class);
                        startActivity(intent_notice);
                        break;
                    case 8:
                        Intent intent_information = new Intent(getActivity(), InformationActivity.class);
                        startActivity(intent_information);
                        break;

                }

            }

        });

        swipeRefreshlayout = (SwipeRefreshLayout) view.findViewById(R.id.home_Swiperlt);

        //设置刷新时动画的颜色
        swipeRefreshlayout.setColorSchemeColors(Color.parseColor("#0276bc"));
        swipeRefreshlayout.setRefreshing(true);

        home_history = (ImageButton) view.findViewById(R.id.home_historyBtn);
        persionBtn = (ImageButton) view.findViewById(R.id.main_persionBtn);
        home_mail = (ImageButton) view.findViewById(R.id.home_mail);
        home_badgeview = (BadgeView_bcw) view.findViewById(R.id.home_badgeview);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview_horizontal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        List<HomeFlg> homeFlgs = new ArrayList<>();
        homeFlgs.add(new HomeFlg(R.mipmap.home_my_course, "我的课程"));
        homeFlgs.add(new HomeFlg(R.mipmap.home_information, "资讯中心"));
        homeFlgs.add(new HomeFlg(R.mipmap.home_ranking, "排行榜"));
        homeFlgs.add(new HomeFlg(R.mipmap.home_classgarden, "班级园地"));
        homeFlgs.add(new HomeFlg(R.mipmap.home_ebook, "电子书"));
        homeFlgs.add(new HomeFlg(R.mipmap.home_comment, "交流评论"));
        homeFlgs.add(new HomeFlg(R.mipmap.home_notice, "通知公告"));

        courseGv = (NoScrollGridView) view.findViewById(R.id.courseGv);
        courseGv.setFocusable(false);
        mRollViewPager = (RollPagerView) view.findViewById(R.id.roll_view_pager);
        //设置切换动画时长
        mRollViewPager.setAnimationDurtion(500);

        lunboImage.add(R.mipmap.banner1);
        lunboImage.add(R.mipmap.banner1);
        lunboImage.add(R.mipmap.banner1);

        //设置圆点指示器颜色
        mRollViewPager.setHintView(new ColorPointHintView(getActivity(), Color.parseColor("#0276bc"), Color.WHITE));


        courseGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (User.getInstance().isLogin()) {
                   toplayVideo(courseInfoList.get(i));
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("NeedCallback", true);
                    getActivity().startActivity(intent);
                    return;
                }

            }
        });

    }

    private int[] icon = {R.mipmap.course_supermarket,R.mipmap.local_curriculum,R.mipmap.e_book,R.mipmap.learning,
            R.mipmap.xuexi,R.mipmap.user, R.mipmap.training_ground, R.mipmap.nitice,R.mipmap.consultation };


    public List<Map<String,Object>> getData(){
        for(int i =0; i<icon.length; i++){
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", icon[i]);
            data_list.add(map);
        }

        return data_list;
    }


    public void setRollPagerAdapter(List<link> lunbolinks) {
        if (rollPagerAdapter == null) {
            rollPagerAdapter = new RollPagerAdapter(getActivity(), lunbolinks);
            mRollViewPager.setAdapter(rollPagerAdapter);
        } else {
            rollPagerAdapter.changeRollAdapterData(lunbolinks);

        }
    }

    public void setHomeCourseAdapter(List<CourseInfo> courseInfos) {
        if (homeCourseAdapter == null) {
            homeCourseAdapter = new HomeCourseAdapter(getActivity(), courseInfos);
            courseGv.setAdapter(homeCourseAdapter);
        }
        homeCourseAdapter.changeDataAdapter(courseInfos);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                default:
                    break;
            }
        }

    }

    AlertDialog showLoginInfoDlg;

    public void loginInfoDialog() {
        if (showLoginInfoDlg == null) {
            showLoginInfoDlg = new AlertDialog.Builder(getActivity()).create();

        }
        showLoginInfoDlg.setCancelable(false);
        showLoginInfoDlg.show();
        final Window window = showLoginInfoDlg.getWindow();
        DlgAnimatorUtil.showDialogAnimator(500, window.getDecorView());
        window.setContentView(R.layout.layout_login_dlg);
        RelativeLayout cancelDlgRat = (RelativeLayout) window.findViewById(R.id.cancelDlgRat);
        TextView userNameTv = (TextView) window.findViewById(R.id.dlgUserNameTv);
        TextView userScoreTv = (TextView) window.findViewById(R.id.dlgUserScoreTv);
        userNameTv.setText(User.getInstance().getUserName());
        String credit;
        if(User.getInstance().getTotalCredit().contains(".")){
            credit = User.getInstance().getTotalCredit();
        }else {
            credit = User.getInstance().getTotalCredit().trim()+".0";
        }
        userScoreTv.setText("已经获学分"+credit+"分,排名第"+User.getInstance().getScoreRank()+"名");

        LogUtils.e("userScoreTv",User.getInstance().getTotalCredit());
        cancelDlgRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DlgAnimatorUtil.cancelDialogAnimator(500, window.getDecorView(), showLoginInfoDlg);
            }
        });
    }





    public void  getRoll(){
        String url = "https://learning.example/api/mobile/getlink?";
        Map<String,String>  params = new HashMap<>();
        params.put("Page","1");
        params.put("Rows","0");
        final Map<String, String> header = new HashMap<>();
        header.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.Builder().build(this)
                .doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(header).addParams(params).build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        LogUtils.e("getRoll",info.getRetDetail());
                        JSONObject job = new JSONObject(info.getRetDetail());
                        String type = job.optString("Type");
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(getActivity());
                        }else {
                            JSONArray jsList = job.getJSONArray("Data");
                            List<link> listLinks =
                                    JsonUitl.stringToList(jsList.toString(), link.class);
                            if (listLinks !=null){
                                setRollPagerAdapter(listLinks);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        LogUtils.e("getRoll",info.getRetDetail());

                    }
                });
    }

    public void  getRecommand(){
        String url = "https://learning.example/api/mobile/GetCourseInfoList?";
        Map<String,String>  params = new HashMap<>();
        params.put("ChannelId","-3");
        params.put("Page","1");
        params.put("Rows","10");
        params.put("Sort","Sort,CreateDate");
        params.put("Order","desc,desc");
        final Map<String, String> header = new HashMap<>();
        header.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.Builder().build(this)
                .doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(header).addParams(params).build(), new Callback() {

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        if (swipeRefreshlayout.isRefreshing()) {
                            swipeRefreshlayout.setRefreshing(false);
                        }
                        LogUtils.e("getRecommand",info.getRetDetail());
                        JSONObject job = new JSONObject(info.getRetDetail());
                        String type = job.optString("Type");
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(getActivity());
                        }else {
                            JSONObject data = job.getJSONObject("Data");
                            JSONArray jsList = data.getJSONArray("List");
                            courseInfoList =
                                    JsonUitl.stringToList(jsList.toString(), CourseInfo.class);
                            if (courseInfoList !=null){
                                setHomeCourseAdapter(courseInfoList);
                            }
                        }

                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        if (swipeRefreshlayout.isRefreshing()) {
                            swipeRefreshlayout.setRefreshing(false);
                        }
                        LogUtils.e("getRecommand",info.getRetDetail());
                        Toast.makeText(getActivity(), info.getRetDetail(), Toast.LENGTH_SHORT).show();

                    }
                });


    }

    private void GetMessageUnreadCount() {
        String url = "https://learning.example/api/mobile/GetMessageUnreadCount?";
        final Map<String, String> header = new HashMap<>();
        header.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.Builder().build(this)
                .doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(header).build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        if (swipeRefreshlayout.isRefreshing()) {
                            swipeRefreshlayout.setRefreshing(false);
                        }
                        LogUtils.e("GetMessageUnreadCount", info.getRetDetail());
                        JSONObject job = new JSONObject(info.getRetDetail());
                        String type = job.optString("Type");
                        JSONObject obj = job.getJSONObject("Data");
                        String unreadCount = obj.optString("UnreadCount");
                        home_badgeview.setBadgeCount(unreadCount);

                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        if (swipeRefreshlayout.isRefreshing()) {
                            swipeRefreshlayout.setRefreshing(false);
                        }
                        LogUtils.e("GetMessageUnreadCount", info.getRetDetail());
                    }
                });


    }
    private  void toplayVideo(CourseInfo courseInfo){

        String type = courseInfo.getCourseType();
        if("Mp4".equals(type) || "JYAicc".equals(type)){
            Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("info",courseInfo);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        if("h5".equals(type)){
            Intent intent = new Intent(getActivity(),PlayH5Activity.class);
            if (courseInfo.getOnlineUrl().contains("http")) {

                intent.putExtra("url", courseInfo.getOnlineUrl());
            } else {
                intent.putExtra("url", "http://learning.example" + courseInfo.getOnlineUrl());

            }
            intent.putExtra("CourseId", courseInfo.getCourseId());
            startActivity(intent);
        }

    }

    AlertDialog privacyDialog;
    public void showUserPrivacyDlg() {
        privacyDialog = new AlertDialog.Builder(getActivity()).create();
        privacyDialog.setCanceledOnTouchOutside(false);
        privacyDialog.setCancelable(false);
        privacyDialog.show();
        Window window = privacyDialog.getWindow();
        window.setContentView(R.layout.dialog_user_privacy);
        Button btn_confim = (Button) window.findViewById(R.id.btn_confim);
        TextView content = (TextView) window.findViewById(R.id.dialog_content);
        setTextHighLightWithClick(content, "请你务必慎慎阅读、充分理解用户隐私政策协议各项条款,为了向你提供服务我们需要收集你的个人信息,你可阅读<<用户隐私政策协议>>了解详细信息,如你同意，可点击同意开始接受我们的服务","<<用户隐私政策协议>>", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserPrivacyActivity.class);
                startActivity(intent);
            }
        });
        btn_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("share", Context.MODE_PRIVATE).edit();
                editor.putBoolean("isFirstRun", false);
                editor.commit();
                privacyDialog.dismiss();
            }
        });
    }

    public static void setTextHighLightWithClick(TextView tv, String text, String keyWord, View.OnClickListener listener) {
        tv.setClickable(true);
        tv.setHighlightColor(Color.TRANSPARENT);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString s = new SpannableString(text);
        Pattern p = Pattern.compile(keyWord);
        Matcher m = p.matcher(s);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            // 每个匹配区域使用单独的点击span
            s.setSpan(new MyClickSpan(listener), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(s);
    }

}
