package prose;

import android.content.Context;
import android.content.Intent;

import app.remote.SoapCallback;

import joke.task.JokeSearchTask;

/** 散文精选: one page of the titles matching the keyword. */
public class ProseSearchTask extends JokeSearchTask {

	public ProseSearchTask(Context context, SoapCallback callback, Intent intent) {
		super(context, callback, intent, "SearchSanWenJingXuan");
	}
}
