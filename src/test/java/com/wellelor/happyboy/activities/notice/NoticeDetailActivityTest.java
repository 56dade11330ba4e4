package com.wellelor.happyboy.activities.notice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wellelor.boyinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoticeDetailActivityTest {

    @Test
    public void theNoticeHtmlIsShownAsTextWithTheTitleFirstAndNoImages() {
        NoticeDetailActivity screen = Robolectric.buildActivity(NoticeDetailActivity.class).create().get();
        JsonObject post = new JsonObject();
        post.addProperty("title", "Notice");
        post.addProperty("body", "<p>Hello <img src=\"http://x/a.png\"/><a href=\"http://x/\">world</a></p>");
        screen.onSuccess(post, "0");
        String shown = ((TextView) screen.findViewById(R.id.tv_notice_cotnent)).getText().toString().trim();
        assertTrue(shown, shown.startsWith("Notice"));
        assertTrue(shown, shown.contains("Hello world"));
        assertFalse(shown, shown.contains("\uFFFC"));
    }
}
