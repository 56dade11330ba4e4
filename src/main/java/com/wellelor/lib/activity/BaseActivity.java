/*
 * Base screen that installs a shared frame with a title area, a notice area and a content area,
 * and sends setContentView into that content area. onCreate inflates the frame, looks up its
 * containers, builds the ActionMenuHelper title bar and shows it through initLayout(). Title,
 * back-button and menu calls are forwarded to that helper, so they need onCreate to have run
 * first. Every created instance is recorded in the static activityStack and removed on destroy,
 * while pause and resume reporting come from UmengActivity.
 */
package com.wellelor.lib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellelor.lib.beans.MenuBean;

import res.LayoutIds;
import res.MenuIds;

import java.util.ArrayList;

import menu.ActionMenuHelper;

public class BaseActivity extends UmengActivity {

    protected LayoutInflater layoutInflater = null;
    private LinearLayout contentContainer;
    private LinearLayout titleContainer;
    private RelativeLayout rootLayout;
    private LinearLayout noticeContainer;
    private ActionMenuHelper titleBar;
    private View titleLine;
    private BaseActivity activity = null;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, so this runs before the
        // frame layout is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Calls the superclass directly because this class's own setContentView overrides add into
        // contentContainer, which is not found yet.
        super.setContentView(LayoutIds.baseActivity);
        // Must follow the frame layout so findViewById can resolve the container ids; initLayout
        // then relies on these fields.
        initViews();
        initLayout();
        // The list is static and created by the first instance, so every BaseActivity and subclass
        // in the process shares it.
        if (activityStack == null) {
            activityStack = new ArrayList<Activity>();
        }
        activityStack.add(this);
    }

    @Override
    protected void onDestroy() {
        if (activityStack != null) {
            // Removing on destroy keeps finished screens out of the shared list.
            activityStack.remove(this);
        }
        super.onDestroy();
    }

    /**
     * Public and mutable: BaseActivity adds and removes entries, and any code can read the list.
     */
    public static ArrayList<Activity> activityStack;

    public void setContentViewScorll(View view) {
        
    }
    
    /**
     * 设置主体内容
     */
    @Override
    public void setContentView(View view) {
        // Each call appends to the content area rather than replacing it, so calling twice stacks
        // two views.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        contentContainer.addView(view);
    }

    /**
     * 设置主体内容
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null root drops the layout's own root params; the View overload then
        // sets fill-parent params.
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

    /**
     * 标题及返回
     */
    public void setTitleWithBack(CharSequence title, boolean needBack) {
        titleBar.setTitle(title);
        // When needBack is false the current navigation listener is left as it is.
        if (needBack) {
            bindBackButton();
        }
    }

    /**
     * 标题及返回
     */
    public void setTitleResWithBack(int title, boolean needBack) {
        setTitleWithBack(getString(title), needBack);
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

    public void bindBackButton() {
        titleBar.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the normal back-press handling, so a subclass that overrides onBackPressed
                // also controls this button.
                onBackPressed();
            }
        });
    }

    public void setNavigationClickListener(View.OnClickListener listener) {
        titleBar.setNavigationClickListener(listener);
    }

    public void setMenuItems(MenuBean... menuItems) {
        titleBar.setMenuItems(menuItems);
    }

    public ActionMenuHelper getTitleBar() {
        return titleBar;
    }

    /**
     * Called from onCreate after the views exist; a subclass can override it to change or skip the
     * title bar.
     */
    public void initLayout() {
        showTitleBar();
    }

    public void hideTitleRightView() {
        // Only hides the right view; nothing in this class shows it again.
        View right = titleBar.getRightView();
        right.setVisibility(View.GONE);
    }

    public void setTitleBarCallback(ActionMenuHelper.MenuItemClickListener callback) {
        titleBar.setMenuItemClickListener(callback);
    }

    public android.content.Context getContext() {
        return this;
    }
}
