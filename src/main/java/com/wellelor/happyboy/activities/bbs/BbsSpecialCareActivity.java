/*
 * Hosts two pages in a ViewPager, users first and posts second, with two buttons that jump to each
 * page. It reuses the layout of the my-posts screen and relabels that screen's two buttons. The
 * order of the fragment list sets the page indices that the button handlers rely on.
 */
package com.wellelor.happyboy.activities.bbs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bbs.fragment.BbsCarePostFragment;
import com.wellelor.happyboy.activities.bbs.fragment.BbsCareUserFragment;
import com.wellelor.happyboy.activities.bbs.util.CommonFragmentPagerAdapter;
import com.wellelor.lib.activity.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 特别关心
 * 
 */
public class BbsSpecialCareActivity extends BaseFragmentActivity {
	private ViewPager viewPager;
	private CommonFragmentPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindBackButton();
		setTitle("特别关心");
		setContentView(R.layout.activity_bbs_my_post);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new BbsCareUserFragment());
		fragments.add(new BbsCarePostFragment());

		pagerAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// With only two pages, a limit of 2 keeps both fragments attached, so neither page is
		// destroyed while the other is shown.
		viewPager.setOffscreenPageLimit(2);

		Button myPostBut = (Button) findViewById(R.id.bt_my_post);
		myPostBut.setText("用户");
		myPostBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Index 0 is BbsCareUserFragment, the first fragment added above.
				viewPager.setCurrentItem(0);
			}
		});

		Button myReplyBut = (Button) findViewById(R.id.bt_my_repty);
		myReplyBut.setText("帖子");
		myReplyBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Index 1 is BbsCarePostFragment, the second fragment added.
				viewPager.setCurrentItem(1);
			}
		});
		
	}
}
