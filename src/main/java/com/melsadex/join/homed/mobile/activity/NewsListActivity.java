/*
 * Shows a news section as tabs of NewsListFragment pages. The section comes from the "lable" int
 * extra; "name" is an optional title. loadTypeList fetches the section's type tree through
 * ApiClient, and statusLayout switches between loading, empty, error-with-retry and content. On
 * success showFragments makes one page per child of the first returned type, or a single page for
 * the type itself. With a single page the tab bar is hidden. initViews must run before readIntent,
 * because readIntent writes the title and triggers the load, which uses statusLayout.
 */
package com.melsadex.join.homed.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.melsadex.android.adapter.CommonFragmentStatePagerAdapter;
import cn.melsadex.widget.MultiStatusFrameLayout;

import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.fragment.NewsListFragment;
import com.melsadex.join.homed.mobile.log.Logger;
import com.melsadex.join.homed.mobile.search.SearchActivity_2;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.util.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class NewsListActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View tabWrap;
    /**
     * Section id from the intent. It stays -1 when the extra is missing, and a negative value
     * means no section to load.
     */
    private int label;
    private String name;
    private TextView backButton, titleText, moreButton, rightButton;
    /**
     * First entry of the fetched type list. It is set before showFragments runs.
     */
    private TypeListObject.TypeChildren typeTree;
    MultiStatusFrameLayout statusLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        initViews();
        readIntent();
        bindListeners();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        backButton = (TextView) findViewById(R.id.icon_back);
        titleText = (TextView) findViewById(R.id.title_text);
        moreButton = (TextView) findViewById(R.id.icon_more);
        rightButton = (TextView) findViewById(R.id.title_right);
        tabWrap = findViewById(R.id.tab_wrap);

        backButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        ViewStyler.applyIconFont(backButton);
        ViewStyler.applyIconFont(moreButton);
        ViewStyler.applyIconFont(rightButton);
        statusLayout = (MultiStatusFrameLayout) findViewById(R.id.multiStatusFrameLayout);
    }

    private void readIntent() {
        if (getIntent() != null) {
            // The extra key is spelled "lable", and the value must be an int; other types fall
            // back to -1.
            label = getIntent().getIntExtra("lable", -1);
            name = getIntent().getStringExtra("name");
        }
        if (!TextUtils.isEmpty(name)) {
            titleText.setText(name);
        }
        loadTypeList();
    }

    private void loadTypeList() {
        // A missing or negative label shows the empty state with the label in the message, for
        // example "暂无相关栏目:-1", and skips the request.
        if (label < 0) {
            statusLayout.showEmpty(R.drawable.image_no_data, "", "暂无相关栏目:" + label);
            return;
        }
        statusLayout.showLoading();
        ApiClient.getInstance().getTypeList(label + "", new ApiCallback<TypeListObject>(TypeListObject.class) {
            @Override
            public void onSuccess(TypeListObject typeListObject) {
                // A null or empty type list is treated like a missing section.
                if (typeListObject.getType_list() == null || typeListObject.getType_list().size() == 0) {
                    statusLayout.showEmpty(R.drawable.image_no_data, "", "暂无相关栏目:" + label);
                    return;
                }
                statusLayout.showContent();
                // Only the first type in the reply is used; any others are ignored.
                typeTree = typeListObject.getType_list().get(0);
                showFragments();
            }

            @Override
            public void onError(Throwable e, int code, String msg) {
                statusLayout.showError(R.drawable.image_service_exception, "", "获取数据异常", "点击重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry runs the whole load again, starting with the loading state.
                        loadTypeList();
                    }
                });
            }
        });
    }

    private void showFragments() {
        // loadTypeList already stops on negative labels, so this guard only skips -1.
        if (label != -1) {
            if (typeTree == null) {
                Logger.warn("can not find tree by label:" + label);
                return;
            }
            // For label 2938, a fixed title is used when the intent gave no name.
            if (label == 2938 && TextUtils.isEmpty(name)) {
                titleText.setText("阳光政务");
            }
            List<Fragment> fragments = new ArrayList<>();
            List<String> titles = new ArrayList<>();

            // A leaf type becomes one page; otherwise each child becomes a page, in reply order,
            // titled with the child's name.
            if (typeTree.getChildren() == null || typeTree.getChildren().size() == 0) {
                fragments.add(NewsListFragment.newInstance(typeTree.getId()));
                titles.add(typeTree.getName());
            } else {
                for (TypeListObject.TypeChildren child : typeTree.getChildren()) {
                    fragments.add(NewsListFragment.newInstance(child.getId()));
                    titles.add(child.getName());
                }
            }
            // The state pager adapter can destroy off-screen fragments and keep only their saved
            // state.
            viewPager.setAdapter(new CommonFragmentStatePagerAdapter(getSupportFragmentManager(), titles, fragments));
            tabLayout.setupWithViewPager(viewPager);

            // With one page the tab bar is hidden and the pager's top margin, which left room for
            // the tabs, is zeroed. The cast assumes the pager sits in a FrameLayout.
            if (fragments.size() == 1) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
                layoutParams.topMargin = 0;
                viewPager.requestLayout();
                tabWrap.setVisibility(View.GONE);
            }

        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.icon_back:
                    finish();
                    break;
                // Advances one page and does nothing on the last page. For example, with 3 pages
                // and page 2 current, nextIndex 3 is not below 3, so it returns.
                case R.id.icon_more: {
                    //右上角更多的点击，实际上是滑动列表
                    if (viewPager.getAdapter() == null) return;
                    if (viewPager.getAdapter().getCount() > 0) {
                        int nextIndex = viewPager.getCurrentItem() + 1;
                        if (nextIndex >= viewPager.getAdapter().getCount()) {
                            return;
                        } else {
                            viewPager.setCurrentItem(nextIndex);
                        }
                    }
                    break;
                }

                case R.id.title_right:
                    Intent intent = new Intent(NewsListActivity.this, SearchActivity_2.class);
                    // Unlike the int this activity reads, the search page gets its section id as
                    // the string "1766".
                    intent.putExtra("lable", "1766");
                    startActivity(intent);
                    break;

            }
        }
    };
}
