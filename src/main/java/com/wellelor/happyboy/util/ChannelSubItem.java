/*
 * A channel entry holding a title, link, category and source, plus visibility, selection, lock and
 * loaded flags, which can be passed between components as a Parcelable. Only title, link and
 * source are written to and read from a Parcel, in that order, so the other fields come back as
 * defaults (false or null) after a round trip.
 */
package com.wellelor.happyboy.util;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelSubItem implements Parcelable {
    private boolean visible;
    private boolean selected;
    public boolean locked;
    public boolean loaded;
    public String title;
    public String link;
    public String category;
    public String source;

    public ChannelSubItem() {

    }

    public String getLink() {
        return link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the raw title, the same value as getTitle.
     */
    public String getDisplayTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * 从Parcel中读取数据
     */
    public ChannelSubItem(Parcel in) {
        // The read order must match writeToParcel exactly (title, link, source); reordering one
        // side without the other swaps the fields.
        title = in.readString();
        link = in.readString();
        source = in.readString();
    }

    /**
     * 实现内容接口CREATOR，该接口是一个模板，每一个实现Parcelable类的必须有这个模板
     */
    public static final Parcelable.Creator<ChannelSubItem> CREATOR = new Creator<ChannelSubItem>() {
        @Override
        public ChannelSubItem[] newArray(int size) {
            return new ChannelSubItem[size];
        }

        @Override
        public ChannelSubItem createFromParcel(Parcel in) {
            return new ChannelSubItem(in);
        }
    };

    /**
     * 将数据写入外部提供的Parcel中
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order mirrors the Parcel constructor; any field added here must be read there
        // at the same position.
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(source);
    }

    @Override
    public String toString() {
        return "ChannelSubItem [mTitle=" + title + ", mLink=" + link + ", source=" + source + "]";
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

}
