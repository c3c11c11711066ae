/*
 * Dispatches server replies to commands (CmdArray) by type and applies each result to the local IM
 * database: contacts, friends, groups and their members, chats, messages and offline batches. Each
 * handler then reports success or failure through ImMsgContainer, using the reply's message id and
 * an operation code. Context for a request is registered with pendingMsg under its message id, and
 * the matching handler removes and uses that entry when the reply arrives. Several handlers send
 * follow-up requests (USER, INFO, LIST, OFFMSG) through AppProfile; their replies come back
 * through parse, and RelationshipChange ties a command to those follow-up ids. The class is a
 * lazily created singleton, and offline batches are replayed through it on a background executor.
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
import com.cyridor.library.text.PinYinUtils;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.net.socket.Instruction;
import com.cyridor.library.yun.net.socket.RelationshipChange;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.imchat.database.database.ImManager;
import org.cyridor.hello.imchat.database.entity.ChatsEntity;
import org.cyridor.hello.imchat.database.entity.ContactEntity;
import org.cyridor.hello.imchat.database.entity.GroupEntity;
import org.cyridor.hello.imchat.database.entity.MessageEntity;
import org.cyridor.hello.imchat.database.entity.PartialField;
import org.cyridor.hello.imchat.immanager.ImMsgContainer;
import org.cyridor.hello.view.customview.city.Code2Str;

/**
 * cmd 指令处理器
 */
public class CmdInstructionHandler {

    /**
     * Volatile so that the double-checked read in getInstance never sees a reference published
     * before the constructor finished.
     */
    private static volatile CmdInstructionHandler instance = null;

    /**
     * Pending request context shared by the handlers. A request's message id maps to what its
     * reply handler needs: a contact id, a group id, a stored message id, or "groupId|uid,uid".
     * Some handlers also key by group id for a second value, such as the group manager, a new name
     * or a status. Entries are removed when read, so each reply consumes its context once. It is a
     * ConcurrentHashMap because handleOfflineMsg dispatches replies on an executor thread.
     */
    private final ConcurrentHashMap<String, String> mMap = new ConcurrentHashMap<>();

    private CmdInstructionHandler() {
    }

