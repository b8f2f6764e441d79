/*
 * Searches by keyword in whatever the calling screen lists. onCreate picks one adapter and layout
 * from the SRARCH_TYPE extra, and which adapter field is non-null then decides the URL, the
 * request body and the bean class in search(). A search starts from the button or the keyboard's
 * search action; a blank keyword only shows a toast. The request is a POST carrying the user's
 * sign in the ASPXAUTH header. The response's Data.List array is parsed into beans and handed to
 * the adapter, and a result with no items swaps the list for the no-data image.
 */
package com.sytanix.baoying.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.baoying.MyApplication;
import com.sytanix.baoying.R;
import com.sytanix.baoying.UrlConfigs;
import com.sytanix.baoying.adapter.BookItemAdapter;
import com.sytanix.baoying.adapter.CourseFragmentAdapter;
import com.sytanix.baoying.adapter.InfoItemAdapter;
import com.sytanix.baoying.bean.ArticleInfo;
import com.sytanix.baoying.bean.BookInfo;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.bean.User;
import com.sytanix.baoying.utils.DialogShowUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Searches by keyword what the calling screen lists (extra SRARCH_TYPE): "bookList" books,
 * "information" articles, anything else ("CourseFragment", "myCourse") courses, shown in that
 * screen's adapter.
 */
public class SearchActivity extends BaseActivity {
    private EditText searchEt;
    private RecyclerView searchRv;
    private ImageView noDataIv;
    /**
     * Only one of the three adapters is created in onCreate; the others stay null, and search()
     * branches on that.
     */
    private CourseFragmentAdapter courseAdapter;
    private BookItemAdapter bookAdapter;
    private InfoItemAdapter infoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        MyApplication.getInstance().addActivity(this);
        String type = getIntent().getStringExtra("SRARCH_TYPE");
        searchEt = (EditText) findViewById(R.id.searchEt);
        searchRv = (RecyclerView) findViewById(R.id.searchRv);
        noDataIv = (ImageView) findViewById(R.id.search_noDataIv);
        if ("bookList".equals(type)) {
            // Book covers are shown three to a row.
            searchRv.setLayoutManager(new GridLayoutManager(this, 3));
            bookAdapter = new BookItemAdapter(this);
            // A search loads a single page, so the load-more footer is switched off.
            bookAdapter.changeMoreStatus(BookItemAdapter.NO_LOAD_MORE);
            searchRv.setAdapter(bookAdapter);
        } else if ("information".equals(type)) {
            searchRv.setLayoutManager(new LinearLayoutManager(this));
            infoAdapter = new InfoItemAdapter(this);
            infoAdapter.changeMoreStatus(InfoItemAdapter.NO_LOAD_MORE);
            searchRv.setAdapter(infoAdapter);
        } else {
            searchRv.setLayoutManager(new LinearLayoutManager(this));
            courseAdapter = new CourseFragmentAdapter(this);
            // The course adapter keeps its default footer status.
            searchRv.setAdapter(courseAdapter);
        }
        findViewById(R.id.searchBackIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) search();
                // Consumes only the search action; other editor actions keep their default
                // handling.
                return actionId == EditorInfo.IME_ACTION_SEARCH;
            }
        });
    }

    private void search() {
        // Trimmed, so a keyword of only spaces counts as empty.
        String keyword = searchEt.getText().toString().trim();
        if (keyword.isEmpty()) {
            showToast("请输入搜索关键字");
            return;
        }
        HttpInfo.Builder request = HttpInfo.Builder();
        Map<String, String> heads = new HashMap<>();
        // The concatenation turns the sign into a String for the header map.
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        request.addHeads(heads);
        Map<String, String> params = new HashMap<>();
        if (bookAdapter != null) {
            Map<String, String> body = new HashMap<>();
            body.put("Keyword", keyword);
            body.put("bookTypeId", "-1");
            // Page 1 with 60 rows: a search shows at most the first 60 matches.
            body.put("Rows", "60");
            body.put("page", "1");
            // Books go out as a JSON body, while articles and courses go out as ordinary request
            // parameters.
            request.setUrl(UrlConfigs.GET_BOOK_LIST).addParamJson(new JSONObject(body).toString());
        } else if (infoAdapter != null) {
            params.put("Keyword", keyword);
            params.put("CategoryId", "-1");
            params.put("page", "1");
            params.put("Rows", "60");
            request.setUrl(UrlConfigs.GET_ARTICLE_LIST).addParams(params);
        } else {
            params.put("Keyword", keyword);
            params.put("ChannelId", "");
            params.put("Page", "1");
            params.put("Rows", "60");
            // The comma lists pair up by position: Sort descending, then CreateDate descending.
            params.put("Sort", "Sort,CreateDate");
            params.put("Order", "desc,desc");
            request.setUrl(UrlConfigs.GET_COURSEINFO_LIST).addParams(params);
        }
        OkHttpUtil.Builder().build(this).doPostAsync(request.build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                JSONObject json = new JSONObject(info.getRetDetail());
                // A Type of "401" shows the logged-out dialog and leaves the current list as it
                // is.
                if ("401".equals(json.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(SearchActivity.this);
                    return;
                }
                // The same Data.List path is read for all three kinds; only the bean class below
                // differs.
                String list = json.getJSONObject("Data").getJSONArray("List").toString();
                int size;
                if (bookAdapter != null) {
                    bookAdapter.AddHeaderItem(JsonUitl.stringToList(list, BookInfo.class));
                    // One row is subtracted for the load-more footer. Example: 5 books give an
                    // item count of 6 and a size of 5, while no books give a size of 0.
                    size = bookAdapter.getItemCount() - 1;
                } else if (infoAdapter != null) {
                    infoAdapter.AddHeaderItem(JsonUitl.stringToList(list, ArticleInfo.class));
                    size = infoAdapter.getItemCount() - 1;
                } else {
                    courseAdapter.AddHeaderItem(JsonUitl.stringToList(list, CourseInfo.class));
                    size = courseAdapter.getItemCount() - 1;
                }
                // A size of 0 hides the list and shows the no-data image; any other size does the
                // reverse.
                searchRv.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
                noDataIv.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(HttpInfo info) {
                // On failure, the request's result detail is shown as a toast.
                showToast(info.getRetDetail());
            }
        });
    }
}
