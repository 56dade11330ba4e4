package dream;

import android.content.Context;

import app.remote.SoapCallback;
import app.soap.task.GushiTypeTask;

/** 周公解梦: the dream categories; the story type loader on the dream methods. */
public class ZhouGongTypePresenter extends GushiTypeTask {

	public ZhouGongTypePresenter(Context context, SoapCallback callback) {
		super(context, callback, "GetZhouGongJieMengType", "SearchZhouGongJieMeng");
	}
}
