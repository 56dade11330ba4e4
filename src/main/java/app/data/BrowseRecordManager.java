/*
 * Loads the news list from SharedPreferences once, when the singleton is built, and keeps it in
 * memory. clear and add change only that copy until save writes it back as a JSON array under
 * "list". getTitles and getUrls split each entry at "##". Visit records have no in-memory copy:
 * every call reads or writes the "records" key.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The news list last fetched ("title##uri" entries, saved in SP "browse_record") and the record
 * of news categories visited (tags "Id_Name", newest last, each once).
 */
public class BrowseRecordManager {
    private static BrowseRecordManager instance;
    private final SharedPreferences prefs;
    private final List<String> entries;

    private BrowseRecordManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("browse_record", Context.MODE_PRIVATE);
        entries = load("list");
    }

    public static synchronized BrowseRecordManager getInstance(Context context) {
        if (instance == null) {
            instance = new BrowseRecordManager(context);
        }
        return instance;
    }

    private List<String> load(String key) {
        List<String> list = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void clear() {
        entries.clear();
    }

    public void add(String entry) {
        entries.add(entry);
    }

    public void save() {
        prefs.edit().putString("list", new JSONArray(entries).toString()).apply();
    }

    public List<String> getSourceList() {
        return entries;
    }

    public List<String> getTitles() {
        return part(0);
    }

    public List<String> getUrls() {
        return part(1);
    }

    private List<String> part(int index) {
        List<String> list = new ArrayList<String>();
        for (String entry : entries) {
            String[] parts = entry.split("##", -1);
            // An entry without "##" gives "" for the url part. The -1 limit keeps trailing
            // empties, so "a##" splits to ["a", ""].
            list.add(parts.length > index ? parts[index] : "");
        }
        return list;
    }

    public void addRecord(String tag) {
        List<String> records = load("records");
        // Removing first moves a repeated tag to the end, so [A, B] plus A becomes [B, A].
        records.remove(tag);
        records.add(tag);
        prefs.edit().putString("records", new JSONArray(records).toString()).apply();
    }

    public List<String> getRecords() {
        return load("records");
    }
}
