/*
 * Shows a static about page: the app name, version, date and contact lines are taken from string
 * resources, joined into one HTML string and rendered into a black EditText with white text. A
 * help button opens ReaderActivity with the help text.
 */
package com.wellelor.happyboy.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.wellelor.boyinfo.R;

public class BaoyiApp_About extends BaseActivity {

    private Button helpButton;
    EditText aboutContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不显示系统的Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request comes before super.onCreate, because BaseActivity inflates its base
        // frame there and window features must be requested before content is added.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baoyi_app_about);
        setTitle(R.string.about);
        // With the flag false, BaseActivity.showMenu shows the public menu list rather than the
        // reading menu.
        setSleepLocked(false);
        aboutContent = (EditText) findViewById(R.id.baoyiapp_about_content);
        helpButton = (Button) findViewById(R.id.help);
        aboutContent.setBackgroundColor(Color.BLACK);
        aboutContent.setTextColor(Color.WHITE);
        // Each line is wrapped in a big tag and followed by a line break, and Html.fromHtml below
        // turns the tags into styled text.
        String aboutHtml = "<big>" + getString(R.string.about) + "</big><br></br>"
                + "<big>" + getString(R.string.baoyiapp_name) + "</big><br></br>"
                + "<big>" + getString(R.string.baoyiapp_version, "4.456") + "</big><br></br>"
                + "<big>" + getString(R.string.baoyiapp_date, "2026年10月30日") + "</big><br></br>"
                + "<big>" + getString(R.string.baoyiapp_make) + "</big><br></br>"
                + "<big>" + getString(R.string.baoyiapp_alert) + "</big><br></br>"
                + "<big>" + getString(R.string.baoyiapp_phone) + "</big><br></br>"
                + "<big>" + getString(R.string.baoyiapp_weibo) + "</big><br></br>"
                + "<big>" + getString(R.string.baoyiapp_wechat) + "</big><br></br>"
                + "<big>" + getString(R.string.baoyiapp_website) + "</big><br></br>";

        aboutContent.setText(Html.fromHtml(aboutHtml));
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaoyiApp_About.this, ReaderActivity.class);
                // The help text is trimmed and sent with Type 1 for ReaderActivity to display.
                intent.putExtra("Msg", getResources().getString(R.string.str_help).trim());
                intent.putExtra("Type", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onMenuItemSelected(int postion) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
