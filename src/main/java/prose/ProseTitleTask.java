package prose;

import android.content.Context;
import android.content.Intent;

import app.remote.SoapCallback;

import joke.task.JokeTitleTask;

/** 散文精选: one page of the titles of the category id held in keyword. */
public class ProseTitleTask extends JokeTitleTask {

	public ProseTitleTask(Context context, SoapCallback callback, Intent intent) {
		super(context, callback, intent, "GetSanWenJingXuanTitle");
	}
}
