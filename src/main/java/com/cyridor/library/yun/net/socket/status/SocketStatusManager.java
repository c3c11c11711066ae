/*
 * Keeps one process-wide connection state for each of two channels, tagged TAG_CHAT and
 * TAG_COMMAND, each with its own status value and a single listener. Every setXxx(tag) stores the
 * new status for the matching tag and then calls that tag's listener synchronously on the caller's
 * thread; any other tag, including null, is ignored. setInitAndReceiving() and setAllDone() pair
 * up through a per-tag list of user ids, so the status only becomes ALL_DONE once every added id
 * has been removed.
 */
package com.cyridor.library.yun.net.socket.status;

import com.cyridor.library.log.JMLog;
import com.cyridor.library.yun.PersistenceProfile;

import java.util.concurrent.CopyOnWriteArrayList;

public class SocketStatusManager {
    public static final String TAG_CHAT = "chat";

    public static final String TAG_COMMAND = "command";

    /**
     * Status codes passed to OnStatusListener.onSocketStatus and returned by the getters.
     */
    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    public static final int RECONNECTING = 3;
    public static final int INIT_AND_RECEIVING = 4;
    public static final int ALL_DONE = 5;
    /**
     * volatile lets getInstance() publish the instance safely under double-checked locking.
     */
    private volatile static SocketStatusManager instance;

    private OnStatusListener mChatListener;

    /**
     * Chat starts at -1, which matches no status constant, while command starts at 0, which reads
     * as DISCONNECTED.
     */
    private int mChatStatus = -1;

    private int mCommandStatus;

    private OnStatusListener mCommandListener;

    private SocketStatusManager() {
    }

    /**
     * Copy-on-write lists of user ids still being received, one per tag; duplicates are allowed.
     */
    private CopyOnWriteArrayList<String> chatList = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<String> commandList = new CopyOnWriteArrayList<>();

    public static SocketStatusManager getInstance() {
        if (null == instance) {
            synchronized (SocketStatusManager.class) {
                if (null == instance) {
                    instance = new SocketStatusManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any previous listener; passing null stops notifications while the status keeps
     * updating.
     */
    public void setOnChatStatusListener(OnStatusListener listener) {
        mChatListener = listener;
    }

    public int getChatStatus() {
        return mChatStatus;
    }

    public void setOnCommandStatusListener(OnStatusListener listener) {
        mCommandListener = listener;
    }

    public int getCommandStatus() {
        return mCommandStatus;
    }


    public void setConnecting(String tag) {
        if (TAG_CHAT.equals(tag)) {
            mChatStatus = CONNECTING;
            if (mChatListener != null) {
                mChatListener.onSocketStatus(CONNECTING);
            }
        } else if (TAG_COMMAND.equals(tag)) {
            mCommandStatus = CONNECTING;
            if (mCommandListener != null) {
                mCommandListener.onSocketStatus(CONNECTING);
            }
        }
    }

    public void setConnected(String tag) {
        if (TAG_CHAT.equals(tag)) {
            mChatStatus = CONNECTED;
            if (mChatListener != null) {
                mChatListener.onSocketStatus(CONNECTED);
            }
        } else if (TAG_COMMAND.equals(tag)) {
            mCommandStatus = CONNECTED;
            if (mCommandListener != null) {
                mCommandListener.onSocketStatus(CONNECTED);
            }
        }
    }

    public void setReconnecting(String tag) {
        if (TAG_CHAT.equals(tag)) {
            mChatStatus = RECONNECTING;
            if (mChatListener != null) {
                mChatListener.onSocketStatus(RECONNECTING);
            }
        } else if (TAG_COMMAND.equals(tag)) {
            mCommandStatus = RECONNECTING;
            if (mCommandListener != null) {
                mCommandListener.onSocketStatus(RECONNECTING);
            }
        }
    }

    public void setDisconnected(String tag) {
        if (TAG_CHAT.equals(tag)) {
            mChatStatus = DISCONNECTED;
            if (mChatListener != null) {
                mChatListener.onSocketStatus(DISCONNECTED);
            }
        } else if (TAG_COMMAND.equals(tag)) {
            mCommandStatus = DISCONNECTED;
            if (mCommandListener != null) {
                mCommandListener.onSocketStatus(DISCONNECTED);
            }
        }
    }


    /**
     * Empties the pending ids without touching the status or notifying, so a later setAllDone() on
     * that tag reaches ALL_DONE at once.
     */
    public void clearList(String tag) {
        if (TAG_CHAT.equals(tag)) {
            chatList.clear();
        } else if (TAG_COMMAND.equals(tag)) {
            commandList.clear();
        }

    }

    public void setInitAndReceiving(String tag, String userId) {
        if (TAG_CHAT.equals(tag)) {
            // Each call adds one entry, so the same id added twice needs two setAllDone() calls.
            chatList.add(userId);
            mChatStatus = INIT_AND_RECEIVING;
            if (mChatListener != null) {
                mChatListener.onSocketStatus(INIT_AND_RECEIVING);
            }
        } else if (TAG_COMMAND.equals(tag)) {
            commandList.add(userId);
            mCommandStatus = INIT_AND_RECEIVING;
            if (mCommandListener != null) {
                mCommandListener.onSocketStatus(INIT_AND_RECEIVING);
            }
        }
    }

    public void setAllDone(String tag, String userId) {
        if (TAG_CHAT.equals(tag)) {
            // Removes the first matching id; an id never added leaves the list unchanged. Example:
            // init u1, init u2, done u1 keeps INIT_AND_RECEIVING; done u2 reaches ALL_DONE. If the
            // list is already empty, any call reaches ALL_DONE.
            chatList.remove(userId);
            if (chatList.isEmpty()) {
                JMLog.i("ccc is all done");
                mChatStatus = ALL_DONE;
                // Marks the stored profile as past its first run each time either channel
                // finishes.
                PersistenceProfile.getInstance().markNotFirst();
                if (mChatListener != null) {
                    mChatListener.onSocketStatus(ALL_DONE);
                }
            }
        } else if (TAG_COMMAND.equals(tag)) {
            commandList.remove(userId);
            if (commandList.isEmpty()) {
                mCommandStatus = ALL_DONE;
                PersistenceProfile.getInstance().markNotFirst();
                if (mCommandListener != null) {
                    mCommandListener.onSocketStatus(ALL_DONE);
                }
            }
        }
    }

    public interface OnStatusListener {
        void onSocketStatus(int status);
    }
}
