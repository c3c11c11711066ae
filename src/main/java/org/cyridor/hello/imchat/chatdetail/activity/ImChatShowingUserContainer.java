/*
 * Keeps a process-wide cache of contact fields and group nicknames, keyed by user ID, for the chat
 * detail screen. Entries are loaded lazily from the contact and group DAOs reached through
 * ImManager. The load and add methods query only IDs not yet cached, and most of them also pull in
 * the logged-in account, while the change methods refresh only entries already present. fillAlias
 * looks up nicknames only for users already in mUser. clear empties both maps and installs a fresh
 * instance.
 */
package org.cyridor.hello.imchat.chatdetail.activity;

import android.text.TextUtils;

import com.cyridor.library.profile.MtNetUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.cyridor.hello.imchat.database.database.ImManager;
import org.cyridor.hello.imchat.database.entity.MessageEntity;
import org.cyridor.hello.imchat.database.entity.PartialField;

public class ImChatShowingUserContainer {
    /**
     * Marked volatile so the unsynchronized first read in getInstance sees a fully built instance.
     */
    private static volatile ImChatShowingUserContainer instance;

    /**
     * Keyed by each user's contactID as returned from the database.
     */
    private ConcurrentHashMap<String, PartialField.User> mUser;
    /**
     * Keyed by the alias uid, so a lookup by a sender or user ID finds that user's group nickname.
     */
    private ConcurrentHashMap<String, PartialField.Alias> mAlias;

    private ImChatShowingUserContainer(){
        if(null==mUser){
            mUser=new ConcurrentHashMap<>();
        }
        if(null==mAlias){
            mAlias=new ConcurrentHashMap<>();
        }
    }
    public static ImChatShowingUserContainer getInstance(){
        if(null==instance){
            synchronized (ImChatShowingUserContainer.class){
                if (null==instance){
                    instance=new ImChatShowingUserContainer();
                }
            }
        }
        return instance;
    }
    /**
     * Returns the live map rather than a snapshot, so callers see later puts and the clear
     * performed by clear.
     */
    ConcurrentHashMap<String, PartialField.Alias> allAlias(){
        return mAlias;
    }
    /**
     * Gathers every cached user that has no alias yet and loads their nicknames in one query; if
     * mUser is empty it returns even when aliases are missing.
     */
    void fillAlias (String groupID){
        if (mUser.isEmpty()){
            return;
        }
        Set<String> uids = new HashSet<>();
        for (String key : mUser.keySet()){
            if (!mAlias.containsKey(key)){
                uids.add(key);
            }
        }
        if (!uids.isEmpty()){
            List<PartialField.Alias> groupNick = ImManager.getInstance().getDb().groupDao().loadPartialGroupNick(groupID, uids);
            if (null != groupNick && !groupNick.isEmpty()){
                for (PartialField.Alias item :groupNick){
                    mAlias.put(item.uid,item);
                }
            }
        }
    }

    /**
     * Replaces an alias only if it is already cached; returns false for an empty uid, an uncached
     * uid or a missing row, and true after the replacement.
     */
    boolean changeAliasItem (String groupID, String uid){
        if (TextUtils.isEmpty(uid))return false;

        if (!mAlias.containsKey(uid)){
            return false;
        }
        PartialField.Alias item = ImManager.getInstance().getDb().groupDao().loadPartialGroupNick(groupID,uid);
        if (item == null || item.uid == null) {
            return false;
        }

        mAlias.put(item.uid,item);
        return true;
    }

    ConcurrentHashMap<String, PartialField.User> allUser(){
        return mUser;
    }
    /**
     * Ensures both the peer and the current account are cached, each loaded only if absent; a null
     * row leaves the map unchanged.
     */
    void loadSingle(String peer){
        if(!mUser.containsKey(peer)){
            PartialField.User user = ImManager.getInstance().getDb().contactDao().loadFieldUser(peer);
            if(null != user){
                mUser.put(user.contactID,user);
            }
        }
        String uid = MtNetUtil.getInstance().getAccountID();
        if (!TextUtils.isEmpty(uid) && !mUser.containsKey(uid)){
            PartialField.User user = ImManager.getInstance().getDb().contactDao().loadFieldUser(uid);
            if(null != user){
                mUser.put(user.contactID,user);
            }
        }
    }
    /**
     * Example: senders A, B, A with A cached and account C uncached give uids {B, C}, so one
     * contact query and, if fillAlias is set, one nickname query run for B and C only.
     */
    void addNewUsers(String groupID, List<MessageEntity> msgItem, boolean fillAlias){
        Set<String> uids = new HashSet<>();
        for(MessageEntity item:msgItem){
            if(!TextUtils.isEmpty(item.sender)&&!mUser.containsKey(item.sender)){
                uids.add(item.sender);
            }
        }
        String uid = MtNetUtil.getInstance().getAccountID();
        if (!TextUtils.isEmpty(uid) && !mUser.containsKey(uid)){
            uids.add(uid);
        }

        if (!uids.isEmpty()){
            List<PartialField.User> users = ImManager.getInstance().getDb().contactDao().loadFieldUsers(uids);
            if (null != users && !users.isEmpty()){
                for (PartialField.User item : users) {
                    mUser.put(item.contactID,item);
                }
            }
            // Nicknames are fetched only for the users missing from mUser, not for cached users
            // that lack an alias.
            if(fillAlias){
                List<PartialField.Alias> alias = ImManager.getInstance().getDb().groupDao().loadPartialGroupNick(groupID, uids);

                if (null != alias && !alias.isEmpty()){
                    for (PartialField.Alias item : alias) {
                        mAlias.put(item.uid,item);
                    }
                }


            }
        }
    }

    /**
     * Unlike the list variant, this one adds nothing for the current account and does nothing when
     * the sender is null; the alias check is made whether or not the user was already cached.
     */
    void addNewUsers( String groupID, MessageEntity msg, boolean isNeedAlias){
        if (msg.sender != null) {
            if (!mUser.containsKey(msg.sender)) {
                PartialField.User item = ImManager.getInstance().getDb().contactDao().loadPartialByKey(msg.sender);
                if (item != null && item.contactID != null) {
                    mUser.put(item.contactID,item);
                }
            }
            if(isNeedAlias){
                if (!mAlias.containsKey(msg.sender)){
                    PartialField.Alias item = ImManager.getInstance().getDb().groupDao().loadPartialGroupNick(groupID, msg.sender);
                    if (item != null && item.uid != null) {
                        mAlias.put(item.uid,item);
                    }

                }
            }
        }

    }

    /**
     * Refreshes a user only if one is already cached under that ID; an empty ID, an uncached ID or
     * a missing row leaves the cache unchanged.
     */
    void changeUserItem(String uid){
        if (TextUtils.isEmpty(uid))return;

        if (!mUser.containsKey(uid)){
            return;
        }
        PartialField.User user = ImManager.getInstance().getDb().contactDao().loadFieldUser(uid);
        if (user == null){
            return;
        }
        mUser.put(user.contactID,user);
    }
    /**
     * After this call getInstance returns a new empty cache, and code still holding the old
     * instance sees its emptied maps; if no instance exists, nothing is created.
     */
    public static void clear(){
        if(instance != null){
            synchronized (ImChatShowingUserContainer.class){
                if(instance != null ){
                    ImChatShowingUserContainer.instance.mUser.clear();
                    ImChatShowingUserContainer.instance.mAlias.clear();
                }
                ImChatShowingUserContainer.instance = new ImChatShowingUserContainer();
            }
        }
    }
}
