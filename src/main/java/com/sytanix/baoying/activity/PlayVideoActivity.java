/*
 * Plays one course's nodes. GetCourseDetail answers in onCourseDetail, which builds the node rows
 * and starts a node through play. JYAicc nodes load in the WebView and all others in the
 * VideoView, each from the local file when it exists, otherwise from the node's download url. A
 * Handler runs reporter every 30 seconds while a node plays, sending progress through report. When
 * a node completes, through the player or through counted seconds for JYAicc, the full node is
 * reported and the next one starts. Comments load ten a page below a header that holds the node
 * list, comment box and rating.
 */
package com.sytanix.baoying.activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.jylib.base.BaseActivity;
import com.sytanix.baoying.AppConstants;
import com.sytanix.baoying.ChnnelCallBack;
import com.sytanix.baoying.R;
import com.sytanix.baoying.adapter.PlayVideoCommentAdapter;
import com.sytanix.baoying.bean.CourseCommentBean;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.db.DownCourseIndoDao;
import com.sytanix.baoying.db.DownFileDao;
import com.sytanix.baoying.downmanager.DownFileInfo;
import com.sytanix.baoying.downmanager.DownManager;
import com.sytanix.baoying.present.PlayVideoPresenter;
import com.sytanix.baoying.utils.Filehelper;
import com.sytanix.baoying.widget.MyRatingBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Plays a course (extra "info", optional "NODEPOSITION"): its nodes, Mp4 in a VideoView (the
 * downloaded file when there is one) and JYAicc in a WebView, reports the study progress while a
 * node plays, lists and adds comments, and downloads nodes.
 */
