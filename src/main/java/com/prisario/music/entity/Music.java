/*
 * Carries one song's data: metadata, file location, favorite and set membership, lyric settings,
 * deletion state and play statistics. String fields start empty, and the setters turn null into an
 * empty string, so isValid and hasArtist can check lengths without null tests. Identity is the
 * pair of id and path, used the same way by equals and hashCode. Instances pass between components
 * as a Parcelable whose constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import app.media.MediaItem;

/**
 * One song of the library: MediaStore.Audio columns plus the app's own columns.
 */
public class Music implements Parcelable, MediaItem {

    /**
     * -1 marks an object with no library row, and isValid rejects it.
     */
    private int id = -1;
    private String title = "";
    private String artist = "";
    private String album = "";
    private long albumId;
    private String genre = "";
    private int year;
    private int track;
    private String path = "";
    private long size;
    private int duration;
    private long dateAdded;
    private long dateModified;
    private boolean favorite;
    private int setId;
    private String lyricPath;
    private int lyricOffset;
    /**
     * Starts at 1, the normal state, so a new object is not treated as deleted.
     */
    private int deleteState = 1;
    private long deleteTime;
    private int playCount;
    private long lastPlayed;

    public Music() {
    }

    public static Music createEmpty() {
        // The result fails isValid because its id is -1 and its path is empty.
        return new Music();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist == null ? "" : artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album == null ? "" : album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre == null ? "" : genre;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    public String getDisplayName() {
        // The file-name part of the path: /music/a.mp3 gives a.mp3.
        return new File(path).getName();
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getSetId() {
        return setId;
    }

    public void setSetId(int setId) {
        this.setId = setId;
        // Set 1 also marks the song as favorite. Any other set leaves the flag unchanged, so this
        // method never clears it.
        if (setId == 1) {
            favorite = true;
        }
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public int getLyricOffset() {
        return lyricOffset;
    }

    public void setLyricOffset(int lyricOffset) {
        this.lyricOffset = lyricOffset;
    }

    /**
     * 0 in the recycle bin, 1 normal, 2 source file deleted.
     */
    public int getState() {
        return deleteState;
    }

    public void setDeleteState(int deleteState) {
        this.deleteState = deleteState;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public long getLastPlayed() {
        return lastPlayed;
    }

    public void setLastPlayed(long lastPlayed) {
        this.lastPlayed = lastPlayed;
    }

    public boolean isValid() {
        // Valid only with both a real id and a non-empty path.
        return id != -1 && path.length() > 0;
    }

    public boolean canSeek() {
        // Seeking also needs a positive duration, so a valid song with duration 0 cannot seek.
        return isValid() && duration > 0;
    }

    public boolean hasArtist() {
        // An empty artist and the literal <unknown> both count as no artist.
        return artist.length() > 0 && !"<unknown>".equals(artist);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Music)) {
            return false;
        }
        Music other = (Music) o;
        // Two songs with the same id but different paths are not equal.
        return id == other.id && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal objects hash alike. For example, id 2
        // adds 62 to the path's hash.
        return 31 * id + path.hashCode();
    }

    @Override
    public String toString() {
        return "Music{id=" + id + ", title=" + title + ", path=" + path + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeLong(albumId);
        dest.writeString(genre);
        dest.writeInt(year);
        dest.writeInt(track);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeInt(duration);
        dest.writeLong(dateAdded);
        dest.writeLong(dateModified);
        // Written as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(favorite ? 1 : 0);
        dest.writeInt(setId);
        dest.writeString(lyricPath);
        dest.writeInt(lyricOffset);
        dest.writeInt(deleteState);
        dest.writeLong(deleteTime);
        dest.writeInt(playCount);
        dest.writeLong(lastPlayed);
    }

    protected Music(Parcel in) {
        id = in.readInt();
        // Strings are assigned directly, skipping the setters' null handling.
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        albumId = in.readLong();
        genre = in.readString();
        year = in.readInt();
        track = in.readInt();
        path = in.readString();
        size = in.readLong();
        duration = in.readInt();
        dateAdded = in.readLong();
        dateModified = in.readLong();
        favorite = in.readInt() == 1;
        // Assigned directly, so the favorite rule in setSetId is not reapplied. favorite comes
        // only from its own stored value.
        setId = in.readInt();
        lyricPath = in.readString();
        lyricOffset = in.readInt();
        deleteState = in.readInt();
        deleteTime = in.readLong();
        playCount = in.readInt();
        lastPlayed = in.readLong();
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
