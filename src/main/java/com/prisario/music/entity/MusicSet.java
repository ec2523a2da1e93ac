/*
 * Holds one group of songs with its counts, art and path details, and decides which groups count
 * as the same. Grouped sets (artist, album, folder, genre) compare by id plus name, or id plus
 * path for folders. Hidden-folder sets compare by id plus path, and all others by id alone. Every
 * field travels through a Parcel in one fixed order, so a set can be handed between components
 * intact.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.AppContext;

/**
 * A group of songs: a playlist (id 1 favourites, >1 user playlists) or a built-in/grouped set
 * (negative ids: -1 songs, -2 recent play, -3 recent add, -4 artist, -5 album, -6 folder,
 * -8 genre, -9 queue, -11 most played, -14 hidden folders, -15 deleted, -16 directory).
 */
public class MusicSet implements Parcelable {

    private int id;
    /**
     * setName turns null into an empty string, so key() can call equals on the name without a null
     * check.
     */
    private String name = "";
    private int musicCount;
    private int albumCount;
    private String description;
    private long albumId;
    private String albumNetPath;
    private String path;
    private String artist;
    private int sort;
    private String state;

    public MusicSet(int id) {
        this.id = id;
    }

    public MusicSet(int id, String name, int musicCount) {
        this.id = id;
        setName(name);
        this.musicCount = musicCount;
    }

    /**
     * Builds the all-songs set (-1) with its count at 0. It reads the label from the application
     * held by AppContext, so that must already be set up.
     */
    public static MusicSet getAll() {
        return new MusicSet(-1, AppContext.getInstance().getApplication().getString(R.string.songs), 0);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumNetPath() {
        return albumNetPath;
    }

    public void setAlbumNetPath(String albumNetPath) {
        this.albumNetPath = albumNetPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Identity of a grouped set. A folder (-6) uses its path when one is set, so two folders that
     * share a name but not a path differ. Every other set, and a folder without a path, uses its
     * name.
     */
    private String key() {
        if (id == -6 && path != null) {
            return path;
        }
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MusicSet)) {
            return false;
        }
        MusicSet other = (MusicSet) o;
        if (id != other.id) {
            return false;
        }
        // Artist, album, folder and genre sets share one id per kind, so two of them are equal
        // only when their keys match. Example: two album sets (-5) both named "Blue" are equal;
        // one named "Red" is not.
        if (id == -4 || id == -5 || id == -6 || id == -8) {
            return key().equals(other.key());
        }
        if (id == -14) {
            // one hidden folder each (ActivityHiddenFolders); the bare set matches the menu entry
            return path == null ? other.path == null : path.equals(other.path);
        }
        // Playlists and built-in sets are identified by id alone, so name, counts and path are
        // ignored.
        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals so that equal sets share a hash: grouped sets mix the id with the key, a
        // hidden folder mixes it with its path, and every other set hashes to its id.
        if (id == -4 || id == -5 || id == -6 || id == -8) {
            return 31 * id + key().hashCode();
        }
        // A -14 set without a path hashes to plain -14, which agrees with equals treating two
        // pathless hidden-folder sets as equal.
        if (id == -14 && path != null) {
            return 31 * id + path.hashCode();
        }
        return id;
    }

    @Override
    public String toString() {
        return "MusicSet{id=" + id + ", name=" + name + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor below field for field; a new field goes at
        // the same position in both.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(musicCount);
        dest.writeInt(albumCount);
        dest.writeString(description);
        dest.writeLong(albumId);
        dest.writeString(albumNetPath);
        dest.writeString(path);
        dest.writeString(artist);
        dest.writeInt(sort);
        dest.writeString(state);
    }

    protected MusicSet(Parcel in) {
        id = in.readInt();
        name = in.readString();
        musicCount = in.readInt();
        albumCount = in.readInt();
        description = in.readString();
        albumId = in.readLong();
        albumNetPath = in.readString();
        path = in.readString();
        artist = in.readString();
        sort = in.readInt();
        state = in.readString();
    }

    public static final Creator<MusicSet> CREATOR = new Creator<MusicSet>() {
        @Override
        public MusicSet createFromParcel(Parcel in) {
            return new MusicSet(in);
        }

        @Override
        public MusicSet[] newArray(int size) {
            return new MusicSet[size];
        }
    };
}
