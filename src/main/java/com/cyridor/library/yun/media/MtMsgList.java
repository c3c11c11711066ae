/*
 * Keeps two static queues of incoming messages. Ordinary messages go into a bounded FIFO that
 * suitable() drains one at a time. pullMedia messages are buffered and released as one batch by
 * getMsgList once no new one has arrived for more than GAP ms, or once NUM are waiting.
 */
package com.cyridor.library.yun.media;

import com.cyridor.library.yun.net.socket.data.command.MsgInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 特殊消息多媒体缓存队列处理
 * 多媒体消息先存入缓存区，距最后一次添加超过一定时间或缓存数量达到上限时，
 * 将缓存区的消息全部移入待发送集合并返回，之后缓存区置空
 */
public class MtMsgList {
    private static final String MEDIA_TYPE = "pullMedia";
    // 相邻媒体消息的时间间隔
    private static final int GAP = 1500;
    // 最大存储长度
    private static final int MAX_LIST_SIZE = 70;
    private static final int NUM = 50;
    private static List<MsgInfo> msgList = new ArrayList<>(NUM);
    private static List<MsgInfo> pullMediaList = new ArrayList<>(NUM);
    private static List<MsgInfo> returnList = new ArrayList<>(NUM);
    private static long lastOccur = 0;

    public static void addMsgList(MsgInfo mi) {
        if (mi == null) return;
        // The cap is checked before the type is known, so a full ordinary queue drops its oldest
        // entry even when the new message is pullMedia.
        if (msgList.size() >= MAX_LIST_SIZE) {
            msgList.remove(0);
        }
        // add msgs to list
        if (MEDIA_TYPE.equals(mi.getMsgType())) {
            addToPullMediaList(mi);
        } else {
            msgList.add(mi);
        }
    }

    private static void addToPullMediaList(MsgInfo mi) {
        pullMediaList.add(mi);
        lastOccur = System.currentTimeMillis();
    }

    public static MsgInfo suitable() {
        if (msgList.size() == 0) return null;
        return msgList.remove(0);
    }

    public static List<MsgInfo> getMsgList() {
        if (pullMediaList.size() == 0) return null;
        // 判断条件：上条消息与当前时间的间隔，或缓存数量
        if (System.currentTimeMillis() - lastOccur > GAP || pullMediaList.size() >= NUM) {
            returnList.clear();
            returnList.addAll(pullMediaList);
            pullMediaList.clear();
            // The same static list is returned each time and is cleared on the next release, so
            // callers that keep it must copy it.
            return returnList;
        }
        return null;
    }

    public synchronized static void clearList() {
        // Only the ordinary queue is cleared; buffered pullMedia messages and lastOccur stay.
        msgList.clear();
    }
}
