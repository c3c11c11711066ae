/*
 * Turns parsed socket instructions into local database changes and callbacks through
 * ImMsgContainer. parse switches on the instruction type. Chat content types go through preHandle,
 * which checks that the private-chat sender or the group is already stored as a contact. If so,
 * dispatch hands the message to a per-type handler. If not, the message is parked with
 * RelationshipChange under a fresh UUID key and user or group info is requested from the server.
 * Friend and group instructions are handled directly and change the contact, group, chat, message
 * and verify tables. Apart from mMap, all state is held in the ImManager database.
 */
package com.cyridor.library.yun.net.socket.status;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cyridor.library.StringUtils;
import com.cyridor.library.file.FileUtils;
import com.cyridor.library.image.BitmapUtils;
import com.cyridor.library.image.GroupBitmapGen;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.net.socket.Instruction;
import com.cyridor.library.yun.net.socket.RelationshipChange;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cyridor.hello.MtApplication;
import org.cyridor.hello.imchat.database.database.ImManager;
import org.cyridor.hello.imchat.database.entity.ChatsEntity;
import org.cyridor.hello.imchat.database.entity.ContactEntity;
import org.cyridor.hello.imchat.database.entity.GroupEntity;
import org.cyridor.hello.imchat.database.entity.MessageEntity;
import org.cyridor.hello.imchat.database.entity.PartialField;
import org.cyridor.hello.imchat.database.entity.VerifyFriendEntity;
import org.cyridor.hello.imchat.immanager.ImMsgContainer;

/**
 * Lazily created singleton. Every handler reaches the database through
 * ImManager.getInstance().getDb() on each call rather than keeping references.
 */
public class MsgInstructionHandler {
    /**
     * Marked volatile so that the double-checked locking in getInstance publishes a fully
     * constructed object to other threads.
     */
    private static volatile MsgInstructionHandler instance;

    private MsgInstructionHandler() {

    }

