/*
 * Shows the user's own posts and replies as two swipeable pages of one ViewPager. The order in
 * which the fragments are added fixes the page indexes that the two buttons jump to: 0 for posts
 * and 1 for replies.
 */
package com.wellelor.happyboy.activities.bbs;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bbs.fragment.BbsMyPostFragment;
import com.wellelor.happyboy.activities.bbs.fragment.BbsMyReplyFragment;
import com.wellelor.happyboy.activities.bbs.util.CommonFragmentPagerAdapter;
import com.wellelor.lib.activity.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的帖子
 * 由我的发帖、我的回复两个Fragment组成
 */
public class BbsMyPostActivity extends BaseFragmentActivity {
    private ViewPager viewPager;
    private CommonFragmentPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindBackButton();
        setTitle("我的帖子");

        setContentView(R.layout.activity_bbs_my_post);

        viewPager = (ViewPager)findViewById(R.id.viewpager);

        // Index 0 in this list is the posts page and index 1 the replies page; the button handlers
        // below rely on that order.
        List<Fragment> fragments = new ArrayList<>();
        BbsMyPostFragment myPostFragment = new BbsMyPostFragment();
        fragments.add(myPostFragment);

        BbsMyReplyFragment replyFragment = new BbsMyReplyFragment();
        fragments.add(replyFragment);

        pagerAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // With only two pages, a limit of 2 keeps the page not shown within range, so neither is
        // torn down when switching.
        viewPager.setOffscreenPageLimit(2);

        findViewById(R.id.bt_my_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        findViewById(R.id.bt_my_repty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
    }
}
