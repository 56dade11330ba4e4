package com.wellelor.happyboy.activities.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.wellelor.happyboy.beans.NewsTypeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.NewsTypeData;

/** D1-23: a tapped news type opens NewsListActivity with the extras that screen reads. */
@RunWith(RobolectricTestRunner.class)
public class NewsTypeActivityTest {

    @Test
    public void tappedTypeOpensTheNewsListWithItsTypeAndSource() {
        NewsTypeActivity activity = Robolectric.buildActivity(NewsTypeActivity.class,
                new Intent().putExtra("news_source", "新华网")).setup().get();
        NewsTypeData types = NewsTypeData.getInstance(activity);
        types.clear();
        types.add("体育");
        activity.handleItemClick(null, null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("体育", ((NewsTypeBean) next.getSerializableExtra("data")).Name);
        assertEquals("新华网", next.getStringExtra("source"));
    }
}
