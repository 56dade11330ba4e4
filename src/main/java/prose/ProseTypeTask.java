package prose;

import android.content.Context;

import app.remote.SoapCallback;

import joke.task.JokeTypeTask;

/** 散文精选: the prose categories (with ids); the joke type loader on the prose methods. */
public class ProseTypeTask extends JokeTypeTask {

	public ProseTypeTask(Context context, SoapCallback callback) {
		super(context, callback, "GetSanWenJingXuanType", "SearchSanWenJingXuan");
	}
}
