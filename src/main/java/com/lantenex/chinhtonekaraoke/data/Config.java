/*
 * Base URL that both fragments prefix to every page they load.
 */
package com.lantenex.chinhtonekaraoke.data;

public class Config {
    public static String LINK_URL = "http://songs.example/";
}
