/*
 * Holds one process-wide Room database for the signed-in account. The database is opened lazily
 * through a double-checked singleton and released by clear().
 */
package org.cyridor.hello.imchat.database.database;

import androidx.room.Room;

import com.cyridor.library.profile.MtNetUtil;

import org.cyridor.hello.MtApplication;

public class ImManager {

    private static volatile ImManager instance;

    private ImDatabase db;

    private ImManager() {
        String accountId = MtNetUtil.getInstance().getAccountID();
        // The account id prefixes the file name, so each account gets its own database file.
        String dbName = accountId + "_jm_im_chat.db";
        db = Room.databaseBuilder(MtApplication.getInstance(), ImDatabase.class, dbName).build();
    }

    public static ImManager getInstance() {
        if (instance == null) {
            synchronized (ImManager.class) {
                if (instance == null) {
                    instance = new ImManager();
                }
            }
        }
        return instance;
    }

    /**
     * Closes the database and drops the singleton, so the next getInstance() builds a fresh one
     * and reads the account id again.
     */
    public void clear() {
        if (instance != null) {
            synchronized (ImManager.class) {
                if (instance != null) {
                    if (db != null) {
                        db.close();
                        db = null;
                    }
                    instance = null;
                }
            }
        }
    }

    public ImDatabase getDb() {
        return db;
    }

}
