/*
 * Describes the target of an artwork change and carries it through a Parcel to the screen that
 * handles it. Both factories compute the storage key once, through ArtworkUtils.keyOf.
 * getTargetFile turns that key into the file the chosen picture is written to, so writing and
 * reading agree on the location.
 */
package com.prisario.music.model.image.artwork;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;

import artwork.ArtworkUtils;

/**
 * What ArtworkDialog changes the artwork of: one song's album, or a set. Knows where the chosen
 * picture is stored, which ArtworkUtils reads back.
 */
public class ArtworkRequest implements Parcelable {

    public static final int TYPE_MUSIC = 0;
    public static final int TYPE_SET = 1;

    private final int type;
    private final int id;
    private final long albumId;
    private final String name;
    private final String artist;
    private final String album;
    /**
     * Computed when the request is made and parcelled with it, so the target file is fixed by the
     * request itself.
     */
    private final String key;

    private ArtworkRequest(int type, int id, long albumId, String name, String artist,
                           String album, String key) {
        this.type = type;
        this.id = id;
        this.albumId = albumId;
        this.name = name;
        this.artist = artist;
        this.album = album;
        this.key = key;
    }

    public static ArtworkRequest forMusic(Music music) {
        return new ArtworkRequest(TYPE_MUSIC, music.getId(), music.getAlbumId(), music.getTitle(),
                music.getArtist(), music.getAlbum(), ArtworkUtils.keyOf(music));
    }

    /**
     * Only album sets (-5) fill album, using the set's name as the album title; every other set
     * leaves it null.
     */
    public static ArtworkRequest forMusicSet(MusicSet set) {
        return new ArtworkRequest(TYPE_SET, set.getId(), set.getAlbumId(), set.getName(),
                set.getArtist(), set.getId() == -5 ? set.getName() : null, ArtworkUtils.keyOf(set));
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    /** Where the chosen picture is saved. */
    public File getTargetFile(Context context) {
        return ArtworkUtils.getArtworkFile(context, key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the constructor's parameter order, which createFromParcel relies on.
        dest.writeInt(type);
        dest.writeInt(id);
        dest.writeLong(albumId);
        dest.writeString(name);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(key);
    }

    public static final Creator<ArtworkRequest> CREATOR = new Creator<ArtworkRequest>() {
        @Override
        public ArtworkRequest createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so each read lines up with the matching
            // write in writeToParcel.
            return new ArtworkRequest(in.readInt(), in.readInt(), in.readLong(), in.readString(),
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public ArtworkRequest[] newArray(int size) {
            return new ArtworkRequest[size];
        }
    };
}
