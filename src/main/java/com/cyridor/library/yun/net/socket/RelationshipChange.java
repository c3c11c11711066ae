/*
 * Holds messages and commands that must wait for other messages, and releases them in a chain.
 * Callers queue a DelayMsg with the keys it waits on, and can add more keys later with appendKey.
 * Each time checkIfContinue gets a message id, that key is struck off a waiting entry. An entry
 * whose keys run out is removed and handed to the command or message handler. Its own id is then
 * fed back as the next key, so one arrival can release a whole chain of held items.
 */
package com.cyridor.library.yun.net.socket;

import android.text.TextUtils;

import com.cyridor.library.yun.net.socket.status.CmdArray;
import com.cyridor.library.yun.net.socket.status.CmdInstructionHandler;
import com.cyridor.library.yun.net.socket.status.MsgArray;
import com.cyridor.library.yun.net.socket.status.MsgInstructionHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RelationshipChange {
    private static volatile RelationshipChange instance;
    private final Object lock = new Object();
    private CopyOnWriteArrayList<DelayMsg> pendingMsgs = new CopyOnWriteArrayList<>();
    /**
     * These two fields carry the released entry out of getNextRelation to checkIfContinue; both
     * are read only while lock is held.
     */
    private CmdArray cmdArray = null;
    private MsgArray msgArray = null;

    /**
     * The instance is checked once without the lock and again inside it; volatile makes the
     * finished object visible to threads that skip the lock.
     */
    public static RelationshipChange getInstance() {
        if (instance == null) {
            synchronized (RelationshipChange.class) {
                if (instance == null) {
                    instance = new RelationshipChange();
                }
            }
        }
        return instance;
    }

    private RelationshipChange() {
    }


    public static class DelayMsgBuilder {
        private CopyOnWriteArrayList<String> priorKeys;
        private MsgArray msgArray;
        private CmdArray cmdArray;

        public DelayMsgBuilder() {
            priorKeys = new CopyOnWriteArrayList<String>();
        }

        public DelayMsgBuilder withMsg(MsgArray msgArray) {
            this.msgArray = msgArray;
            return this;
        }

        public DelayMsgBuilder withCmd(CmdArray cmdArray) {
            this.cmdArray = cmdArray;
            return this;
        }

        /**
         * Keys are kept in a list, so a key added twice must arrive twice before the entry is
         * released.
         */
        public DelayMsgBuilder mappingKey(String key) {
            priorKeys.add(key);
            return this;
        }

        public DelayMsg build() {
            return new DelayMsg(this);
        }
    }

    public static class DelayMsg {
        final MsgArray msgArray;
        final CmdArray cmdArray;
        final CopyOnWriteArrayList<String> priorKeys;

        DelayMsg(DelayMsgBuilder builder) {
            this.msgArray = builder.msgArray;
            this.cmdArray = builder.cmdArray;
            // The builder's own list is kept, not copied, so keys added to the builder afterwards
            // also reach this entry.
            this.priorKeys = builder.priorKeys;
        }
    }

    /**
     * Completely add objects to the pending list
     * @param delayMsg
     */
    public void addDelayMsg(DelayMsg delayMsg) {
        synchronized (lock) {
            if (delayMsg.msgArray == null && delayMsg.cmdArray == null) {
                // TODO 参数异常
            }
            pendingMsgs.add(delayMsg);
        }
    }

    /**
     * Delayed object expansion:
     * The list has determined the key that needs to be delayed, but may bring new keys in the process of waiting.
     * @param oldKey key already waited on
     * @param newKey key to wait on as well
     */
    public void appendKey(String oldKey, String newKey) {
        synchronized (lock) {
            // Only the first entry holding oldKey gets the new key.
            for (DelayMsg msg : pendingMsgs) {
                if (msg.priorKeys.contains(oldKey)) {
                    msg.priorKeys.add(newKey);
                    break;
                }
            }
        }
    }

    public void appendKey(String oldKey, List<String> newKeys) {
        synchronized (lock) {
            for (DelayMsg msg : pendingMsgs) {
                if (msg.priorKeys.contains(oldKey)) {
                    msg.priorKeys.addAll(newKeys);
                    break;
                }
            }
        }
    }

    /**
     * One occurrence of msgId is removed from the first entry that holds it. The result is true
     * only when that empties the entry. Example: keys [a, b]; "a" leaves [b] and returns false;
     * then "b" empties it, removes the entry and returns true.
     */
    private boolean getNextRelation(String msgId) {
        cmdArray = null;
        msgArray = null;
        synchronized (lock) {
            for (DelayMsg msg : pendingMsgs) {
                if (msg.priorKeys.remove(msgId)) {
                    if (msg.priorKeys.isEmpty()) {
                        pendingMsgs.remove(msg);
                        cmdArray = msg.cmdArray;
                        msgArray = msg.msgArray;
                        return true;
                    } else {
                        break;
                    }
                }
            }
        }
        return false;
    }

    void checkIfContinue(String msgId) {
        if (pendingMsgs.isEmpty() || TextUtils.isEmpty(msgId)) {
            return;
        }
        // The loop feeds each released item's id back in as the next key. If an entry has both
        // parts, the message id is the one used.
        while (true) {
            CmdArray cmdArray;
            MsgArray msgArray;
            synchronized (lock) {
                if (!getNextRelation(msgId)) {
                    break;
                }
                // The results are copied to locals while the lock is held, so the handlers run
                // after the lock is released.
                cmdArray = this.cmdArray;
                msgArray = this.msgArray;
            }
            if (cmdArray != null) {
                msgId = cmdArray.getMsgId();
                CmdInstructionHandler.getInstance().parse(cmdArray);
            }
            if (msgArray != null) {
                msgId = msgArray.getMsgId();
                MsgInstructionHandler.getInstance().parse(msgArray);
            }
        }
    }
}
