/*
 * Searches the paragraphs of the book loaded in LocalBookReadActivity for a keyword from the
 * intent and lists the matches. onCreate reads the extras, shows a loading dialog and starts
 * SearchTask. doInBackground fills results off the main thread, then onPostExecute dismisses the
 * dialog and attaches an adapter that reads the same results list. Tapping a match sets the chosen
 * paragraph or page index as the result and finishes.
 */
package com.wellelor.happyboy.activities.bookstore.localbook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.LoadingDialog;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.localbook.model.ParagraphBean;
import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtReaderContext;
import com.wellelor.lib.activity.BaseActivity;

import java.util.ArrayList;

public class LocalBookSearchActivity extends BaseActivity {
    private String keyword;
    private ListView resultList;
    private TxtReaderContext readerContext;
    private SearchResultAdapter adapter;
    private LoadingDialog loadingDialog;
    private SearchTask searchTask;
    /**
     * Paragraph index where the scan begins, taken from the "pos" extra with a default of 0.
     * Paragraphs before it are never matched.
     */
    private int startPosition;
    /**
     * Chooses whether the returned "position" is the match's paragraph index (true, the default)
     * or its page index.
     */
    private boolean searchByProgress;
    /**
     * Written only by the background task and read by the adapter. The adapter is created in
     * onPostExecute, so reads begin after the writes finish.
     */
    private ArrayList<ParagraphBean> results = new ArrayList<ParagraphBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindBackButton();
        setTitle("搜索结果");
        setContentView(R.layout.activity_local_book_search);
        // Taken from the reader's static field. If it is null, the task returns false and the list
        // stays empty.
        readerContext = LocalBookReadActivity.readerContext;
        resultList = (ListView) findViewById(R.id.lv_local_book_search);
        keyword = getIntent().getStringExtra("search");
        startPosition = getIntent().getIntExtra("pos", 0);
        searchByProgress = getIntent().getBooleanExtra("jingdu", true);
        // With a missing or empty keyword no search runs and no adapter is set, so the list stays
        // blank.
        if (!TextUtils.isEmpty(keyword)) {
            loadingDialog = new LoadingDialog(this, "正在搜索，请稍等");
            loadingDialog.show();
            searchTask = new SearchTask();
            searchTask.execute(keyword);
        }
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                if (searchByProgress) {
                    intent.putExtra("position", results.get(position).paragraphIndex);
                } else {
                    intent.putExtra("position", results.get(position).pageIndex);
                }
                intent.putExtra("key", keyword);
                // The caller reads "position" and "key" from this result under
                // SEARCH_REQUEST_CODE.
                setResult(LocalBookReadActivity.SEARCH_REQUEST_CODE, intent);
                finish();
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private class SearchTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... keywords) {

            if (readerContext != null) {
                int paragraphNum = readerContext.getParagraphData().getParagraphNum();
                for (int i = startPosition; i < paragraphNum; i++) {
                    ParagraphBean paragraph = readerContext.getParagraphData().getParagraph(i);
                    // String.contains gives a case-sensitive substring match. Each paragraph is
                    // added at most once, however often the keyword appears in it.
                    if (paragraph.content.contains(keywords[0])) {
                        results.add(paragraph);
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The task's boolean result is not checked. An adapter is attached even when no
            // context was available, which shows an empty list.
            loadingDialog.dismissIfShowing();
            adapter = new SearchResultAdapter(getActivity());
            resultList.setAdapter(adapter);
        }
    }

    public class SearchResultAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public SearchResultAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ItemHolder holder;
            if (convertView == null) {
                holder = new ItemHolder();
                view = inflater.inflate(R.layout.item_paragraph, null);
                holder.contentView = (TextView)
                        view.findViewById(R.id.tv_paragraph_content);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ItemHolder) view.getTag();
            }
            // Shows the paragraph text with a one-based number, so paragraphIndex 0 is displayed
            // as 1.
            holder.contentView.setText(getString(R.string.local_book_search_content, results.get(position).content, results.get(position).paragraphIndex + 1));
            return view;
        }

        class ItemHolder {
            public TextView contentView;
        }

        @Override
        public ParagraphBean getItem(int position) {
            return results.get(position);
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the dialog and list
        // are not touched after the activity is destroyed.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
    }
}
