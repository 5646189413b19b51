/*
 * Persists an ad-pacing counter and a list of saved songs in one private SharedPreferences file.
 * Song ids are kept in insertion order as one comma-terminated string under TAG_LIST_ID, and each
 * title is stored under a key equal to its id, so addSong and removeSong keep the id list and the
 * title entries in step. Every write commits synchronously through one Editor that the instance
 * reuses.
 */
package com.lantenex.chinhtonekaraoke.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantenex.chinhtonekaraoke.models.Song;

import java.util.ArrayList;

public class ShareUtils {


    private static final String PRIVATE_PREFS = "share_prefs_lantenex";
    private static final String TAG_SHOW_ADS = "tag_show_ads_2";
    private static final String TAG_LIST_ID = "TAG_LIST_ID";

    private static final int numberShowAds = 3;
    private SharedPreferences mShare;
    private SharedPreferences.Editor editor;

    /**
     * Static, so every fragment in the process shares it: the first ad check in the process shows
     * an ad whatever the counter says.
     */
    public static boolean isFirstTime = true;

    public ShareUtils(Context context) {

        mShare = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        editor = mShare.edit();
    }

    /**
     * Counts calls in preferences and returns true on every fourth call from a counter of 0:
     * values 0, 1 and 2 are incremented and return false, and 3 resets to 0 and returns true. The
     * count survives restarts.
     */
    public boolean isShowAd() {
        int tmpNumber = mShare.getInt(TAG_SHOW_ADS, 0);

        boolean isShowAd = false;
        if (tmpNumber == numberShowAds) {
            isShowAd = true;
            setNumberShowAds(0);
        } else {
            tmpNumber++;
            setNumberShowAds(tmpNumber);
        }
        return isShowAd;
    }

    private void setNumberShowAds(int number) {
        editor.putInt(TAG_SHOW_ADS, number);
        editor.commit();
    }

    public ArrayList<Song> getListSong() {
        ArrayList<Song> listSong = new ArrayList<>();
        ArrayList<String> listId = getListId();
        for (int i = 0; i < listId.size(); i++) {
            listSong.add(getSong(listId.get(i)));
        }
        return listSong;
    }

    public ArrayList<String> getListId() {
        ArrayList<String> mListId = new ArrayList<>();
        String listId = mShare.getString(TAG_LIST_ID, "");
        if (!listId.isEmpty()) {
            // A stored value like "a,b," splits to [a, b] because split drops trailing empty
            // strings; blank pieces from stray commas are skipped.
            String[] arrId = listId.split(",");
            for (int i = 0; i < arrId.length; i++) {
                if (!arrId[i].trim().isEmpty()) {
                    mListId.add(arrId[i]);
                }
            }
        }
        return mListId;
    }

    public boolean checkId(String id) {
        String listId = mShare.getString(TAG_LIST_ID, "");
        if (!listId.isEmpty()) {
            String[] arrId = listId.split(",");
            for (int i = 0; i < arrId.length; i++) {
                // Compares the untrimmed piece exactly, so an id must not contain a comma.
                if (!arrId[i].trim().isEmpty() && arrId[i].equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addIdToList(String id) {
        if (!checkId(id)) {
            String listId = mShare.getString(TAG_LIST_ID, "");
            listId += id + ",";
            editor.putString(TAG_LIST_ID, listId);
            editor.commit();
        }
    }

    public void removeIdToList(String id) {
        if (checkId(id)) {
            String listId = mShare.getString(TAG_LIST_ID, "");
            String[] arrId = listId.split(",");
            listId = "";
            for (int i = 0; i < arrId.length; i++) {
                // Rebuilding the string also drops blank pieces left by earlier edits.
                if (!arrId[i].trim().isEmpty() && !arrId[i].equals(id)) {
                    listId += arrId[i] + ",";
                }
            }
            editor.putString(TAG_LIST_ID, listId);
            editor.commit();
        }
    }

    public Song getSong(String id) {
        // A missing title comes back as an empty string, not null.
        String title = mShare.getString(id, "");
        return new Song(id, title);
    }

    public void addSong(Song song) {
        if (!checkId(song.getId())) {
            addIdToList(song.getId());
            editor.putString(song.getId(), song.getTitle());
            editor.commit();
        }
    }

    public void removeSong(Song song) {
        if (checkId(song.getId())) {
            editor.remove(song.getId());
            editor.commit();
            removeIdToList(song.getId());
        }
    }

}
