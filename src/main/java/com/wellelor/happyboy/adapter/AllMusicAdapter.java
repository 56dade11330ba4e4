/*
 * Binds rows of a MediaStore audio cursor to list rows that show a name, an artist and a formatted
 * duration. cacheColumnIndices must run on the cursor before getView, because the column fields
 * default to 0 and getView reads them directly. getView lets SimpleCursorAdapter create or reuse
 * the row and position mCursor. It then fills three text views through a holder stored in the
 * view's tag.
 */
package com.wellelor.happyboy.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.wellelor.boyinfo.R;

import app.util.PlaybackController;

import java.lang.ref.WeakReference;

public class AllMusicAdapter extends SimpleCursorAdapter {
    /**
     * Column positions set by cacheColumnIndices; each stays 0 until that call runs on an open
     * cursor.
     */
    private int titleColumn;
    private int dataColumn;
    private int durationColumn;
    private int artistColumn;
    private int displayNameColumn;
    private int idColumn;

    private WeakReference<AllMusicViewHolder> holderRef;

    public AllMusicAdapter(Context context, int layout, Cursor c,
                           String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when a listed audio column is missing
     * from the cursor's projection. On a closed cursor the earlier indices are kept unchanged.
     */
    public void cacheColumnIndices(Cursor cursor) {
        //这里判断游标不关闭再使用语句
        if (!cursor.isClosed()) {
            titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
            idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // CursorAdapter.getView moves mCursor to position first, so the reads below come from this
        // row.
        View view = super.getView(position, convertView, parent);
        AllMusicViewHolder holder;
        if (null != view) {
            holder = new AllMusicViewHolder(view);
            // The local variable still holds the holder strongly, so get() on the next line
            // returns it, not null.
            holderRef = new WeakReference(holder);
            view.setTag(holderRef.get());
        } else {
            holder = (AllMusicViewHolder) convertView.getTag();
        }
        String title = mCursor.getString(titleColumn);
        int id = mCursor.getInt(idColumn);
        String displayName = mCursor.getString(displayNameColumn);
        // TextUtils.isEmpty is true for null and for "", so either case falls back to the title.
        if (TextUtils.isEmpty(displayName)) {
            holder.titleView.setText(title);
        } else {
            holder.titleView.setText(displayName);
        }
        String singer = mCursor.getString(artistColumn);
        // MediaStore stores UNKNOWN_STRING for an unknown artist; it is swapped for the app's own
        // string resource.
        if (MediaStore.UNKNOWN_STRING.equals(singer)) {
            singer = mContext.getResources().getString(R.string.unknown_string);
        }
        holder.singerView.setText(singer);
        // The raw duration column is read as a string and formatted by the shared
        // PlaybackController instance.
        String formatTime = PlaybackController.getInstance().formatTime(mCursor.getString(durationColumn));
        holder.timeView.setText(formatTime);
        return view;
    }

    class AllMusicViewHolder {
        public TextView titleView;
        public TextView singerView;
        public TextView timeView;

        /**
         * Looks up the three text views once per row view by their ids.
         */
        public AllMusicViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.all_music_title);
            singerView = (TextView) view.findViewById(R.id.all_music_singer);
            timeView = (TextView) view.findViewById(R.id.all_music_time);
        }
    }
}