    /**
     * Double-checked locking. The unsynchronized first check skips the lock once the instance
     * exists, and the second check inside the lock stops two racing threads from each creating
     * one.
     */
    public static MsgInstructionHandler getInstance() {
        if (instance == null) {
            synchronized (MsgInstructionHandler.class) {
                if (instance == null) {
                    instance = new MsgInstructionHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Maps a message id to its type. It is written only by pendingMsg. ConcurrentHashMap rejects
     * null keys and values, which the empty check in pendingMsg also keeps out.
     */
    private ConcurrentHashMap<String, String> mMap = new ConcurrentHashMap<>();

    /**
     * 记录待处理的消息
     *
     * @param id   消息id
     * @param type 消息类型
     */
    public void pendingMsg(String id, String type) {
        // A null or empty id or type is dropped silently. A repeated id overwrites the type stored
        // earlier.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type))
            return;
        mMap.put(id, type);
    }

    /**
     * Types are upper-cased before matching, so "gi" and "GI" take the same path. L, U, C, R, P
     * and O are accepted and ignored, unknown types are only logged, and a message that fails
     * isValidate is logged and goes no further.
     */
    public void parse(MsgArray msg) {
        if (msg.isValidate()) {
            switch (msg.getType().toUpperCase()) {
                case "S":
                case "V":
                case "I":
                case "T":
                case "GI":
                    preHandle(msg);
                    break;
                case "F":
                    handleAddFriend(msg);
                    break;
                case "N":
                    handleNewGroupUser(msg);
                    break;
                case "L":
                    break;
                case "U":
                    break;
                case "G":
                    handleGroupUpdate(msg);
                    break;
                case "Q":
                    handleQuitUser(msg);
                    break;
                case "M":
                    handleGroupAlias(msg);
                    break;
                case "C":
                case "R":
                case "P":
                case "O":
                    break;
                default:
                    JMLog.e("msg unknown " + msg.toString());
                    break;
            }
        } else {
            JMLog.e("msg err " + msg.toString());
        }
    }

    /**
     * 对需要预处理的指令处理
     *
     * @param msg parsed array
     */
    private void preHandle(MsgArray msg) {
        // Returns only when both the sender and the receiver fail validation. One valid party is
        // enough to continue, even though the private branch keys on the sender and the group
        // branch on the receiver.
        if (!msg.validateSender() && !msg.validateReceiver()) {
            JMLog.e("pre handle err : no sender : " + msg.toString());
            return;
        }
        String sender = msg.getSender();
        String receiver = msg.getReceiver();
        // Receiver type P is a private chat keyed by the sender id. G is a group keyed by the
        // receiver id, and groups live in the same contact table as users.
        if ("P".equalsIgnoreCase(msg.getReceiverType())) {
            // 单聊，对方已在联系人中则直接分发，否则先请求用户信息，延迟处理该消息
            if (ImManager.getInstance().getDb().contactDao().hasItem(sender) > 0) {
                dispatch(msg, false);
            } else {
                // The UUID links the parked message to the reply to the userInfo request sent with
                // the same key. RelationshipChange is expected to release the message when that
                // reply arrives.
                String key = StringUtils.getUUID();
                RelationshipChange.getInstance().addDelayMsg(new RelationshipChange.DelayMsgBuilder().mappingKey(key).withMsg(msg).build());
                AppProfile.getInstance().send(Instruction.userInfo(sender, key, null));
            }
        } else if ("G".equalsIgnoreCase(msg.getReceiverType())) {
            // 群聊 判断是否在群里
            if (ImManager.getInstance().getDb().contactDao().hasItem(receiver) > 0) {
                dispatch(msg, true);
            } else {
                // Same delay pattern as the private branch, but the request is groupInfo for the
                // receiver group id.
                String key = StringUtils.getUUID();
                RelationshipChange.getInstance().addDelayMsg(new RelationshipChange.DelayMsgBuilder().mappingKey(key).withMsg(msg).build());
                AppProfile.getInstance().send(Instruction.groupInfo(receiver, key));
            }
        } else {
            JMLog.e("err: unknown rec type : " + msg.toString());
        }
    }

    /**
     * Matching is case-insensitive. Any type other than these five does nothing, but preHandle
     * only reaches dispatch for these five.
     */
    private void dispatch(MsgArray msg, boolean isGroup) {
        if ("S".equalsIgnoreCase(msg.getType())) {
            handleSound(msg, isGroup);
        } else if ("T".equalsIgnoreCase(msg.getType())) {
            handleText(msg, isGroup);
        } else if ("V".equalsIgnoreCase(msg.getType())) {
            handleVideo(msg, isGroup);
        } else if ("I".equalsIgnoreCase(msg.getType())) {
            handleImage(msg, isGroup);
        } else if ("GI".equalsIgnoreCase(msg.getType())) {
            handleGroupInvitation(msg, isGroup);
        }
    }

    /**
     * 处理语音消息
     *
     * @param msg     消息
     * @param isGroup 是否是群聊
     */
    private void handleSound(MsgArray msg, boolean isGroup) {
        // The chat row is updated before the message entity is built, so the chat preview and time
        // change even when getMsgEntity returns null for an own message or an invalid id.
        updateChatEntity(msg, "[语音]", isGroup);
        // msgType 3 marks a voice row. The audio URL, length and size come from the response keys
        // vu, vl and sz.
        MessageEntity messageEntity = getMsgEntity(msg, 3, isGroup);
        if (messageEntity != null) {
            Map<String, String> map = msg.getResponseMap();
            messageEntity.url = map.get("vu");
            messageEntity.duration = StringUtils.strToLong(map.get("vl"));
            messageEntity.size = StringUtils.strToLong(map.get("sz"));
            ImManager.getInstance().getDb().messageDao().insertAll(messageEntity);
            // The callback's guid is the group id for group chats and the sender id for private
            // chats. Callback code 100 is used on both branches.
            doCb(messageEntity.mid, isGroup ? msg.getReceiver() : msg.getSender(), 100);
        } else {
            // Reached when getMsgEntity returned null: either the id failed validation or the
            // message was our own and only had its status updated. The callback is still sent with
            // the raw message id.
            doCb(msg.getMsgId(), isGroup ? msg.getReceiver() : msg.getSender(), 100);
        }
    }

    /**
     * The raw "t" value serves as both the chat preview and the stored content. msgType 1 and
     * callback 101 mark text.
     */
    private void handleText(MsgArray msg, boolean isGroup) {
        Map<String, String> map = msg.getResponseMap();
        updateChatEntity(msg, map.get("t"), isGroup);
        MessageEntity messageEntity = getMsgEntity(msg, 1, isGroup);
        if (messageEntity != null) {
            messageEntity.content = map.get("t");
            ImManager.getInstance().getDb().messageDao().insertAll(messageEntity);
            doCb(messageEntity.mid, isGroup ? msg.getReceiver() : msg.getSender(), 101);
        } else {
            doCb(msg.getMsgId(), isGroup ? msg.getReceiver() : msg.getSender(), 101);
        }
    }

    private void handleVideo(MsgArray msg, boolean isGroup) {
        // msgType 4. Unlike images, the preview field here is read from the "p" key as an integer
        // rather than being a downloaded file.
        updateChatEntity(msg, "[视频]", isGroup);
        MessageEntity messageEntity = getMsgEntity(msg, 4, isGroup);
        if (messageEntity != null) {
            Map<String, String> map = msg.getResponseMap();
            messageEntity.url = map.get("fu");
            messageEntity.duration = StringUtils.strToLong(map.get("fl"));
            messageEntity.size = StringUtils.strToLong(map.get("sz"));
            messageEntity.width = StringUtils.strToInt(map.get("w"));
            messageEntity.height = StringUtils.strToInt(map.get("h"));
            messageEntity.preview = StringUtils.strToInt(map.get("p"));
            ImManager.getInstance().getDb().messageDao().insertAll(messageEntity);
            doCb(messageEntity.mid, isGroup ? msg.getReceiver() : msg.getSender(), 102);
        } else {
            doCb(msg.getMsgId(), isGroup ? msg.getReceiver() : msg.getSender(), 102);
        }
    }

    /**
     * msgType 2 with callback code 103. The file URL, size and dimensions come from fu, sz, w and
     * h.
     */
    private void handleImage(MsgArray msg, boolean isGroup) {
        updateChatEntity(msg, "[图片]", isGroup);
        MessageEntity messageEntity = getMsgEntity(msg, 2, isGroup);
        if (messageEntity != null) {
            Map<String, String> map = msg.getResponseMap();
            messageEntity.url = map.get("fu");
            messageEntity.size = StringUtils.strToLong(map.get("sz"));
            messageEntity.width = StringUtils.strToInt(map.get("w"));
            messageEntity.height = StringUtils.strToInt(map.get("h"));
            if (messageEntity.url != null) {
                // The image is downloaded synchronously before the row is inserted. The file name
                // is the account id plus the time in seconds and a UUID, for example
                // "u1_1700000000_<uuid>.jpg". If picDir returns null, thumbPath stays unset.
                Bitmap cached = ImageLoaderUtils.syncDownload(MtApplication.getInstance(), messageEntity.url, 0, 0);
                String name = MtNetUtil.getInstance().getAccountID() + "_" + System.currentTimeMillis() / 1000 + "_" + StringUtils.getUUID() + ".jpg";
                String thumbDir = FileUtils.picDir();
                if (thumbDir != null)
                    messageEntity.thumbPath = BitmapUtils.saveBitmap(cached, thumbDir + File.separator + name);
            }
            // Because the download above is synchronous, this insert and the callback wait until
            // the image fetch and save have finished.
            ImManager.getInstance().getDb().messageDao().insertAll(messageEntity);
            doCb(messageEntity.mid, isGroup ? msg.getReceiver() : msg.getSender(), 103);
        } else {
            doCb(msg.getMsgId(), isGroup ? msg.getReceiver() : msg.getSender(), 103);
        }
    }

    /**
     * Builds a one-entry argument map holding only "guid", which is the conversation id, and
     * forwards it with the message id and callback code.
     */
    private void doCb(String mid, String guid, int cb) {
        Map<String, String> cb_args = new HashMap<>(2);
        cb_args.put("guid", guid);
        ImMsgContainer.getInstance().sendCb(mid, cb, cb_args);
    }

    /**
     * A group invitation stores the whole raw response string as the message content, with msgType
     * 7 and callback code 112.
     */
    private void handleGroupInvitation(MsgArray msg, boolean isGroup) {
        updateChatEntity(msg, "[群邀请]", isGroup);
        MessageEntity messageEntity = getMsgEntity(msg, 7, isGroup);
        if (messageEntity != null) {
            messageEntity.content = msg.getResponse();
            ImManager.getInstance().getDb().messageDao().insertAll(messageEntity);
            doCb(messageEntity.mid, isGroup ? msg.getReceiver() : msg.getSender(), 112);
        } else {
            doCb(msg.getMsgId(), isGroup ? msg.getReceiver() : msg.getSender(), 112);
        }
    }

    /**
     * Alias changes sent by this account are skipped. If the sender fails validation, the method
     * carries on, since only a valid sender can be compared with the account id.
     */
    private void handleGroupAlias(MsgArray msg) {
        String uid;
        String gid;
        if (msg.validateSender()) {
            // 本人修改的群备注，这里忽略
            if (msg.getSender().equalsIgnoreCase(MtNetUtil.getInstance().getAccountID()))
                return;
        }
        if (!msg.validateReceiver()) {
            JMLog.e("update gr al but no gid");
            return;
        }
        gid = msg.getReceiver();
        Map<String, String> map = msg.getResponseMap();
        uid = map.get("uid");
        String alias = map.get("qName");
        // Both the member uid and the new alias in "qName" are required. Otherwise nothing is
        // written and no callback is sent.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(alias))
            return;
        ImManager.getInstance().getDb().groupDao().updateAlias(uid, gid, alias);
        Map<String, String> cb = new HashMap<>();
        cb.put(gid, uid);
        // Callback 113 is keyed by the group id, and its map holds gid to uid rather than a "guid"
        // entry.
        ImMsgContainer.getInstance().sendCb(gid, 113, cb);
    }

    /**
     * Applies a group name or owner change. It needs a stored group contact, and the incoming
     * version must be newer than the stored one.
     */
    private void handleGroupUpdate(MsgArray msg) {
        String gid;
        if (!msg.validateReceiver()) {
            JMLog.e("update gr but no gid");
            return;
        }
        gid = msg.getReceiver();
        ContactEntity entity = ImManager.getInstance().getDb().contactDao().loadContact(gid);
        if (entity == null) {
            JMLog.e("update gr err : " + msg.toString());
            return;
        }
        Map<String, String> map = msg.getResponseMap();
        long ver = StringUtils.strToLong(map.get("ver"));
        // Stale or repeated updates are dropped. For example, with a stored ver of 5, an incoming
        // ver of 5 returns here while 6 goes on.
        if (entity.ver >= ver) {
            return;
        }

        // This branch handles an update made by this account. It writes the owner change and a
        // notice, but it leaves the stored group name alone and returns before the member-count
        // check.
        if (msg.validateSender()) {
            if (msg.getSender().equalsIgnoreCase(MtNetUtil.getInstance().getAccountID())) {
                String name = map.get("gName");
                String gm = map.get("gm");
                // The display name of this account is looked up so the notice can read "name
                // changed X to Y". It falls back to a plain rename notice when no name is found.
                String sender_name = ImManager.getInstance().getDb().contactDao().getUserName(msg.getSender());
                String name_noti = null;
                if (name != null) {
                    if (sender_name == null)
                        name_noti = "群名被更改为" + "\"" + name + "\"";
                    else
                        name_noti = "\"" + sender_name + "\"" + " 将群名更改为 " + "\"" + name + "\"";
                }
                String gm_noti = null;
                if (gm != null) {
                    String gm_name = ImManager.getInstance().getDb().contactDao().getUserName(gm);
                    if (gm_name != null) {
                        gm_noti = "\"" + gm_name + "\"" + " 成为群主";
                    }
                    ImManager.getInstance().getDb().contactDao().updateGm(gid, gm);
                }

                // genMyMsgEntity is used because getMsgEntity returns null for messages sent by
                // this account.
                MessageEntity messageEntity = genMyMsgEntity(msg, 0, true);
                if (messageEntity != null) {
                    messageEntity.sender = null;
                    messageEntity.content = "";
                    // Combines the two notices. A rename "A" plus an owner line "B" gives "A\nB",
                    // only an owner change gives "B", and neither gives an empty string that is
                    // still stored on this path.
                    if (!TextUtils.isEmpty(name_noti))
                        messageEntity.content = name_noti;
                    if (!TextUtils.isEmpty(name_noti) && !TextUtils.isEmpty(gm_noti))
                        messageEntity.content = messageEntity.content + '\n';
                    if (!TextUtils.isEmpty(gm_noti))
                        messageEntity.content = messageEntity.content + gm_noti;
                    // The message time is replaced by the current time in seconds, kept as a
                    // double, rather than the server time, and the chat row takes the same time
                    // and text.
                    messageEntity.mTime = System.currentTimeMillis() / 1000.0;
                    ImManager.getInstance().getDb().chatsDao().updateMsgTime(gid, messageEntity.mTime, messageEntity.content);
                    ImManager.getInstance().getDb().messageDao().insertAll(messageEntity);
                    doCb(messageEntity.mid, gid, 101);
                }
                return;
            }
        }
        String name = map.get("gName");
        String gm = map.get("gm");
        // "users" carries the member count reported by the server, which is compared with the
        // local member count at the end of the method.
        int count = StringUtils.strToInt(map.get("users"));
        String gm_noti = null;
        if (gm != null) {
            String gm_name = ImManager.getInstance().getDb().contactDao().getUserName(gm);
            if (gm_name != null) {
                gm_noti = "\"" + gm_name + "\"" + " 成为群主";
            }
            // The owner is written even when no display name is known for them. In that case only
            // the notice line is left out.
            ImManager.getInstance().getDb().contactDao().updateGm(gid, gm);
        }
        String name_noti = null;
        if (name != null) {
            String name_send = ImManager.getInstance().getDb().contactDao().getUserName(msg.getSender());
            if (name_send == null)
                name_noti = "群名被更改为" + "\"" + name + "\"";
            else
                name_noti = "\"" + name_send + "\"" + " 将群名更改为 " + "\"" + name + "\"";
            // A rename updates both the contact row and the chat row. Callback 109 then sends a
            // map of group id to new name, keyed by the group id.
            ImManager.getInstance().getDb().contactDao().updateName(gid, name);
            ImManager.getInstance().getDb().chatsDao().updateName(gid, name, msg.getTime());
            Map<String, String> cb = new HashMap<>();
            cb.put(gid, name);
            ImMsgContainer.getInstance().sendCb(gid, 109, cb);
        }
        // Unlike the own-update branch, this keeps the server time from getMsgEntity, and it
        // returns null if the message id is invalid.
        MessageEntity messageEntity = getMsgEntity(msg, 0, true);
        if (messageEntity != null) {
            messageEntity.sender = null;
            messageEntity.content = "";
            if (!TextUtils.isEmpty(name_noti))
                messageEntity.content = name_noti;
            if (!TextUtils.isEmpty(name_noti) && !TextUtils.isEmpty(gm_noti))
                messageEntity.content = messageEntity.content + '\n';
            if (!TextUtils.isEmpty(gm_noti))
                messageEntity.content = messageEntity.content + gm_noti;
            // An empty notice is not stored. The member-count check below still runs.
            if (!TextUtils.isEmpty(messageEntity.content)) {
                ImManager.getInstance().getDb().chatsDao().updateMsgTime(gid, messageEntity.mTime, messageEntity.content);
                ImManager.getInstance().getDb().messageDao().insertAll(messageEntity);
                doCb(messageEntity.mid, gid, 101);
            }
        }
        // 本地成员数少于服务端成员数时，重新拉取群信息
        int cur = ImManager.getInstance().getDb().groupDao().countGroupUser(gid);
        // For example, with 3 members stored locally and "users" at 5, group info is requested
        // again with a fresh UUID that is not registered as a delay key.
        if (cur < count) {
            AppProfile.getInstance().send(Instruction.groupInfo(gid, StringUtils.getUUID()));
        }
    }

    /**
     * 群相关
     */
    private void handleNewGroupUser(MsgArray msg) {
        String uid;
        String gid;
        // Both the group id and the inviting sender are required. Without either, nothing is
        // recorded and no callback is sent.
        if (!msg.validateReceiver() || !msg.validateSender()) {
            JMLog.e("new user but no gid");
            return;
        }
        gid = msg.getReceiver();
        if (ImManager.getInstance().getDb().contactDao().hasItem(gid) > 0) {
            Map<String, String> map = msg.getResponseMap();
            uid = map.get("uid");
            // A missing uid list ends the method with error callback 110.
            if (TextUtils.isEmpty(uid)) {
                ImMsgContainer.getInstance().errorCb(msg.getMsgId(), 110);
                return;
            }
            // "uid" is a comma-separated list. For example, "a,,b" splits into "a", "" and "b",
            // and the empty entry is skipped in the loop below.
            List<String> join = new ArrayList<>(Arrays.asList(uid.split(",")));
            // 自己被加入群，更新群状态
            if (join.contains(MtNetUtil.getInstance().getAccountID()))
                ImManager.getInstance().getDb().contactDao().updateStatus(gid, 2);
            // Returns which of the joined ids are already stored as members of this group. Only
            // the others are inserted and have their user info requested.
            List<String> exist_users = ImManager.getInstance().getDb().groupDao().loadGroup(gid, join);
            List<GroupEntity> newly_join_users = new ArrayList<>();
            if (exist_users == null)
                exist_users = new ArrayList<>();
            // One delayed message is built, with a key set on the builder for each new member.
            // Each new member also gets its own userInfo instruction carrying that key and the
            // group id.
            RelationshipChange.DelayMsgBuilder builder = new RelationshipChange.DelayMsgBuilder().withMsg(msg);
            List<String> userInfoInstructions = new ArrayList<>();
            // Join times are spread by one microsecond so each new member sorts in list order. For
            // a message time of 100.0, three new members get 100.0, 100.000001 and 100.000002.
            double jTime = msg.getTime();
            for (int i = 0, len = join.size(); i < len; i++) {
                String u = join.get(i);
                if (TextUtils.isEmpty(u) || exist_users.contains(u))
                    continue;
                GroupEntity entity = new GroupEntity();
                entity.gid = gid;
                entity.uid = u;
                entity.joinType = 2;
                entity.joinTime = jTime;
                newly_join_users.add(entity);
                String key = StringUtils.getUUID();
                builder.mappingKey(key);
                userInfoInstructions.add(Instruction.userInfo(u, key, gid));
                jTime += 1E-6;
            }
            if (!newly_join_users.isEmpty()) {
                ImManager.getInstance().getDb().groupDao().insertGroup(newly_join_users);
            }
            // When there are new members, the message is parked and the info requests are sent.
            // The icon, callback and notice steps below do not run on this call.
            if (!userInfoInstructions.isEmpty()) {
                RelationshipChange.getInstance().addDelayMsg(builder.build());
                AppProfile.getInstance().send(userInfoInstructions);
                return;
            }
            // The icon is rebuilt only at nine or fewer members, because it shows at most nine
            // avatars. The 110 callback is sent either way, unless building the icon fails.
            if (ImManager.getInstance().getDb().groupDao().countGroupUser(gid) <= 9) {
                String thumb = genGroupIcon(gid);
                if (TextUtils.isEmpty(thumb))
                    ImMsgContainer.getInstance().errorCb(msg.getMsgId(), 110);
                else {
                    String prev = ImManager.getInstance().getDb().contactDao().getGroupThumbPath(gid);
                    ImManager.getInstance().getDb().contactDao().updateThumbPath(gid, thumb);
                    ImManager.getInstance().getDb().chatsDao().updateThumbPath(gid, thumb, jTime);
                    // The old icon file is deleted only when the path changed. prev comes from the
                    // contact row and may be null if the group had no icon yet.
                    if (!thumb.equals(prev))
                        FileUtils.deleteFile(prev);
                    ImMsgContainer.getInstance().sendCb(msg.getMsgId(), 110, null);
                }
            } else {
                ImMsgContainer.getInstance().sendCb(msg.getMsgId(), 110, null);
            }
            if (msg.getSender().equalsIgnoreCase(MtNetUtil.getInstance().getAccountID()) && join.contains(MtNetUtil.getInstance().getAccountID())) {
                // 自己发起且自己也在加入列表中，不生成入群提示
            } else {
                // 入群提示
                MessageEntity entity;
                // An invite sent by this account must use genMyMsgEntity, because getMsgEntity
                // would only update the status and return null.
                if (msg.getSender().equalsIgnoreCase(MtNetUtil.getInstance().getAccountID())) {
                    entity = genMyMsgEntity(msg, 0, true);
                } else {
                    entity = getMsgEntity(msg, 0, true);
                }
                if (entity != null) {
                    entity.sender = null;
                    // With inviter "Ann" and members "Bo" and "Cy", the notice reads "Ann" 邀请了
                    // "Bo、Cy" 加入群聊. Without an inviter name it starts at the quoted names, and
                    // with no names at all it is empty but still stored.
                    StringBuilder notice = new StringBuilder();
                    if (!TextUtils.isEmpty(msg.getSender())) {
                        String suser = ImManager.getInstance().getDb().contactDao().getUserName(msg.getSender());
                        if (!TextUtils.isEmpty(suser)) {
                            notice.append("\"");
                            notice.append(suser);
                            notice.append("\" ");
                            notice.append("邀请了 ");
                        }
                    }
                    // Names are loaded for the whole joined list, including ids that were already
                    // members, not only the newly inserted ones.
                    List<String> names = ImManager.getInstance().getDb().contactDao().loadUserNames(join);
                    if (names != null && !names.isEmpty()) {
                        notice.append("\"");
                        for (String n : names) {
                            notice.append(n);
                            notice.append("、");
                        }
                        // Removes the separator left after the last name.
                        notice.deleteCharAt(notice.length() - 1);
                        notice.append("\" 加入群聊");
                    }
                    entity.content = notice.toString();
                    ImManager.getInstance().getDb().messageDao().insertAll(entity);
                    doCb(entity.mid, gid, 101);
                }
            }
        } else {
            // The group is not known locally yet, so the whole instruction is parked under a fresh
            // key and group info is requested.
            String key = StringUtils.getUUID();
            RelationshipChange.getInstance().addDelayMsg(new RelationshipChange.DelayMsgBuilder().mappingKey(key).withMsg(msg).build());
            AppProfile.getInstance().send(Instruction.groupInfo(gid, key));
        }
    }

    /**
     * Builds a composite icon from up to nine member avatars, with the group owner placed first.
     * Returns the saved path from GroupBitmapGen, or null when no members or user fields can be
     * loaded.
     */
    private String genGroupIcon(String gid) {
        List<String> users = ImManager.getInstance().getDb().groupDao().loadOrderedUsers(gid, 9);
        if (users == null || users.isEmpty())
            return null;
        List<PartialField.User> fields = ImManager.getInstance().getDb().contactDao().loadFieldUsers(users);
        if (fields == null || fields.isEmpty())
            return null;
        String gm_id = ImManager.getInstance().getDb().contactDao().getGm(gid);
        // The owner is moved to the front only when stored as a member of this group. They are
        // loaded on their own because they may not be among the nine ordered users.
        if (gm_id != null) {
            // 群主头像排在第一位
            if (ImManager.getInstance().getDb().groupDao().hasItem(gid, gm_id) > 0) {
                PartialField.User gm = ImManager.getInstance().getDb().contactDao().loadFieldUser(gm_id);
                fields.remove(gm);
                // If the owner was not in the loaded list, this insert makes it ten entries long,
                // and the i < 9 guard below then drops the last one.
                fields.add(0, gm);
            }
        }
        // The file name is the group id plus the time in seconds, so icons rebuilt in different
        // seconds get distinct paths and callers can delete the old file.
        String name = gid + "_" + System.currentTimeMillis() / 1000 + ".jpg";
        String path = FileUtils.thumbnailDir() + File.separator + name;
        List<String> thumbs = new ArrayList<>();
        for (int i = 0, len = fields.size(); i < len; i++) {
            if (i < 9) {
                // Members without a thumbnail are skipped, so fewer than nine images may be passed
                // on even for a full group.
                if (!TextUtils.isEmpty(fields.get(i).thumbnail))
                    thumbs.add(fields.get(i).thumbnail);
            }
        }
        GroupBitmapGen generator = new GroupBitmapGen();
        return generator.gen(thumbs, path);
    }


    /**
     * Handles a member leaving or being removed. Quits sent by this account are ignored, and the
     * group id is required.
     */
    private void handleQuitUser(MsgArray msg) {
        if (msg.validateSender()) {
            // 本人发起的退群，这里忽略
            if (msg.getSender().equalsIgnoreCase(MtNetUtil.getInstance().getAccountID()))
                return;
        }
        if (!msg.validateReceiver()) {
            JMLog.e("quit user but no gid");
            return;
        }
        Map<String, String> map = msg.getResponseMap();
        String mid = msg.getMsgId();
        String sender = msg.getSender();
        String gid = msg.getReceiver();
        String uid = map.get("uid");
        String type = map.get("t");

        ContactEntity entity = ImManager.getInstance().getDb().contactDao().loadContact(gid);
        if (null != entity) {
            if (!TextUtils.isEmpty(uid)) {
                // 如果是我自己，更新状态
                if (uid.equalsIgnoreCase(MtNetUtil.getInstance().getAccountID())) {
                    ImManager.getInstance().getDb().contactDao().updateStatus(gid, 3);
                } else {
                    // 如果是别人，更新数据
                    ImManager.getInstance().getDb().groupDao().delete(gid, uid);
                    String gr_thumb_path = null;
                    String gr_thumb_origin = null;
                    // 成员不超过9个时，重新生成群头像并更新
                    int cur = ImManager.getInstance().getDb().groupDao().countGroupUser(gid);
                    if (cur <= 9) {
                        gr_thumb_path = genGroupIcon(gid);
                        // The previous icon path is read before the update so that its file can be
                        // deleted once a new icon is saved under a different name.
                        gr_thumb_origin = ImManager.getInstance().getDb().contactDao().getGroupThumbPath(gid);
                    }
                    if (!TextUtils.isEmpty(gr_thumb_path)) {
                        ImManager.getInstance().getDb().contactDao().updateThumbPath(gid, gr_thumb_path);
                        ImManager.getInstance().getDb().chatsDao().updateThumbPath(gid, gr_thumb_path, msg.getTime());
                        if (!gr_thumb_path.equals(gr_thumb_origin))
                            FileUtils.deleteFile(gr_thumb_origin);
                    }
                }
            }
            // 保存离开提示
            MessageEntity messageEntity = getMsgEntity(msg, 1, true);
            if (messageEntity != null) {
                if (!TextUtils.isEmpty(uid)) {
                    String uname = ImManager.getInstance().getDb().contactDao().getUserName(uid);
                    // A "t" value of "m", in any case, gives the left-the-group text. Any other
                    // value, including a missing one, gives the removed-by-admin text.
                    messageEntity.content = "m".equalsIgnoreCase(type) ? uname + " 退出了群聊" : uname + " 被管理员移除了群聊";
                    messageEntity.sender = null;
                    // The chat row is updated only when a notice is built, so an own message or an
                    // invalid id leaves the chat untouched.
                    updateChatEntity(msg, messageEntity.content, true);
                    ImManager.getInstance().getDb().messageDao().insertAll(messageEntity);
                    doCb(messageEntity.mid, gid, 101);
                }
            }
            // Callback 111 is sent whenever the group exists, whether or not a notice was stored.
            // An unknown group gets error callback 111 instead.
            ImMsgContainer.getInstance().sendCb(mid, 111, null);
        } else {
            JMLog.e(sender + " quit, no such group : " + gid);
            ImMsgContainer.getInstance().errorCb(msg.getMsgId(), 111);
        }
    }

    /**
     * 用户相关
     */
    private void handleAddFriend(MsgArray msg) {
        // Only friend instructions addressed to a person are handled. The "a" field chooses apply,
        // agree or ask, and ask does nothing.
        if ("P".equalsIgnoreCase(msg.getReceiverType())) {
            if (msg.validateSender()) {
                String uid = msg.getSender();
                Map<String, String> map = msg.getResponseMap();
                String key = StringUtils.getUUID();
                ContactEntity entity = ImManager.getInstance().getDb().contactDao().loadContact(uid);
                String mid = msg.getMsgId();
                VerifyFriendEntity ve = null;
                // An existing verification record is looked up by message id so that a repeated
                // apply or agree updates the same row.
                if (mid != null) {
                    ve = ImManager.getInstance().getDb().verifyFriendDao().loadVerifyByMid(mid);
                }
                // A blacklisted sender is ignored after this lookup and before anything is
                // written.
                if (entity != null && entity.isBlack) {
                    return;
                }
                // A new record takes the generated UUID as its msgId, not the instruction's
                // message id.
                if (ve == null) {
                    ve = new VerifyFriendEntity();
                    ve.msgId = key;
                    ve.uid = uid;
                }
                ve.lastTime = msg.getTime();
                if ("apply".equalsIgnoreCase(map.get("a"))) {
                    // An apply stores addType 2, the join type and the URL-decoded verification
                    // text, then sends callback 108.
                    ve.addType = 2;
                    ve.joinType = StringUtils.strToInt(map.get("joinType"));
                    ve.verifyMsg = StringUtils.urlDecode(map.get("t"));
                    ImManager.getInstance().getDb().verifyFriendDao().insertAll(ve);
                    ImMsgContainer.getInstance().sendCb(mid, 108, null);
                } else if ("agree".equalsIgnoreCase(map.get("a"))) {
                    ve.isAgree = 1;
                    ve.agreeTime = msg.getTime();
                    ve.verifyMsg = StringUtils.urlDecode(map.get("t"));
                    ImManager.getInstance().getDb().verifyFriendDao().insertAll(ve);
                    ImMsgContainer.getInstance().sendCb(mid, 108, null);
                    ContactEntity contactEntity = ImManager.getInstance().getDb().contactDao().loadContact(uid);
                    if (contactEntity != null) {
                        // For a known contact, agreeing sets status 1 and re-inserts the row. An
                        // unknown contact triggers a userInfo request instead.
                        contactEntity.status = 1;
                        ImManager.getInstance().getDb().contactDao().insertUser(contactEntity);
                    } else {
                        AppProfile.getInstance().send(Instruction.userInfo(uid, StringUtils.getUUID(), null));
                    }
                    if (msg.validateReceiver()) {
                        // A friendship notice row is stored with no sender set, the instruction's
                        // receiver as receiver, and msgType 1.
                        MessageEntity messageEntity = new MessageEntity();
                        if ("P".equalsIgnoreCase(msg.getReceiverType())) {
                            messageEntity.receiverType = 1;
                        } else if ("G".equalsIgnoreCase(msg.getReceiverType())) {
                            messageEntity.receiverType = 2;
                        }
                        messageEntity.mid = msg.getMsgId();
                        messageEntity.receiver = msg.getReceiver();
                        messageEntity.msgType = 1;
                        messageEntity.status = 1;
                        messageEntity.mTime = msg.getTime();
                        messageEntity.content = "你们已经是好友了，开始聊天吧";
                        ImManager.getInstance().getDb().messageDao().insertAll(messageEntity);
                        // isGroup is false, so the chat row is keyed by the sender, the new
                        // friend.
                        updateChatEntity(msg, "你们已经是好友了，开始聊天吧", false);
                    }
                    Map<String, String> cb_args = new HashMap<>(2);
                    cb_args.put("guid", msg.getSender());
                    ImMsgContainer.getInstance().sendCb(msg.getMsgId(), 101, cb_args);
                } else if ("ask".equalsIgnoreCase(map.get("a"))) {

                }
                // Runs for every action, including ask and unknown ones, so an unknown sender
                // always gets a userInfo request here.
                if (entity == null) {
                    AppProfile.getInstance().send(Instruction.userInfo(uid, StringUtils.getUUID(), null));
                }
            }
        } else {
            JMLog.e("unknown adder");
        }
    }

    /**
     * Returns null for an invalid id, and also for a message sent by this account, after setting
     * that stored message's status to 5. Otherwise it returns a received message with status 1 and
     * the server time, and callers fill in the type-specific fields.
     */
    private MessageEntity getMsgEntity(MsgArray msg, int ct, boolean isGroup) {
        if (!msg.validateMsgId())
            return null;
        String mid = msg.getMsgId();
        String sender = msg.getSender();
        // 自己发出的消息只更新状态
        if (sender != null && sender.equals(MtNetUtil.getInstance().getAccountID())) {
            ImManager.getInstance().getDb().messageDao().updateStatus(mid, 5);
            return null;
        }
        MessageEntity messageEntity = new MessageEntity();
        if (isGroup) {
            messageEntity.receiverType = 2;
        } else {
            messageEntity.receiverType = 1;
        }
        messageEntity.mid = mid;
        messageEntity.sender = sender;
        messageEntity.receiver = msg.getReceiver();
        messageEntity.msgType = ct;
        messageEntity.status = 1;
        messageEntity.mTime = msg.getTime();
        return messageEntity;
    }

    /**
     * Same fields as getMsgEntity but without the own-sender check, so it is used for notices that
     * this account itself triggered.
     */
    private MessageEntity genMyMsgEntity(MsgArray msg, int ct, boolean isGroup) {
        if (!msg.validateMsgId())
            return null;
        String mid = msg.getMsgId();
        String sender = msg.getSender();
        MessageEntity messageEntity = new MessageEntity();
        if (isGroup) {
            messageEntity.receiverType = 2;
        } else {
            messageEntity.receiverType = 1;
        }
        messageEntity.mid = mid;
        messageEntity.sender = sender;
        messageEntity.receiver = msg.getReceiver();
        messageEntity.msgType = ct;
        messageEntity.status = 1;
        messageEntity.mTime = msg.getTime();
        return messageEntity;
    }

    /**
     * A group chat is keyed by the receiver group id and a private chat by the sender id. A
     * missing chat row is created from the contact's name, thumbnail and icon when the contact
     * exists. Otherwise updateMsgTimeCount refreshes the time and preview.
     */
    private void updateChatEntity(MsgArray msg, String lastMsg, boolean isGroup) {
        String rid = msg.getReceiver();
        String sid = msg.getSender();
        if (ImManager.getInstance().getDb().chatsDao().hasItem(isGroup ? rid : sid) <= 0) {
            ChatsEntity entity = new ChatsEntity();
            ContactEntity contactEntity;
            if (isGroup) {
                entity.talkID = rid;
                // Chat type 21 marks group chats and 11 marks private chats.
                entity.chatType = 21;
                contactEntity = ImManager.getInstance().getDb().contactDao().loadContact(rid);
            } else {
                entity.talkID = sid;
                entity.chatType = 11;
                contactEntity = ImManager.getInstance().getDb().contactDao().loadContact(sid);
            }
            if (contactEntity != null) {
                entity.talkName = contactEntity.uname;
                entity.talkThumb = contactEntity.thumbnail;
                entity.talkIcon = contactEntity.headIcon;
            }
            entity.lastMsg = lastMsg;
            // The new row's unread count is incremented once from the ChatsEntity starting value
            // to count this message.
            entity.unreadCount++;
            entity.lastTime = msg.getTime();
            ImManager.getInstance().getDb().chatsDao().insertChats(entity);
        } else {
            if (isGroup) {
                ImManager.getInstance().getDb().chatsDao().updateMsgTimeCount(rid, msg.getTime(), lastMsg);
            } else {
                ImManager.getInstance().getDb().chatsDao().updateMsgTimeCount(sid, msg.getTime(), lastMsg);
            }
        }
    }
}
