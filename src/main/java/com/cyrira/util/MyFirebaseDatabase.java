/*
 * Keeps a single instance that syncs the last reached level with RemoteStore, under the player id
 * given to setUserID. getLastLevelOfUser does nothing until that id is set. After that, it pulls a
 * higher stored level down into SaveData or pushes a higher device level up.
 */
package com.cyrira.util;

import firebase.RemoteStore;
import levels.SaveData;

/**
 * The player's progress kept online under the Play Games player id, so that it comes back on a new
 * install. The online store is the RemoteStore stand-in.
 */
public class MyFirebaseDatabase {
    private static MyFirebaseDatabase instance;
    private String userID;

    public static MyFirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new MyFirebaseDatabase();
        }
        return instance;
    }

    public void setUserID(String playerId) {
        userID = playerId;
    }

    /**
     * Compares the last level stored for the user with the device's {@code level}: a higher stored
     * level becomes the device's last level and unlocks the map's levels up to it, handed to the map
     * as pending unlocks; a higher device level is stored for the user.
     */
    public void getLastLevelOfUser(int level) {
        if (userID == null) {
            return;
        }
        String path = "users/" + userID + "/lastLevel";
        int stored = RemoteStore.getInt(path, 0);
        if (stored > level) {
            SaveData.setLastLevel(stored);
            int chapter = SaveData.getCurrentChapter();
            String pending = SaveData.getPendingUnlocks();
            // Example: stored 5, device 3, pending empty, levels 2 and 3 already unlocked. Levels
            // 4 and 5 are marked active and pending becomes "4,5"; a pending "7" would instead
            // become "7,4,5".
            for (int unlocked = 2; unlocked <= stored; unlocked++) {
                if (!SaveData.isLevelUnlocked(chapter, unlocked)) {
                    SaveData.putBoolean(chapter + "_Active" + unlocked, true);
                    pending += (pending.isEmpty() ? "" : ",") + unlocked;
                }
            }
            SaveData.setPendingUnlocks(pending);
            SaveData.save();
        } else if (level > stored) {
            RemoteStore.putInt(path, level);
        }
    }
}