public class PlayVideoActivity extends BaseActivity implements ChnnelCallBack.CourseDetailCallBack,
        ChnnelCallBack.VideoCompelteInterface, PlayVideoPresenter.CommentCallBack {
    /**
     * Interval in milliseconds: 30,000 ms, so each reporter run adds 30 to nodeSeconds.
     */
    private static final int REPORT_PERIOD = 30 * 1000;

    private CourseInfo courseInfo;
    private PlayVideoPresenter presenter;
    private final List<DownFileInfo> nodes = new ArrayList<>();
    private final List<CourseCommentBean> comments = new ArrayList<>();
    private PlayVideoCommentAdapter commentAdapter;
    private VideoView videoView;
    private WebView webView;
    private TextView titleTv;
    private LinearLayout nodesLayout;
    private EditText commentEdit;
    private MyRatingBar ratingBar;
    /**
     * Index in nodes of the playing node, -1 before the first play; report and onResume check that
     * it is in range.
     */
    private int current = -1;
    /**
     * Seconds counted by reporter since the current node started; JYAicc progress is measured by
     * this, not by a player position.
     */
    private int nodeSeconds;
    /**
     * Last comment page received; scrolling asks for the next one.
     */
    private int commentPage = 1;
    private boolean loadingComments;
    private final DownFileDao downFileDao = new DownFileDao();
    private final DownCourseIndoDao downCourseIndoDao = new DownCourseIndoDao();
    private final Handler handler = new Handler();
    private final Runnable reporter = new Runnable() {
        @Override
        public void run() {
            nodeSeconds += REPORT_PERIOD / 1000;
            DownFileInfo node = nodes.get(current);
            // For JYAicc the node is treated as complete once the counted seconds reach its
            // duration. For example, on a 95-second node the runs count 30, 60 and 90, then 120 ≥
            // 95 completes it on the fourth run.
            if (isJYAicc() && nodeSeconds >= node.getDuration()) {
                VideoCompelteListener();
            } else {
                // Otherwise the progress is sent and the next run is scheduled; the chain ends
                // only through removeCallbacks or completion.
                report(false);
                handler.postDelayed(this, REPORT_PERIOD);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        courseInfo = (CourseInfo) getIntent().getSerializableExtra("info");
        titleTv = (TextView) findViewById(R.id.play_title);
        videoView = (VideoView) findViewById(R.id.play_video);
        webView = (WebView) findViewById(R.id.play_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                VideoCompelteListener();
            }
        });
        findViewById(R.id.play_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Inflated without a parent because the adapter places it as its header row.
        View header = LayoutInflater.from(this).inflate(R.layout.layout_play_header, null);
        nodesLayout = (LinearLayout) header.findViewById(R.id.play_nodes);
        commentEdit = (EditText) header.findViewById(R.id.play_comment_edit);
        ratingBar = (MyRatingBar) header.findViewById(R.id.play_rating);
        ratingBar.setClickable(true);
        header.findViewById(R.id.play_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = commentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入评论内容");
                    return;
                }
                presenter.AddCourseComment(courseInfo.getCourseId(), content, ratingBar.getStar(), PlayVideoActivity.this);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.play_recycler);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        commentAdapter = new PlayVideoCommentAdapter(this, comments);
        commentAdapter.setHeaderView(header);
        recyclerView.setAdapter(commentAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Loads the next page when scrolling settles on the last item, no load is out and
                // every page so far was full. For example, after page 2 there must be at least 20
                // comments.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !loadingComments && comments.size() >= commentPage * 10
                        && manager.findLastVisibleItemPosition() + 1 == commentAdapter.getItemCount()) {
                    commentAdapter.changeMoreStatus(PlayVideoCommentAdapter.LOADING_MORE);
                    loadComments(commentPage + 1);
                }
            }
        });

        presenter = new PlayVideoPresenter(this, this);
        // Details and the first comment page are requested together; the node list waits for
        // onCourseDetail.
        presenter.GetCourseDetail(courseInfo.getCourseId());
        loadComments(1);
    }

    @Override
    public void onCourseDetail(CourseInfo info) {
        // The downloaded rows are read even when details arrive, because NODEPOSITION indexes this
        // list.
        List<DownFileInfo> downloaded = downFileDao.findByCourse(courseInfo.getCourseId());
        nodes.clear();
        if (info != null) {
            // With a null info the intent's courseInfo stays in use for the title and the course
            // type.
            courseInfo = info;
            nodes.addAll(presenter.getNodes());
        } else {
            nodes.addAll(downloaded);   // offline: the downloaded nodes
        }
        titleTv.setText(courseInfo.getCourseName());
        nodesLayout.removeAllViews();
        for (int i = 0; i < nodes.size(); i++) {
            final int position = i;
            View row = LayoutInflater.from(this).inflate(R.layout.item_play_node, nodesLayout, false);
            ((TextView) row.findViewById(R.id.play_node_name)).setText(nodes.get(i).getNodeName());
            row.findViewById(R.id.play_node_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Progress of the node being left is sent before switching, since play resets
                    // nodeSeconds.
                    report(false);
                    play(position);
                }
            });
            row.findViewById(R.id.play_node_down).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download(nodes.get(position));
                }
            });
            nodesLayout.addView(row);
        }
        // The downloads list sends NODEPOSITION, the row of its own list: the course's downloaded nodes.
        int start = 0;
        int position = getIntent().getIntExtra("NODEPOSITION", -1);
        // The id of that downloaded node is looked up in the full list. For example, downloaded
        // [n3, n7] with NODEPOSITION 1 starts at whichever index holds n7. An out-of-range
        // position or an id not found leaves start at 0.
        for (int i = 0; i < nodes.size() && position >= 0 && position < downloaded.size(); i++) {
            if (nodes.get(i).getNodeId().equals(downloaded.get(position).getNodeId())) {
                start = i;
            }
        }
        // With no nodes nothing plays and reporter is not scheduled, so current stays -1.
        if (!nodes.isEmpty()) {
            play(start);
        }
    }

    private void play(int position) {
        current = position;
        nodeSeconds = 0;
        // Highlights the chosen row and greys the rest; the rows were added in the same order as
        // nodes.
        for (int i = 0; i < nodesLayout.getChildCount(); i++) {
            ((TextView) nodesLayout.getChildAt(i).findViewById(R.id.play_node_name))
                    .setTextColor(i == position ? Color.parseColor("#0276bc") : Color.GRAY);
        }
        DownFileInfo node = nodes.get(position);
        String local = node.getFilePath();
        // A node whose file exists plays from its file URI; otherwise it streams from
        // getDownloadUrl.
        String source = Filehelper.getInstance().fileIsExists(local) ? Uri.fromFile(new File(local)).toString() : node.getDownloadUrl();
        if (isJYAicc()) {
            // Stopping the video keeps it from playing behind the web page when a JYAicc node
            // follows a video.
            videoView.stopPlayback();
            videoView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(source);
        } else {
            webView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(Uri.parse(source));
            videoView.start();
        }
        // Removing first keeps a single reporter chain, since play is called from clicks, from
        // completion and from onCourseDetail.
        handler.removeCallbacks(reporter);
        handler.postDelayed(reporter, REPORT_PERIOD);
    }

    private boolean isJYAicc() {
        return AppConstants.COURSETYPE_JYAICC.equals(courseInfo.getCourseType());
    }

    /** Sends where the user is in the current node; ended means the whole node was seen. */
    private void report(boolean ended) {
        // Nothing to report before the first play or when current is outside the list.
        if (current < 0 || current >= nodes.size()) {
            return;
        }
        DownFileInfo node = nodes.get(current);
        if (isJYAicc()) {
            // JYAicc progress is the counted seconds capped at the duration, or the whole duration
            // once ended. For example, nodeSeconds 120 on a 95-second node sends 95.
            int seconds = ended ? node.getDuration() : Math.min(nodeSeconds, node.getDuration());
            presenter.SyncUserStudyData(courseInfo.getCourseId(), node.getNodeId(), "{\"Seconds\":" + seconds + "}");
        } else {
            // For video, the position is offset by the node's start and formatted as hhmmss. For
            // example, start 3600 and 75 seconds played give 3675, sent as "010115".
            int seconds = node.getStart() + (ended ? node.getDuration() : videoView.getCurrentPosition() / 1000);
            presenter.UploadTimeNode(courseInfo.getCourseId(),
                    String.format(Locale.US, "%02d%02d%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        }
    }

    @Override
    public void VideoCompelteListener() {
        // The full node is reported before reporter stops and the next node starts; after the last
        // node playback simply ends.
        report(true);
        handler.removeCallbacks(reporter);
        if (current + 1 < nodes.size()) {
            play(current + 1);
        }
    }

    private void download(DownFileInfo node) {
        // A row already saved under the node's key means it is in the download list, so it is not
        // added twice.
        if (downFileDao.find(node.getKey()) != null) {
            showToast("已在下载列表中");
            return;
        }
        // The course is saved so the downloads screen can list it; DownManager then takes the
        // node.
        downCourseIndoDao.save(courseInfo);
        DownManager.getInstance().download(node);
        showToast("已加入下载: " + node.getNodeName());
    }

    private void loadComments(int page) {
        loadingComments = true;
        presenter.getCourseCommentList(courseInfo.getCourseId(), page, this);
    }

    @Override
    public void responseCommentList(List<CourseCommentBean> list, int page) {
        // Page 1 replaces the list and later pages append. A page shorter than 10 ends paging; for
        // example, 4 comments on page 3 set NO_LOAD_MORE.
        loadingComments = false;
        commentPage = page;
        if (page == 1) {
            commentAdapter.AddHeaderItem(list);
        } else {
            commentAdapter.AddFooterItem(list);
        }
        commentAdapter.changeMoreStatus(list.size() < 10 ? PlayVideoCommentAdapter.NO_LOAD_MORE : PlayVideoCommentAdapter.PULLUP_LOAD_MORE);
    }

    @Override
    public void responseAddComment(boolean added, String message) {
        showToast(message);
        // After a successful comment the box and rating reset and page 1 reloads, bringing in the
        // new comment.
        if (added) {
            commentEdit.setText("");
            ratingBar.setStar(0);
            loadComments(1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The chain stops while hidden and the current position is reported once.
        handler.removeCallbacks(reporter);
        report(false);
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the chain only for a node already chosen; nodeSeconds keeps counting from its
        // last value.
        if (current >= 0 && current < nodes.size()) {
            handler.postDelayed(reporter, REPORT_PERIOD);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any queued reporter run is dropped so it cannot fire after the screen is gone.
        handler.removeCallbacks(reporter);
        videoView.stopPlayback();
    }
}
