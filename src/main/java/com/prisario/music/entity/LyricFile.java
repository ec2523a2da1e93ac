/*
 * Describes a lyric file by its path. The name, size and modification time are captured once when
 * it is built from a path. It passes between components as a Parcelable that writes and reads the
 * four fields in the same order.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import app.media.MediaItem;

/**
 * A lyric file on the device.
 */
public class LyricFile implements Parcelable, MediaItem {

    private String name;
    private String path;
    private long size;
    private long date;

    public LyricFile() {
    }

    public LyricFile(String path) {
        this.path = path;
        // These values are a snapshot, so later changes on disk are not reflected. A missing file
        // gives size 0 and date 0.
        this.name = new File(path).getName();
        File file = new File(path);
        this.size = file.length();
        this.date = file.lastModified();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getParent() {
        // Derived from path on every call. A path with no parent directory yields null, and the
        // null path left by the no-argument constructor throws.
        return new File(path).getParent();
    }

    public long getSize() {
        return size;
    }

    public long getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeLong(date);
    }

    protected LyricFile(Parcel in) {
        name = in.readString();
        path = in.readString();
        size = in.readLong();
        date = in.readLong();
    }

    public static final Creator<LyricFile> CREATOR = new Creator<LyricFile>() {
        @Override
        public LyricFile createFromParcel(Parcel in) {
            return new LyricFile(in);
        }

        @Override
        public LyricFile[] newArray(int size) {
            return new LyricFile[size];
        }
    };
}
