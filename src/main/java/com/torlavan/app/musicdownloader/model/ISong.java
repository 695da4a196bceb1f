/*
 * Abstract song model that each source subclasses, with shared logic for whether a download is
 * offered and for conversion to the stored Song entity.
 */
package com.torlavan.app.musicdownloader.model;

/**
 * A song from any source: a server's search result, the database, the device or the player's
 * metadata. Java, so Kotlin callers may read both {@code songId} and {@code getSongId()}.
 */
public abstract class ISong {
    public abstract int getSongId();

    public abstract String getSongTitle();

    public abstract String getSongArtist();

    public abstract String getSongThumbUrl();

    public abstract String getSongOnlineUrl();

    public abstract String getSongOfflineUrl();

    public abstract String getSongDownloadUrl();

    public abstract int getSongDuration();

    /**
     * A song that already has a file on the device is not downloaded again. The player's song
     * gives its streamed link as offline URL, so a web link counts as no file.
     */
    public boolean downloadAvailable() {
        // getSongOfflineUrl must not return null here.
        String offline = getSongOfflineUrl();
        return offline.isEmpty() || offline.startsWith("http");
    }

    /**
     * The download URL is not passed on, so the Song keeps only the online and offline URLs.
     */
    public Song toSong() {
        return new Song(getSongId(), getSongTitle(), getSongArtist(), getSongThumbUrl(),
                getSongOnlineUrl(), getSongOfflineUrl(), getSongDuration());
    }
}
