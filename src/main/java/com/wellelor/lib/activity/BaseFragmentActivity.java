/*
 * Same frame-layout base as BaseActivity, but for FragmentActivity screens. onCreate installs the
 * shared layout, resolves its containers, creates the ActionMenuHelper title bar and shows it
 * through initTitleBar(), and the setContentView and setTitle overrides route into that frame.
 * Unlike BaseActivity, it reports pause and resume to StatsAgent itself and keeps no shared
 * activity list.
 */
package com.wellelor.lib.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import res.LayoutIds;
import res.MenuIds;

import support.StatsAgent;

import menu.ActionMenuHelper;

public class BaseFragmentActivity extends FragmentActivity {

    protected LayoutInflater layoutInflater = null;
    private LinearLayout contentContainer;
    private LinearLayout titleContainer;
    private RelativeLayout rootLayout;
    private LinearLayout noticeContainer;
    private ActionMenuHelper titleBar;
    private View titleLine;
    private BaseFragmentActivity activity = null;

    private void initViews() {
        contentContainer = (LinearLayout) findViewById(MenuIds.contentLayout);
        titleContainer = (LinearLayout) findViewById(MenuIds.titleLayout);
        noticeContainer = (LinearLayout) findViewById(MenuIds.noticeLayout);
        titleLine = findViewById(MenuIds.titleLine);
        rootLayout = (RelativeLayout) findViewById(MenuIds.rootLayout);
        activity = this;
        layoutInflater = LayoutInflater.from(this);
        titleBar = new ActionMenuHelper(this);
    }

    public void showTitleBar() {
        noticeContainer.setVisibility(View.GONE);
        titleContainer.setVisibility(View.VISIBLE);
        titleLine.setVisibility(View.VISIBLE);
        // The title view is added only once; later calls just show the title area again.
        View titleView = titleBar.getView();
        if (titleView.getParent() == null) {
            titleContainer.addView(titleView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before any content is added, as the window requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The superclass call installs the frame; this class's own overrides would add into a
        // container that has not been found yet.
        super.setContentView(LayoutIds.baseActivity);
        // Must run after the frame is inflated and before initTitleBar, which reads these
        // containers.
        initViews();
        initTitleBar();
    }

    public void setContentViewScorll(View view) {
    }

    /**
     * 设置主体内容
     */
    @Override
    public void setContentView(View view) {
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        // Appends, so repeated calls stack views in the content area.
        contentContainer.addView(view);
    }

    /**
     * 设置主体内容
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflates with a null root; the View overload then supplies fill-parent params.
        setContentView(layoutInflater.inflate(layoutResID, null));
    }

    /**
     * 设置标题
     */
    @Override
    public void setTitle(CharSequence title) {
        titleBar.setTitle(title);
    }

    /**
     * 设置标题
     */
    @Override
    public void setTitle(int title) {
        setTitle(getString(title));
    }

    public void bindBackButton() {
        titleBar.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the standard back handling, including any onBackPressed override.
                onBackPressed();
            }
        });
    }

    public BaseFragmentActivity getActivity() {
        return this;
    }

    /**
     * Hook called from onCreate; overriding it changes or skips the title bar.
     */
    public void initTitleBar() {
        showTitleBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reported after the superclass callback, the same order as in UmengActivity.
        StatsAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsAgent.onResume(this);
    }
}
