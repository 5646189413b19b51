/*
 * Holds a song's id and title behind getters; favourites store songs and lists show the title.
 */
package com.lantenex.chinhtonekaraoke.models;

public class Song {

    private String id;
    private String title;

    public Song(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
