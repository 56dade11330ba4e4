package dream;

import android.content.Context;
import android.content.Intent;

import app.remote.SoapCallback;
import app.soap.task.SearchGushiTask;

/** 周公解梦: the dreams matching the intent's Content extra. */
public class ZhouGongSearchPresenter extends SearchGushiTask {

	public ZhouGongSearchPresenter(Context context, SoapCallback callback, Intent intent) {
		super(context, callback, intent, "SearchZhouGongJieMeng");
	}
}
