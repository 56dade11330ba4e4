/*
 * Shows a one-level menu whose entries come from a string array chosen by the integer "Type"
 * extra, and opens a target screen for the tapped row. onCreate picks the array and title for
 * types 11, 12, 13, 14 and 100 and binds them to a list. onItemClick then branches on the same
 * type and on the row position. Row positions are tied to the order of entries in each string
 * array, so reordering an array changes which screen a row opens. Targets learn what to show
 * through extras such as "intent_from", "class_type", "intent_type" and "source_flag".
 */
package com.wellelor.happyboy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.kepu.LiShiJinTianActivity;
import com.wellelor.happyboy.activities.laws.LawsLargeClassActivity;
import com.wellelor.happyboy.activities.medical.MedicalMainActivity;
import com.wellelor.happyboy.activities.sms.SmsLargeClassActivity;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;

public class OtherActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Entries for the list, loaded from the string array that matches type.
	 */
	private String[] items = null;
	private String title = "";
	/**
	 * Set once in onCreate from the "Type" extra and read again by onItemClick to pick the branch;
	 * -1 means no type was given.
	 */
	private int type = -1;
	private int selectedPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getIntExtra("Type", -1);
		}
		// With no intent or a negative "Type", onCreate returns before setting a title or layout,
		// so the screen stays empty.
		if (type < 0) {
			return;
		}

		switch (type) {
		case 11:
			items = getResources().getStringArray(R.array.shiyong);
			title = getResources().getString(R.string.practical_title);
			break;
		case 12:
			items = getResources().getStringArray(R.array.yixue);
			title = getResources().getString(R.string.medical_title);
			break;
		case 13:
			items = getResources().getStringArray(R.array.wenxue);
			title = getResources().getString(R.string.literature_title);
			break;
		case 14:
			items = getResources().getStringArray(R.array.kepu);
			title = getResources().getString(R.string.knowledge_title);
			break;
			// Type 100 loads the same array and title as type 11.
			case 100:
				items = getResources().getStringArray(R.array.shiyong);
				title = getResources().getString(R.string.practical_title);
				break;
		}

		// Each row uses the include_textview layout, and this activity receives the row clicks.
		setTitle(title);
		setContentView(R.layout.include_list);
		ListView mList = (ListView) findViewById(R.id.include_listview);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.include_textview, items);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(this);
	}

	/**
	 * Dispatches on type first and on position second, and a position with no case in its type's
	 * switch starts nothing. For example, type 14 at position 1 opens PublicActivity with
	 * "class_type" 8.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedPosition = position;
		if (type == 14) {
			switch (position) {

			// FatherActivity targets are chosen by the "intent_from" string, while PublicActivity
			// targets are chosen by the integer "class_type".
			case 0:
				Intent typeintent = new Intent(this, FatherActivity.class);
				typeintent.putExtra("intent_from", "GetZhouGongJieMengType");
				startActivity(typeintent);
				break;

			case 1:
				Intent zhongguo = new Intent(this, PublicActivity.class);
				zhongguo.putExtra("class_type", 8);
				startActivity(zhongguo);
				break;
			case 2:
				Intent qgjd = new Intent(this, FatherActivity.class);
				qgjd.putExtra("intent_from", "GetQuanGuoJingDianSheng");
				startActivity(qgjd);
				break;
			case 3:
				Intent lishi = new Intent(this,
                        LiShiJinTianActivity.class);
				startActivity(lishi);
				break;
			case 4:

				Intent jingdian = new Intent(this, PublicActivity.class);
				jingdian.putExtra("class_type", 10);
				startActivity(jingdian);
				break;
			case 5:
				Intent mingyan = new Intent(this, PublicActivity.class);
				mingyan.putExtra("class_type", 9);
				startActivity(mingyan);
				break;
			default:
				break;
			}
		} else if (type == 13) {
			switch (position) {
			case 0:
				Intent wenxue = new Intent(this, FatherActivity.class);
				wenxue.putExtra("intent_from", "GetZhongHuaRenWuGuShiType");
				startActivity(wenxue);
				break;
			case 1:
				Intent xiaohua = new Intent(this, FatherActivity.class);
				xiaohua.putExtra("intent_from", "GetWuWanXiaoHuaType");
				startActivity(xiaohua);
				break;

			case 2:
				Intent sanwen = new Intent(this, FatherActivity.class);
				sanwen.putExtra("intent_from", "GetSanWenJingXuanType");
				startActivity(sanwen);
				break;
			case 3:
				Intent zhonghua = new Intent(this, PublicActivity.class);
				zhonghua.putExtra("class_type", 7);
				startActivity(zhonghua);
				break;
			case 4:

				Intent zihui = new Intent(this, PublicActivity.class);
				zihui.putExtra("class_type", 6);
				startActivity(zihui);
				break;
			case 5:
				Intent chunqiu = new Intent(this, PublicActivity.class);
				chunqiu.putExtra("class_type", 5);
				startActivity(chunqiu);
				break;
			case 6:
				// Unlike the other FatherActivity rows, this one also passes "source_flag" 3 and
				// an empty "intent_id" alongside "intent_from".
				Intent mingyan = new Intent(this, FatherActivity.class);
				mingyan.putExtra("source_flag", 3);
				mingyan.putExtra("intent_id", "");
				mingyan.putExtra("intent_from", "MingYanDaQuan");
				startActivity(mingyan);
				break;
			case 7:
				Intent smallClass = new Intent(this, FatherActivity.class);
				smallClass.putExtra("intent_from", "GetDuanWenXueLargeClass ");
				startActivity(smallClass);
				break;

			case 8:
				Intent fanWenWang = new Intent(this, FatherActivity.class);
				fanWenWang.putExtra("intent_from", "GetFanWenWangLargeClass");
				startActivity(fanWenWang);
				break;
			}
		} else if (type == 12) {
			switch (position) {
			case 0:
			    // The medical main screen needs a signed-in user. When getUserInfo returns null or
			    // the stored user id is empty, the login screen opens instead. Because ||
			    // short-circuits, UserSettings.userInfo is read only after getUserInfo has
			    // returned a non-null value.
			    if(UserSettings.getUserInfo(getActivity())==null||TextUtils.isEmpty(UserSettings.userInfo.getUserId())) {
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    startActivity(intent);
                }else {
					Intent medicalMain = new Intent(this, MedicalMainActivity.class);
					startActivity(medicalMain);
				}

				break;
			case 1:
				Intent jianKangShiWanGe = new Intent(this, FatherActivity.class);
				jianKangShiWanGe.putExtra("intent_from",
						"GetJianKangShiWanGeWeiShenMeLargeClass");
				startActivity(jianKangShiWanGe);
				break;
			case 2:
				Intent jingluo = new Intent(this, MeridianTypeActivity.class);
				startActivity(jingluo);
				break;
			case 3:
				Intent zhongyi = new Intent(this, PublicActivity.class);
				zhongyi.putExtra("class_type", 3);
				startActivity(zhongyi);
				break;
			case 4:
				Intent zhenjiu = new Intent(this, PublicActivity.class);
				zhenjiu.putExtra("class_type", 4);
				startActivity(zhenjiu);
				break;
			case 5:
				Intent xinRenGe = new Intent(this, PublicActivity.class);
				xinRenGe.putExtra("class_type", 2);
				startActivity(xinRenGe);
				break;
			default:
				break;
			}
		} else if (type == 11) {
			switch (position) {
			case 0:
				Intent kepu = new Intent(this, PublicActivity.class);
				kepu.putExtra("class_type", 0);
				startActivity(kepu);
				break;
			case 1:
				// Three rows share PhoneAndIdCardAndZidianActivity and differ only in the
				// "intent_type" string: "xinhua_zidian", "phone" or "IDcard".
				Intent xinhua = new Intent(this,
						PhoneAndIdCardAndZidianActivity.class);
				xinhua.putExtra("intent_type", "xinhua_zidian");
				startActivity(xinhua);
				break;
			case 2:
				Intent rensheng = new Intent(this, PublicActivity.class);
				rensheng.putExtra("class_type", 1);
				startActivity(rensheng);
				break;
			case 3:
				Intent Sms = new Intent(this, SmsLargeClassActivity.class);
				startActivity(Sms);
				break;
			case 4:
				Intent phone = new Intent(this,
						PhoneAndIdCardAndZidianActivity.class);
				phone.putExtra("intent_type", "phone");
				startActivity(phone);
				break;
			case 5:
				Intent idCard = new Intent(this,
						PhoneAndIdCardAndZidianActivity.class);
				idCard.putExtra("intent_type", "IDcard");
				startActivity(idCard);
				break;
			case 6:
				// Position 6 is the last row handled for type 11; higher positions fall to the
				// default and start nothing.
				Intent law = new Intent(this, LawsLargeClassActivity.class);
				startActivity(law);
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onMenuItemSelected(int itemId) {

	}

}
