/*
 * Carries one song's title, artist, file path and optional artwork. Being Serializable lets it
 * travel in Intent extras.
 */
package com.cylaza.volumeup.model;

import java.io.Serializable;

public class Song implements Serializable {
    private String title;
    private String artist;
    private String path;
    /**
     * Not set by the constructor, so it is null until setArtwork is called.
     */
    private byte[] artwork;

    public Song(String title, String artist, String path) {
        this.title = title;
        this.artist = artist;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }

    public byte[] getArtwork() {
        return artwork;
    }

    public void setArtwork(byte[] artwork) {
        this.artwork = artwork;
    }
}