    /**
     * Lazily creates the single handler with double-checked locking. The inner null test stops two
     * threads that both passed the outer test from creating two instances.
     */
    public static CmdInstructionHandler getInstance() {
        if (instance == null) {
            synchronized (CmdInstructionHandler.class) {
                if (instance == null) {
                    instance = new CmdInstructionHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Registers context so a reply handler can find it later. Empty ids or values are dropped
     * silently, and a repeated id overwrites the earlier value. Handlers that read a second value
     * keyed by group id expect it to have been registered with the group id passed as msgId.
     */
    public void pendingMsg(String msgId, String event) {
        if (!TextUtils.isEmpty(msgId) && !TextUtils.isEmpty(event)) {
            mMap.put(msgId, event);
        }
    }

    /**
     * 处理 cmd 指令
     *
     * @param cmdArray 指令
     */
    public void parse(CmdArray cmdArray) {
        // Invalid commands are only logged; no callback is made, so a waiting caller gets no
        // result.
        if (cmdArray.isValidate()) {
            // The type is matched case-insensitively by upper-casing it. SAVE and RM share one
            // handler with a flag, and TRANS is accepted without any work so that it is not logged
            // as unknown.
            switch (cmdArray.getType().toUpperCase()) {
                case "LIST":
                    handleListGroupUser(cmdArray);
                    break;
                case "INFO":
                    handleGroupInfo(cmdArray);
                    break;
                case "NEW":
                    handleNewGroup(cmdArray);
                    break;
                case "JOIN":
                    handleJoinGroup(cmdArray);
                    break;
                case "QUIT":
                    handleQuitGroup(cmdArray);
                    break;
                case "MODIFY":
                    handleNewGroupName(cmdArray);
                    break;
                case "SEND":
                    handleSendMsg(cmdArray);
                    break;
                case "ADD":
                    handleAddFriend(cmdArray);
                    break;
                case "DEL":
                    handleDeleteUser(cmdArray);
                    break;
                case "QNAME":
                    handleNewGroupAlias(cmdArray);
                    break;
                case "SAVE":
                    handleSaveGroup(cmdArray, true);
                    break;
                case "RM":
                    handleSaveGroup(cmdArray, false);
                    break;
                case "FRIEND":
                    handleAddedFriend(cmdArray);
                    break;
                case "TRANS":
                    break;
                case "USER":
                    handleUserInfo(cmdArray);
                    break;
                case "INVITE":
                    handleInviteGroup(cmdArray);
                    break;
                case "ONLINE":
                    handleOnlineGroupUser(cmdArray);
                    break;
                case "OFFMSG":
                    handleOfflineMsg(cmdArray);
                    break;
                case "GLIST":
                    handleJoinedGroup(cmdArray);
                    break;
                default:
                    JMLog.e("cmd unknown " + cmdArray.toString());
                    break;
            }
        } else {
            JMLog.e("cmd err " + cmdArray.toString());
        }
    }

    /**
     * 获取好友信息
     */
    private void handleUserInfo(CmdArray cmdArray) {
        // Handles a USER reply, which updates or creates one contact and, when gid is present,
        // that contact's alias in the group. Every exit reports on callback code 5, and a non-"0"
        // code fails at once.
        String mid = cmdArray.getMsgId();
        if (!"0".equalsIgnoreCase(cmdArray.getCode())) {
            ImMsgContainer.getInstance().errorCb(mid, 5);
            return;
        }

        double time = cmdArray.getTime();
        Map<String, String> map = cmdArray.getResponseMap();
        String contactID = map.get("uid");
        String gid = map.get("gid");
        String qName = map.get("qName");
        String isF = map.get("isF");
        String uname = map.get("nickName");
        String remarkName = map.get("remarkName");
        if (TextUtils.isEmpty(contactID)) {
            JMLog.e("err handle uin : " + cmdArray.toString());
            ImMsgContainer.getInstance().errorCb(mid, 5);
            return;
        }
        // An unknown id creates a fresh contact of utype 11, whose ver starts at the long default
        // 0.
        ContactEntity entity = ImManager.getInstance().getDb().contactDao().loadContact(contactID);
        if (entity == null) {
            entity = new ContactEntity();
            entity.contactID = contactID;
            entity.utype = 11;
        }

        // The alias is written before the version check, so it changes even when the contact
        // itself is up to date. qName is used when present, otherwise nickName.
        if (!TextUtils.isEmpty(gid)) {
            ImManager.getInstance().getDb().groupDao().updateAlias(contactID, gid, TextUtils.isEmpty(qName) ? uname : qName);
        }

        long newVer = StringUtils.strToLong(map.get("ver"));
        // Stale or equal versions are reported as success without touching the contact. With
        // stored ver 4, a reply with ver 4 stops here, while a reply with ver 5 goes on to rewrite
        // every field below.
        if (newVer <= entity.ver) {
            ImMsgContainer.getInstance().sendCb(mid, 5, null);
            return;
        }

        entity.uname = uname;
        entity.remarkName = remarkName;
        Map<String, String> pyMap = PinYinUtils.toPinYin(entity.uname);
        entity.quanPin = pyMap.get("qp");
        entity.pyInitial = pyMap.get("cap");
        entity.gender = StringUtils.strToInt(map.get("sex"), -1);
        // Status becomes 1 only for another user whose isF flag is "YY". Otherwise the stored
        // status is kept as it is.
        if (!contactID.equalsIgnoreCase(MtNetUtil.getInstance().getAccountID()) && "YY".equalsIgnoreCase(isF)) {
            entity.status = 1;
        }
        entity.cityCode = map.get("cityCode");
        entity.cityName = Code2Str.code2Name(MtApplication.getInstance(), entity.cityCode, "-");
        // joinTime only moves forward: a stored 200.5 and a reply time of 150.0 keep 200.5.
        entity.joinTime = Math.max(entity.joinTime, time);
        entity.ver = StringUtils.strToLong(map.get("ver"));
        entity.headIcon = map.get("headPic");
        // The avatar is fetched with syncDownload at 128x128 and saved under a name built from the
        // contact id and the current epoch second, such as u1_<seconds>.jpg. The path returned by
        // saveBitmap is what gets stored.
        Bitmap headIcon = ImageLoaderUtils.syncDownload(MtApplication.getInstance(), map.get("headPic"), 128, 128);
        String thumName = entity.contactID + "_" + System.currentTimeMillis() / 1000 + ".jpg";
        String thumbnail = FileUtils.thumbnailDir() + File.separator + thumName;
        String bef = entity.thumbnail;
        entity.thumbnail = BitmapUtils.saveBitmap(headIcon, thumbnail);

        // 更新会话
        ChatsEntity chatsEntity = ImManager.getInstance().getDb().chatsDao().loadChats(contactID);
        // An existing chat for this contact takes the new name and images; no chat is created
        // here.
        if (chatsEntity != null) {
            chatsEntity.talkName = entity.uname;
            chatsEntity.talkThumb = entity.thumbnail;
            chatsEntity.talkIcon = entity.headIcon;
        }

        // The contact row is written in both branches, but the chat row is rewritten only when one
        // existed.
        if (chatsEntity != null) {
            ImManager.getInstance().getDb().contactDao().insertUser(entity);
            ImManager.getInstance().getDb().chatsDao().insertChats(chatsEntity);
        } else {
            ImManager.getInstance().getDb().contactDao().insertUser(entity);
        }
        // The old thumbnail is deleted only after the row with the new path has been saved, and
        // only when the path actually changed.
        if (!TextUtils.equals(bef, entity.thumbnail)) {
            FileUtils.deleteFile(bef);
        }
        ImMsgContainer.getInstance().sendCb(mid, 5, null);
    }

    /**
     * 添加好友
     */
    private void handleAddFriend(CmdArray cmdArray) {
        // Handles an ADD reply to a friend request. Replies without a valid message id are ignored
        // entirely.
        if (cmdArray.validateMsgId()) {
            String mid = cmdArray.getMsgId();
            String code = cmdArray.getCode();

            // The contact id is removed before the code is checked, so the pending entry is
            // consumed on failure as well.
            String contactID = mMap.remove(mid);
            // JM900008 is handled like success; below it sets status 1 directly without reading
            // the f field.
            if ("0".equalsIgnoreCase(code) || "JM900008".equalsIgnoreCase(code)) {
                if (contactID == null) {
                    ImMsgContainer.getInstance().errorCb(mid, 8);
                    return;
                }
                ContactEntity entity = ImManager.getInstance().getDb().contactDao().loadContact(contactID);
                // A contact not yet stored triggers a USER request and immediately reports
                // success. The USER handler creates that row, so nothing is written here.
                if (entity == null) {
                    AppProfile.getInstance().send(Instruction.userInfo(contactID, StringUtils.getUUID(), null));
                    ImMsgContainer.getInstance().sendCb(mid, 8, null);
                    return;
                }

                entity.joinTime = cmdArray.getTime();
                if ("JM900008".equalsIgnoreCase(code)) {
                    entity.status = 1;
                    ImManager.getInstance().getDb().contactDao().insertUser(entity);
                    ImMsgContainer.getInstance().sendCb(mid, 8, null);
                    return;
                }

                Map<String, String> map = cmdArray.getResponseMap();
                // The f flag is a two-letter pair. YY sets status 1 and adds the greeting chat
                // entry, YN and NY keep the current status, NN sets status 2, and anything else is
                // logged. A missing flag still saves the new joinTime.
                String rs = map.get("f");
                if (rs == null) {
                    JMLog.e("rs is null");
                    ImManager.getInstance().getDb().contactDao().insertUser(entity);
                    ImMsgContainer.getInstance().sendCb(mid, 8, null);
                    return;
                }
                switch (rs) {
                    case "YY":
                        entity.status = 1;
                        updateFirstMsg(cmdArray, contactID);
                        break;

                    case "YN":
                    case "NY":
                        break;

                    case "NN":
                        entity.status = 2;
                        break;

                    default:
                        JMLog.e("unknown rs");
                        break;
                }

                ImManager.getInstance().getDb().contactDao().insertUser(entity);
                ImMsgContainer.getInstance().sendCb(mid, 8, null);

            } else {
                ImMsgContainer.getInstance().errorCb(mid, 8);
            }
        }
    }

    /**
     * Stores the local "you are now friends" message for a YY reply, using the reply's own message
     * id as its id. It also makes sure a one-to-one chat (chatType 11) shows that message.
     */
    private void updateFirstMsg(CmdArray cmdArray, String contactID) {
        MessageEntity fistMsg = new MessageEntity();
        fistMsg.receiverType = 1;
        fistMsg.mid = cmdArray.getMsgId();
        fistMsg.receiver = contactID;
        fistMsg.msgType = 1;
        fistMsg.status = 1;
        fistMsg.mTime = cmdArray.getTime();

        String rs = "你们已经是好友了，开始聊天吧";
        fistMsg.content = rs;

        ImManager.getInstance().getDb().messageDao().insertAll(fistMsg);
        // Without a chat row, one is built from the stored contact with unreadCount 1 (incremented
        // from 0). Otherwise the existing row's time, count and last message are updated through
        // the DAO.
        if (ImManager.getInstance().getDb().chatsDao().hasItem(contactID) <= 0) {
            ChatsEntity chatsEntity = new ChatsEntity();
            chatsEntity.talkID = contactID;
            chatsEntity.chatType = 11;
            // The contact is read here before the caller saves its updated row, so the chat takes
            // the name and images stored before this reply.
            ContactEntity item = ImManager.getInstance().getDb().contactDao().loadContact(contactID);
            if (item != null) {
                chatsEntity.talkName = item.uname;
                chatsEntity.talkThumb = item.thumbnail;
                chatsEntity.talkIcon = item.headIcon;
            }
            chatsEntity.lastMsg = rs;
            chatsEntity.unreadCount++;
            chatsEntity.lastTime = cmdArray.getTime();

            ImManager.getInstance().getDb().chatsDao().insertChats(chatsEntity);
        } else {
            ImManager.getInstance().getDb().chatsDao().updateMsgTimeCount(contactID, cmdArray.getTime(), rs);
        }
    }

    /**
     * 加载新增好友信息
     */
    private void handleAddedFriend(CmdArray cmdArray) {
        // Handles a FRIEND reply listing friend ids. It first closes the "chat" status for this
        // message id, then fetches details only for ids not already stored as friends.
        if (cmdArray.validateMsgId()) {
            String mid = cmdArray.getMsgId();
            if (mid == null) {
                return;
            }
            SocketStatusManager.getInstance().setAllDone("chat", mid);

            Map<String, String> map = cmdArray.getResponseMap();
            String s = map.get("f");
            if (s != null) {
                // For f "a,b,c" with stored friends [a], USER requests go out for b and c, each
                // under a new UUID. Empty ids from doubled commas are skipped.
                String[] split = s.split(",");
                if (split.length > 0) {
                    List<String> list = ImManager.getInstance().getDb().contactDao().loadFriends();
                    List<String> asList = new ArrayList<>(Arrays.asList(split));
                    if (list != null && !list.isEmpty()) {
                        asList.removeAll(list);
                    }
                    for (String item : asList) {
                        if (!TextUtils.isEmpty(item)) {
                            AppProfile.getInstance().send(Instruction.userInfo(item, StringUtils.getUUID(), null));
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除好友
     */
    private void handleDeleteUser(CmdArray cmdArray) {
        // Handles a DEL reply. The contact id must have been registered under the request id, and
        // callback code 14 reports the result.
        if (cmdArray.validateMsgId()) {
            String msgid = cmdArray.getMsgId();
            String contactID = mMap.remove(msgid);
            if (TextUtils.isEmpty(contactID)) {
                ImMsgContainer.getInstance().errorCb(msgid, 14);
                return;
            }

            // When the code fails validateCode, neither callback is sent.
            if (cmdArray.validateCode()) {
                if ("0".equalsIgnoreCase(cmdArray.getCode())) {
                    // Deleting keeps the contact row but sets its status to 2. It then removes the
                    // chat and, when an account id is known, the messages between the contact and
                    // this account.
                    ImManager.getInstance().getDb().contactDao().updateStatus(contactID, 2);
                    // 清除聊天
                    ImManager.getInstance().getDb().chatsDao().delete(contactID);
                    String accountID = MtNetUtil.getInstance().getAccountID();
                    if (!TextUtils.isEmpty(accountID)) {
                        ImManager.getInstance().getDb().messageDao().deleteUserMsg(contactID, accountID);
                    }
                    ImMsgContainer.getInstance().sendCb(msgid, 14, null);
                } else {
                    ImMsgContainer.getInstance().errorCb(msgid, 14);
                }
            }
        }
    }

    /**
     * 处理发送消息 cmd 指令
     *
     * @param cmdArray 发送消息指令
     */
    private void handleSendMsg(CmdArray cmdArray) {
        // Handles a SEND acknowledgement for an outgoing message, found by the reply's message id.
        // Status 6 marks a failed send and 5 a delivered one, each stamped with the reply time,
        // and results go to callback code 16.
        if (!cmdArray.validateMsgId()) {
            return;
        }
        String msgID = cmdArray.getMsgId();

        MessageEntity messageEntity = ImManager.getInstance().getDb().messageDao().loadMessage(msgID);
        // A message that is unknown or has no receiver is marked failed, since there is no
        // conversation to attach a notice to.
        if (messageEntity == null || TextUtils.isEmpty(messageEntity.receiver)) {
            ImManager.getInstance().getDb().messageDao().updateStatusAndTime(msgID, 6, cmdArray.getTime());
            ImMsgContainer.getInstance().errorCb(msgID, 16);
            return;
        }

        // 发送消息
        if ("JM900017".equalsIgnoreCase(cmdArray.getCode())
                || "JM900018".equalsIgnoreCase(cmdArray.getCode())
                || "JM900019".equalsIgnoreCase(cmdArray.getCode())
                || "JM900025".equalsIgnoreCase(cmdArray.getCode())
        ) {
            // JM900017, JM900018 and JM900019 mean the sender is not the receiver's friend;
            // JM900025 means the sender is not in the group. A receiver missing from contacts is
            // fetched with a USER request first.
            if (ImManager.getInstance().getDb().contactDao().hasItem(messageEntity.receiver) <= 0) {
                AppProfile.getInstance().send(Instruction.userInfo(messageEntity.receiver, StringUtils.getUUID(), null));
            }

            ImManager.getInstance().getDb().messageDao().updateStatusAndTime(msgID, 6, cmdArray.getTime());
            ImMsgContainer.getInstance().errorCb(msgID, 16);

            // Besides failing the original message, this stores a local notice in the same
            // conversation and announces it on callback code 17, with its id under msgID. The
            // notice has msgType 0, a new UUID and the current time in seconds as a double.
            MessageEntity noticeEntity = new MessageEntity();
            noticeEntity.mid = StringUtils.getUUID();
            noticeEntity.receiver = messageEntity.receiver;
            noticeEntity.msgType = 0;
            if ("JM900017".equalsIgnoreCase(cmdArray.getCode())
                    || "JM900018".equalsIgnoreCase(cmdArray.getCode())
                    || "JM900019".equalsIgnoreCase(cmdArray.getCode())) {
                noticeEntity.receiverType = 1;
                noticeEntity.content = "你还不是对方的好友";
            } else {
                noticeEntity.receiverType = 2;
                noticeEntity.content = "你还不是此群的成员";
            }
            noticeEntity.status = 1;
            noticeEntity.mTime = System.currentTimeMillis() / 1000d;

            ImManager.getInstance().getDb().messageDao().insertAll(noticeEntity);

            Map<String, String> bundle = new HashMap<>();
            bundle.put("msgID", noticeEntity.mid);
            ImMsgContainer.getInstance().sendCb(noticeEntity.mid, 17, bundle);
        } else if (!"0".equalsIgnoreCase(cmdArray.getCode())) {
            ImManager.getInstance().getDb().messageDao().updateStatusAndTime(msgID, 6, cmdArray.getTime());
            ImMsgContainer.getInstance().errorCb(msgID, 16);
        } else {
            ImManager.getInstance().getDb().messageDao().updateStatusAndTime(msgID, 5, cmdArray.getTime());
            ImMsgContainer.getInstance().sendCb(msgID, 16, null);
        }
    }


    /**
     * 处理已加入群列表
     */
    private void handleJoinedGroup(CmdArray cmdArray) {
        // Handles a GLIST reply listing the joined group ids. If every listed group is already
        // stored, they are all marked status 1; otherwise INFO requests are sent for the unknown
        // ones.
        if (cmdArray.validateMsgId()) {
            String mid = cmdArray.getMsgId();
            if (mid == null) {
                return;
            }
            Map<String, String> map = cmdArray.getResponseMap();
            String s = map.get("glist");
            if (s != null) {
                // Splitting drops trailing empty strings. "g1,g2" gives two ids; "" gives one
                // empty id that the loop skips; ",," gives none, which falls through to closing
                // the status.
                String[] gids = s.split(",");
                if (gids.length > 0) {

                    // The result of loadContacts is used as the set of groups already stored.
                    // Every listed id missing from it gets its own INFO request.
                    List<String> chats = ImManager.getInstance().getDb().contactDao().loadContacts(Arrays.asList(gids));
                    if (chats == null) {
                        chats = new ArrayList<>();
                    }
                    List<String> groupInfoInstructions = new ArrayList<>();
                    // The builder pairs this GLIST command with the id of every INFO request
                    // created for it.
                    RelationshipChange.DelayMsgBuilder builder = new RelationshipChange.DelayMsgBuilder().withCmd(cmdArray);
                    for (String gid : gids) {
                        if (TextUtils.isEmpty(gid)) {
                            continue;
                        }
                        if (!chats.contains(gid)) {
                            String msgID = StringUtils.getUUID();
                            builder.mappingKey(msgID);
                            groupInfoInstructions.add(Instruction.groupInfo(gid, msgID));
                        }
                    }

                    // The delayed message is registered with RelationshipChange before the
                    // requests are sent, so it is in place before any of their replies can arrive.
                    if (!groupInfoInstructions.isEmpty()) {
                        RelationshipChange.getInstance().addDelayMsg(builder.build());
                        AppProfile.getInstance().send(groupInfoInstructions);
                    } else {
                        // When all groups are known, every listed id gets status 1 at once, the
                        // "chat" status is closed and callback code 11 reports success.
                        ImManager.getInstance().getDb().contactDao().updateStatus(Arrays.asList(gids), 1);
                        SocketStatusManager.getInstance().setAllDone("chat", mid);
                        ImMsgContainer.getInstance().sendCb(mid, 11, null);
                    }
                    return;
                }
            }
            // A missing glist, or one made only of commas, just closes the "chat" status with no
            // callback.
            SocketStatusManager.getInstance().setAllDone("chat", mid);
        }
    }

    /**
     * 创建群聊
     */
    private void handleNewGroup(CmdArray cmdArray) {
        // Handles a NEW reply for a group this user created. It writes the group contact, its
        // members, an invitation message and a chat row, then reports gid and gName on callback
        // code 7. A non-"0" code or a missing gid, member list or manager fails with code 7.
        String msgID = cmdArray.getMsgId();
        Map<String, String> map = cmdArray.getResponseMap();
        String newId = map.get("gid");
        String gName = map.get("gName");
        String uids = map.get("users");
        String gm = map.get("gm");
        long ver = StringUtils.strToLong(map.get("ver"));

        if (!cmdArray.getCode().equals("0") || TextUtils.isEmpty(newId) || TextUtils.isEmpty(uids) || TextUtils.isEmpty(gm)) {
            JMLog.i("ccc gi check err " + cmdArray.getCode() + " " + newId + " " + uids + " " + gm);
            // 创建群失败
            ImMsgContainer.getInstance().errorCb(msgID, 7);
            return;
        }


        // 创建群成功
        List<String> users = new ArrayList<>(Arrays.asList(uids.split(",")));

        // Only the first nine listed members are read for names and avatars. When the list is
        // non-empty and the manager is found, the manager is moved to the front so it leads the
        // default name, the avatar grid and the invitation text.
        List<PartialField.User> userList = ImManager.getInstance().getDb().contactDao().loadFieldUsers(users.subList(0, users.size() > 9 ? 9 : users.size()));
        PartialField.User owner = ImManager.getInstance().getDb().contactDao().loadFieldUser(gm);
        if (!userList.isEmpty() && owner != null) {
            userList.remove(owner);
            userList.add(0, owner);
        }

        String thumName = newId + "_" + System.currentTimeMillis() / 1000 + ".jpg";
        String thumbnail = FileUtils.thumbnailDir() + File.separator + thumName;
        List<String> files = new ArrayList<>();

        // defaultName is created only when the server sent no name; a null builder below means the
        // given name is kept.
        StringBuilder defaultName = null;
        boolean empty = TextUtils.isEmpty(gName);
        if (empty) {
            defaultName = new StringBuilder();
            gName = "";
        }
        String msgText = null;
        // With members A (manager), B and C and no server name, the default name becomes "A、B、C"
        // (first four at most) and the text becomes "\"A\"  邀请了 \"B、C\" 加入群聊". The trailing "、"
        // left by the loop is removed by deleteCharAt.
        if (!userList.isEmpty()) {
            StringBuilder inviteText = new StringBuilder();
            inviteText.append("\"");
            inviteText.append(userList.get(0).uname);
            inviteText.append("\" ");
            inviteText.append(" 邀请了 \"");

            int size = userList.size();
            for (int i = 0; i < size; i++) {
                PartialField.User user = userList.get(i);
                if (i < 4 && defaultName != null) {
                    defaultName.append(user.uname);
                    defaultName.append("、");
                }

                if (i < 9 && !TextUtils.isEmpty(user.thumbnail)) {
                    files.add(user.thumbnail);
                }

                if (i != 0) {
                    inviteText.append(user.uname);
                    inviteText.append("、");
                }
            }

            if (defaultName != null) {
                defaultName.deleteCharAt(defaultName.length() - 1);
                gName = defaultName.toString();
            }

            inviteText.deleteCharAt(inviteText.length() - 1);
            inviteText.append("\" 加入群聊");
            msgText = inviteText.toString();
        }
        // The composite avatar is built from up to nine member thumbnails. The path returned by
        // gen is what is stored on the group and the chat.
        String path = new GroupBitmapGen().gen(files, thumbnail);

        ContactEntity entity = new ContactEntity();
        entity.contactID = newId;
        entity.utype = 21;
        entity.uname = gName;
        entity.groupManager = gm;

        Map<String, String> pyMap = PinYinUtils.toPinYin(gName);
        entity.quanPin = pyMap.get("qp");
        entity.pyInitial = pyMap.get("cap");
        entity.joinTime = cmdArray.getTime();
        entity.thumbnail = path;
        // The new group is stored with status 2 and marked as having full member info, since the
        // reply carried the whole member list.
        entity.status = 2;
        entity.isFullGroupInfo = true;
        entity.ver = ver;

        // The manager is moved to the front of the full member list, and each member gets a join
        // time 0.000001 later than the one before. At time 100.0 the manager gets 100.0 and the
        // next member 100.000001, so the stored join times keep this order.
        users.remove(gm);
        users.add(0, gm);
        List<GroupEntity> joinItems = new ArrayList<>();
        double time = cmdArray.getTime();
        for (int i = 0, listSize = users.size(); i < listSize; i++) {
            GroupEntity groupEntity = new GroupEntity();
            groupEntity.gid = newId;
            groupEntity.uid = users.get(i);
            groupEntity.joinType = 2;
            groupEntity.joinTime = time;
            time += 0.000001;
            joinItems.add(groupEntity);
        }

        MessageEntity firstMsg = new MessageEntity();
        firstMsg.mid = StringUtils.getUUID();
        firstMsg.receiverType = 2;
        firstMsg.receiver = newId;
        firstMsg.msgType = 1;
        firstMsg.content = msgText;
        firstMsg.status = 1;
        firstMsg.mTime = cmdArray.getTime();

        ChatsEntity chatsEntity = new ChatsEntity();
        chatsEntity.talkID = newId;
        chatsEntity.chatType = 21;
        chatsEntity.talkName = gName;
        chatsEntity.talkThumb = path;
        // unreadCount goes from 0 to 1, so the invitation shows as unread.
        chatsEntity.unreadCount++;
        chatsEntity.lastMsg = msgText;
        chatsEntity.lastTime = cmdArray.getTime();

        // All four rows are written only after every object has been built.
        ImManager.getInstance().getDb().contactDao().insertGroup(entity);
        ImManager.getInstance().getDb().groupDao().insertGroup(joinItems);
        ImManager.getInstance().getDb().messageDao().insertAll(firstMsg);
        ImManager.getInstance().getDb().chatsDao().insertChats(chatsEntity);

        Map<String, String> bundle = new HashMap<>();
        bundle.put("gid", newId);
        bundle.put("gName", gName);
        ImMsgContainer.getInstance().sendCb(msgID, 7, bundle);
    }

    /**
     * 处理群成员列表 cmd 指令
     */
    private void handleListGroupUser(CmdArray cmdArray) {
        // Handles a LIST reply with a group's member ids. The request id maps to the group id, and
        // the group id, when registered, maps to the manager; both entries are removed before the
        // code is checked.
        String mid = cmdArray.getMsgId();
        String gid = mMap.remove(mid);
        String adminID = null;
        if (!TextUtils.isEmpty(gid)) {
            adminID = mMap.remove(gid);
        }

        if ("0".equalsIgnoreCase(cmdArray.getCode())) {
            Map<String, String> map = cmdArray.getResponseMap();
            String rs = map.get("uid");
            // Without members or a known group, nothing is written and no callback is sent.
            if (TextUtils.isEmpty(rs) || TextUtils.isEmpty(gid)) {
                JMLog.e("list : data not enough");
                return;
            }
            List<String> uins = new ArrayList<>(Arrays.asList(rs.split(",")));
            // aliasList holds the stored membership rows among the listed ids. holder is a reused
            // probe whose uid is set for each member, and contains and indexOf match it through
            // PartialField.Alias equals.
            List<PartialField.Alias> aliasList = ImManager.getInstance().getDb().groupDao().loadPartialGroupNick(gid, uins);
            if (aliasList == null) {
                aliasList = new ArrayList<>();
            }

            List<String> keys = new ArrayList<>();
            List<String> userInfoInstructions = new ArrayList<>();
            // The manager is moved to the front so that, if it is a new member, it gets the
            // earliest join time.
            if (!TextUtils.isEmpty(adminID)) {
                uins.remove(adminID);
                uins.add(0, adminID);
            }

            List<GroupEntity> entityList = new ArrayList<>();
            double time = cmdArray.getTime();
            PartialField.Alias holder = new PartialField.Alias();
            for (String uin : uins) {
                if (TextUtils.isEmpty(uin)) {
                    continue;
                }
                holder.uid = uin;
                if (aliasList.contains(holder)) {
                    // USER requests are capped: the check runs before each add and allows sizes 0
                    // through 10, so at most eleven requests go out per reply. Known members are
                    // requested only when their group nickname is missing.
                    if (userInfoInstructions.size() <= 10) {
                        int i = aliasList.indexOf(holder);
                        if (i >= 0) {
                            if (aliasList.get(i).groupNick == null) {
                                String requestMid = StringUtils.getUUID();
                                keys.add(requestMid);
                                userInfoInstructions.add(Instruction.userInfo(uin, requestMid, gid));
                            }
                        }
                    }
                } else {
                    // Unknown members get a new membership row. The join time rises by 0.000001
                    // for each new member only, keeping list order among them.
                    GroupEntity entity = new GroupEntity();
                    entity.gid = gid;
                    entity.uid = uin;
                    entity.joinType = 2;
                    entity.joinTime = time;
                    entityList.add(entity);
                    if (userInfoInstructions.size() <= 10) {
                        String requestMid = StringUtils.getUUID();
                        keys.add(requestMid);
                        userInfoInstructions.add(Instruction.userInfo(uin, requestMid, gid));
                    }
                    time += 0.000001;
                }
            }

            if (!entityList.isEmpty()) {
                ImManager.getInstance().getDb().groupDao().insertGroup(entityList);
            }

            // The new request ids are attached to this LIST id in RelationshipChange before
            // sending. When no request is needed, the group is marked as having full member info.
            if (!userInfoInstructions.isEmpty()) {
                RelationshipChange.getInstance().appendKey(mid, keys);
                AppProfile.getInstance().send(userInfoInstructions);
            } else {
                ImManager.getInstance().getDb().contactDao().updateFullGroupInfo(gid, true);
            }

        } else if ("JM900007".equalsIgnoreCase(cmdArray.getCode())) {
        }
    }

    /**
     * 处理查询群详情 cmd 指令
     */
    private void handleGroupInfo(CmdArray cmdArray) {
        // Handles an INFO reply with a group's name, manager, member count and version, reporting
        // on callback code 6. The code must be "0", and gid and gm must be present.
        String mid = cmdArray.getMsgId();
        Map<String, String> map = cmdArray.getResponseMap();
        String gid = map.get("gid");
        int users = StringUtils.strToInt(map.get("users"));
        String gName = map.get("gName");
        String gm = map.get("gm");
        long ver = StringUtils.strToLong(map.get("ver"));

        if (!cmdArray.getCode().equals("0") || TextUtils.isEmpty(gid) || TextUtils.isEmpty(gm)) {
            JMLog.i("ccc gi check err " + cmdArray.getCode() + " " + gid + " " + users + " " + gm);
            ImMsgContainer.getInstance().errorCb(mid, 6);
            return;
        }

        // A stored group's fields are refreshed only when the version differs. Either way, having
        // fewer stored members than the reported count sends a LIST request under a new id mapped
        // to the group, and success is reported.
        ContactEntity group = ImManager.getInstance().getDb().contactDao().loadContact(gid);
        if (group != null) {
            // A name change also renames the chat, using the reply time. The manager is replaced
            // only when it differs from the stored one.
            if (ver != group.ver) {
                if (!TextUtils.isEmpty(gName)) {
                    if (!gName.equals(group.uname)) {
                        group.uname = gName;
                        ImManager.getInstance().getDb().chatsDao().updateName(gid, gName, cmdArray.getTime());
                    }
                }
                if (!TextUtils.isEmpty(gm)) {
                    if (!gm.equals(ImManager.getInstance().getDb().contactDao().getGm(gid))) {
                        group.groupManager = gm;
                    }
                }
                group.ver = ver;
                ImManager.getInstance().getDb().contactDao().insertGroup(group);
                // With users 5 and 3 stored rows, LIST is sent and the method returns, skipping
                // the full-info check below. With 5 stored rows, success is reported and the
                // method goes on.
                if (ImManager.getInstance().getDb().groupDao().countGroupUser(gid) < users) {
                    String msgID = StringUtils.getUUID();
                    mMap.put(msgID, gid);
                    AppProfile.getInstance().send(Instruction.listGroupUser(gid, msgID));
                    ImMsgContainer.getInstance().sendCb(mid, 6, null);
                    return;
                } else {
                    ImMsgContainer.getInstance().sendCb(mid, 6, null);
                }
            } else {
                if (ImManager.getInstance().getDb().groupDao().countGroupUser(gid) < users) {
                    String msgID = StringUtils.getUUID();
                    mMap.put(msgID, gid);
                    AppProfile.getInstance().send(Instruction.listGroupUser(gid, msgID));
                    ImMsgContainer.getInstance().sendCb(mid, 6, null);
                    return;
                }
                ImMsgContainer.getInstance().sendCb(mid, 6, null);
            }

            // A group not yet marked as having full member info gets a LIST request even when the
            // count matched.
            if (!group.isFullGroupInfo) {
                String msgID = StringUtils.getUUID();
                mMap.put(msgID, gid);
                AppProfile.getInstance().send(Instruction.listGroupUser(gid, msgID));
            }
        } else {
            // An unknown group whose members are already stored (stored count at least the
            // reported count) is created now. Otherwise its members are fetched first.
            if (ImManager.getInstance().getDb().groupDao().countGroupUser(gid) >= users) {
                // Up to nine stored members, in the order loadOrderedUsers returns, supply the
                // default name and the avatar. The manager is moved to the front, as in
                // handleNewGroup.
                List<String> list = ImManager.getInstance().getDb().groupDao().loadOrderedUsers(gid, 9);
                List<PartialField.User> userList;
                if (list == null || list.isEmpty()) {
                    userList = new ArrayList<>();
                } else {
                    userList = ImManager.getInstance().getDb().contactDao().loadFieldUsers(list);
                }

                PartialField.User owner = ImManager.getInstance().getDb().contactDao().loadFieldUser(gm);
                if (!userList.isEmpty() && owner != null) {
                    userList.remove(owner);
                    userList.add(0, owner);
                }

                String thumName = gid + "_" + System.currentTimeMillis() / 1000 + ".jpg";
                List<String> files = new ArrayList<>();
                StringBuilder defaultName = null;
                if (TextUtils.isEmpty(gName)) {
                    defaultName = new StringBuilder();
                    gName = "";
                }
                if (!userList.isEmpty()) {
                    int size = userList.size();
                    for (int i = 0; i < size; i++) {
                        PartialField.User user = userList.get(i);
                        if (i < 4 && defaultName != null) {
                            defaultName.append(user.uname);
                            defaultName.append("、");
                        }
                        if (i < 9 && !TextUtils.isEmpty(user.thumbnail)) {
                            files.add(user.thumbnail);
                        }
                    }

                    if (defaultName != null) {
                        defaultName.deleteCharAt(defaultName.length() - 1);
                        gName = defaultName.toString();
                    }
                }

                String thumbnail = FileUtils.thumbnailDir() + File.separator + thumName;
                // The requested thumbnail path is what gets stored on the group.
                new GroupBitmapGen().gen(files, thumbnail);
                ContactEntity entity = new ContactEntity();
                entity.contactID = gid;
                entity.utype = 21;
                entity.uname = gName;
                entity.groupManager = gm;

                Map<String, String> pyMap = PinYinUtils.toPinYin(gName);
                entity.quanPin = pyMap.get("qp");
                entity.pyInitial = pyMap.get("cap");
                entity.joinTime = cmdArray.getTime();
                entity.thumbnail = thumbnail;
                // The status is the value registered under the group id in mMap, parsed as an int
                // and consumed here.
                entity.status = StringUtils.strToInt(mMap.remove(gid));
                entity.ver = ver;

                ImManager.getInstance().getDb().contactDao().insertGroup(entity);
            } else {
                // For missing members, the INFO id is appended as its own key, the LIST id is
                // mapped to the group, and the group is mapped to its manager. handleListGroupUser
                // reads that manager back to order the list. This command is then handed to
                // RelationshipChange as a delayed message keyed by the LIST id before the request
                // goes out. No callback is sent on this path.
                RelationshipChange.getInstance().appendKey(mid, mid);
                String msgID = StringUtils.getUUID();
                mMap.put(msgID, gid);
                mMap.put(gid, gm);
                RelationshipChange.getInstance().addDelayMsg(new RelationshipChange.DelayMsgBuilder().mappingKey(msgID).withCmd(cmdArray).build());
                AppProfile.getInstance().send(Instruction.listGroupUser(gid, msgID));
            }

        }
    }

    /**
     * 处理加入群 cmd 命令
     */
    private void handleJoinGroup(CmdArray cmdArray) {
        // Handles a JOIN reply. The request id maps to the id of a stored message whose status
        // records the outcome: 7 on success, 3 on JM900006 or JM900003.
        String mid = null;
        String msgID = null;
        if (cmdArray.validateMsgId()) {
            mid = cmdArray.getMsgId();
            msgID = mMap.remove(mid);
        }
        if ("0".equals(cmdArray.getCode())) {
            // success
            if (msgID != null) {
                ImManager.getInstance().getDb().messageDao().updateStatus(msgID, 7);
            }
            // Callback codes are 1 for success and for generic failure, 201 for JM900006 and 202
            // for JM900003.
            ImMsgContainer.getInstance().sendCb(mid, 1, null);
        } else if ("JM900006".equalsIgnoreCase(cmdArray.getCode())) {
            ImManager.getInstance().getDb().messageDao().updateStatus(msgID, 3);
            ImMsgContainer.getInstance().errorCb(mid, 201);
        } else if ("JM900003".equalsIgnoreCase(cmdArray.getCode())) {
            ImManager.getInstance().getDb().messageDao().updateStatus(msgID, 3);
            ImMsgContainer.getInstance().errorCb(mid, 202);
        } else {
            ImMsgContainer.getInstance().errorCb(mid, 1);
        }
    }

    /**
     * 邀请加入群
     */
    private void handleInviteGroup(CmdArray cmdArray) {
        // Handles an INVITE reply, reporting on callback code 18 or a code-specific error.
        String mid = null;
        if (cmdArray.validateMsgId()) {
            mid = cmdArray.getMsgId();
        }
        switch (cmdArray.getCode()) {
            // For JM900024 and JM900026 the invitations are sent from here. The registered value
            // "groupId|uid1,uid2" must split on "|" into exactly two parts.
            case "JM900024":
            case "JM900026":
                if (TextUtils.isEmpty(mid)) {
                    ImMsgContainer.getInstance().errorCb(mid, 18);
                    return;
                }
                String s = mMap.remove(mid);
                if (TextUtils.isEmpty(s)) {
                    ImMsgContainer.getInstance().errorCb(mid, 18);
                    return;
                }
                // "g1|u1,u2" yields group g1 and two invitations, while "g1" or "g1|u1|x" fail
                // with code 18.
                String[] split = s.split("\\|");
                if (split.length != 2) {
                    ImMsgContainer.getInstance().errorCb(mid, 18);
                    return;
                }

                String groupID = split[0];
                String[] invitedIDList = split[1].split(",");

                ContactEntity groupEntity = ImManager.getInstance().getDb().contactDao().loadContact(groupID);
                for (String uid : invitedIDList) {
                    // Each invitation uses a fresh UUID in both id positions. The body names this
                    // user and the group's stored name, or an empty name if the group is not
                    // stored.
                    String msgID = StringUtils.getUUID();
                    String body = "\"" + MtUserInfo.getInstance().getName() + "\" 邀请你加入群聊\" " + (groupEntity == null ? "" : groupEntity.uname) + "\"，进入可查看详情";
                    String imMsg = Instruction.sendGroupInvitation(groupID, "邀请你加入群聊", body,
                            null, MtNetUtil.getInstance().getAccountID(), msgID, uid, msgID, false);
                    AppProfile.getInstance().send(imMsg);
                }

                ImMsgContainer.getInstance().sendCb(mid, 18, null);
                break;
            case "JM900003":
                ImMsgContainer.getInstance().errorCb(mid, 202);
                break;
            // Code "0" succeeds without consuming the pending entry or sending anything.
            case "0":
                ImMsgContainer.getInstance().sendCb(mid, 18, null);
                break;
            case "JM900004":
                ImMsgContainer.getInstance().errorCb(mid, 206);
                break;
            case "JM900006":
                ImMsgContainer.getInstance().errorCb(mid, 201);
                break;
            case "JM900027":
                ImMsgContainer.getInstance().errorCb(mid, 205);
                break;
            default:
                ImMsgContainer.getInstance().errorCb(mid, 18);
                break;
        }
    }

    /**
     * 退出群
     */
    private void handleQuitGroup(CmdArray cmdArray) {
        // Handles a QUIT reply, where the request id maps to the group id. Code "0" and JM900005
        // both count as having left, and a logged-in account is required.
        String mid = null;
        if (cmdArray.validateMsgId()) {
            mid = cmdArray.getMsgId();
        }
        String accountID = MtNetUtil.getInstance().getAccountID();
        String groupID = TextUtils.isEmpty(mid) ? null : mMap.remove(mid);
        if (!TextUtils.isEmpty(groupID) && !TextUtils.isEmpty(accountID) && ("0".equals(cmdArray.getCode()) || "JM900005".equalsIgnoreCase(cmdArray.getCode()))) {
            // The avatar path is read before the group row is deleted, since that row holds it,
            // and the file is removed only after all rows are gone.
            String path = ImManager.getInstance().getDb().contactDao().getGroupThumbPath(groupID);

            ImManager.getInstance().getDb().chatsDao().delete(groupID);
            ImManager.getInstance().getDb().messageDao().deleteGroupMsg(groupID);
            ImManager.getInstance().getDb().groupDao().delete(groupID);
            ImManager.getInstance().getDb().contactDao().deleteGroup(groupID);

            FileUtils.deleteFile(path);

            ImMsgContainer.getInstance().sendCb(mid, 2, null);
        } else if ("JM900028".equalsIgnoreCase(cmdArray.getCode())) {
            // JM900028 gets its own error code 210; every other failure uses 2.
            ImMsgContainer.getInstance().errorCb(mid, 210);
        } else {
            ImMsgContainer.getInstance().errorCb(mid, 2);
        }
    }

    /**
     * 修改群名称
     *
     * @param cmdArray 群名称指令
     */
    private void handleNewGroupName(CmdArray cmdArray) {
        // Handles a MODIFY reply: the request id maps to the group id, and the group id to the new
        // name. Both entries are removed before the code is checked, so they are consumed on
        // failure too.
        String mid = null;
        if (cmdArray.validateMsgId()) {
            mid = cmdArray.getMsgId();
        }
        String accountID = MtNetUtil.getInstance().getAccountID();
        String groupID = TextUtils.isEmpty(mid) ? null : mMap.remove(mid);
        String name = TextUtils.isEmpty(groupID) ? null : mMap.remove(groupID);
        if (!TextUtils.isEmpty(groupID) && !TextUtils.isEmpty(accountID) && "0".equals(cmdArray.getCode())) {
            // The group contact and its chat are renamed, and the chat also takes the reply time.
            ImManager.getInstance().getDb().contactDao().updateName(groupID, name);
            ImManager.getInstance().getDb().chatsDao().updateName(groupID, name, cmdArray.getTime());

            ImMsgContainer.getInstance().sendCb(mid, 10, null);
        } else {
            ImMsgContainer.getInstance().errorCb(mid, 10);
        }
    }

    /**
     * 修改群昵称
     */
    private void handleNewGroupAlias(CmdArray cmdArray) {
        // Handles a QNAME reply with the same two-step lookup as handleNewGroupName. It also
        // requires a non-empty name, stores it as this account's alias in the group, and reports
        // on callback code 19.
        String mid = null;
        if (cmdArray.validateMsgId()) {
            mid = cmdArray.getMsgId();
        }
        String accountID = MtNetUtil.getInstance().getAccountID();
        String groupID = TextUtils.isEmpty(mid) ? null : mMap.remove(mid);
        String name = TextUtils.isEmpty(groupID) ? null : mMap.remove(groupID);
        if (!TextUtils.isEmpty(groupID) && !TextUtils.isEmpty(accountID) && !TextUtils.isEmpty(name) && "0".equals(cmdArray.getCode())) {
            ImManager.getInstance().getDb().groupDao().updateAlias(accountID, groupID, name);


            ImMsgContainer.getInstance().sendCb(mid, 19, null);
        } else {
            ImMsgContainer.getInstance().errorCb(mid, 19);
        }
    }

    /**
     * 群保存/移除会话
     */
    private void handleSaveGroup(CmdArray cmdArray, boolean isSave) {
        // SAVE and RM both accept "0" or JM900011 as success, and the pending entry (a contact id)
        // is consumed only on that path. Save sets status 1 and reports code 12; remove sets
        // status 2 and reports code 13.
        if (("0".equals(cmdArray.getCode()) || "JM900011".equals(cmdArray.getCode())) && cmdArray.validateMsgId()) {
            String key = mMap.remove(cmdArray.getMsgId());

            if (!TextUtils.isEmpty(key)) {
                ImManager.getInstance().getDb().contactDao().updateStatus(key, isSave ? 1 : 2);
                ImMsgContainer.getInstance().sendCb(cmdArray.getMsgId(), isSave ? 12 : 13, null);

                return;
            }
        }
        ImMsgContainer.getInstance().errorCb(cmdArray.getMsgId(), isSave ? 12 : 13);
    }

    /**
     * 离线操作
     *
     * @param cmdArray OFFMSG 离线指令
     */
    private void handleOfflineMsg(CmdArray cmdArray) {
        // Handles an OFFMSG reply carrying one batch of stored items in glist. A failed code, an
        // empty glist or a glist made only of commas just closes the "chat" status for this
        // request.
        if ("0".equals(cmdArray.getCode())) {
            Map<String, String> map = cmdArray.getResponseMap();
            String s = map.get("glist");
            if (TextUtils.isEmpty(s)) {
                if (cmdArray.validateMsgId()) {
                    SocketStatusManager.getInstance().setAllDone("chat", cmdArray.getMsgId());
                }
                return;
            }
            // Items are comma-separated, and trailing empty strings are dropped, so a glist made
            // only of commas gives zero items and takes the else branch below.
            String[] msgList = s.split(",");
            if (msgList.length > 0) {
                // The batch is processed on the network executor, so this method returns before
                // the items are handled, and the nested handlers touch mMap from that thread.
                AppExecutors.getInstance().networkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        // lastTime stays -1 when no item has a valid time. Otherwise it holds the
                        // time of the last valid item in batch order, which is not necessarily the
                        // largest.
                        double lastTime = -1d;
                        for (String item : msgList) {
                            // CMD items are split on ":" and re-enter parse, so any command type
                            // can be replayed. MSG items split on "|" into a header and a body for
                            // MsgInstructionHandler and need at least two parts. Items with other
                            // prefixes are skipped.
                            if (item.startsWith("CMD")) {
                                String[] cmdsTemp = item.split(":");
                                CmdArray item_cmd = new CmdArray.Build().array(cmdsTemp).build();
                                if (item_cmd.isValidate() && item_cmd.validateTime()) {
                                    lastTime = item_cmd.getTime();
                                }
                                CmdInstructionHandler.getInstance().parse(item_cmd);
                            } else if (item.startsWith("MSG")) {
                                String[] msgsTemp = item.split("\\|");
                                if (msgsTemp.length >= 2) {
                                    MsgArray msgArray = new MsgArray.Build().header(msgsTemp[0]).body(msgsTemp[1]).build();
                                    if (msgArray.isValidate() && msgArray.validateTime()) {
                                        lastTime = msgArray.getTime();
                                    }
                                    MsgInstructionHandler.getInstance().parse(msgArray);
                                }
                            }
                        }

                        // After the batch, a new UUID is marked as initialising and receiving
                        // before the next OFFMSG request is sent under it, and the current request
                        // is closed in between. The next request passes lastTime. No further
                        // request is sent once a reply has an empty glist.
                        String uuid = StringUtils.getUUID();
                        SocketStatusManager.getInstance().setInitAndReceiving("chat", uuid);
                        if (cmdArray.validateMsgId()) {
                            SocketStatusManager.getInstance().setAllDone("chat", cmdArray.getMsgId());
                        }
                        AppProfile.getInstance().send(Instruction.offMsg(lastTime, uuid));
                    }
                });
            } else {
                if (cmdArray.validateMsgId()) {
                    SocketStatusManager.getInstance().setAllDone("chat", cmdArray.getMsgId());
                }
            }
        } else {
            if (cmdArray.validateMsgId()) {
                SocketStatusManager.getInstance().setAllDone("chat", cmdArray.getMsgId());
            }
        }
    }

    /**
     * 群在线成员数量
     *
     * @param cmdArray 命令数组
     */
    private void handleOnlineGroupUser(CmdArray cmdArray) {

    }

}
