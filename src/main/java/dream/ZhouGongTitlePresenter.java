package dream;

import android.content.Context;
import android.content.Intent;

import app.remote.SoapCallback;
import app.soap.task.GushiTitleTask;

/** 周公解梦: the dreams of the category in the intent's Type extra. */
public class ZhouGongTitlePresenter extends GushiTitleTask {

	public ZhouGongTitlePresenter(Context context, SoapCallback callback, Intent intent) {
		super(context, callback, intent, "GetZhouGongJieMengTitle");
	}
}
