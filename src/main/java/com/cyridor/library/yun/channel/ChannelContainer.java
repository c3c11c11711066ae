package com.cyridor.library.yun.channel;

import com.cyridor.library.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels the user is in, in the order they were added, and which of them is current. A gt
 * (channel type) holds at most one channel; the channel's gID may change under it (changeKey).
 * While any channel is held one of them is current, and only the current one is active.
 */
final class ChannelContainer {
    private static volatile ChannelContainer instance;

    private final List<Channel> channels = new ArrayList<>();
    private Channel curr;

    private ChannelContainer() {
    }

    static ChannelContainer getInstance() {
        if (instance == null) {
            synchronized (ChannelContainer.class) {
                if (instance == null) {
                    instance = new ChannelContainer();
                }
            }
        }
        return instance;
    }

    /**
     * A channel whose gt is already held is not added. The first channel becomes current.
     */
    synchronized void add(Channel channel) {
        if (getByGt(channel.gt) != null) {
            return;
        }
        channels.add(channel);
        if (curr == null) {
            setCurr(channel);
        }
    }

    synchronized Channel getByGt(String gt) {
        if (StringUtils.isEmpty(gt)) {
            return null;
        }
        for (Channel channel : channels) {
            if (gt.equals(channel.gt)) {
                return channel;
            }
        }
        return null;
    }

    synchronized Channel getByGid(String gID) {
        if (StringUtils.isEmpty(gID)) {
            return null;
        }
        for (Channel channel : channels) {
            if (gID.equals(channel.gID)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * Moves the channel known as oldGid to newGid, so messages carrying the new group id find it.
     */
    synchronized void changeKey(String oldGid, String newGid) {
        Channel channel = getByGid(oldGid);
        if (channel != null) {
            channel.gID = newGid;
        }
    }

    /**
     * Removes the channel of this gt. When it was current, the first channel left becomes current,
     * or none when no channel is left.
     */
    synchronized Channel removeByGt(String gt) {
        Channel channel = getByGt(gt);
        if (channel != null) {
            channels.remove(channel);
            if (channel == curr) {
                channel.setActiveStatus(false);
                curr = null;
                if (!channels.isEmpty()) {
                    setCurr(channels.get(0));
                }
            }
        }
        return channel;
    }

    /**
     * False when no channel of this gt is held; otherwise it becomes the current channel.
     */
    synchronized boolean changeCurrByGt(String gt) {
        Channel channel = getByGt(gt);
        if (channel == null) {
            return false;
        }
        if (channel != curr) {
            if (curr != null) {
                curr.setActiveStatus(false);
            }
            setCurr(channel);
        }
        return true;
    }

    private void setCurr(Channel channel) {
        curr = channel;
        channel.setActiveStatus(true);
    }

    synchronized Channel getCurrChannel() {
        return curr;
    }

    synchronized String getCurrGt() {
        return curr != null ? curr.gt : null;
    }

    synchronized String getCurrGid() {
        return curr != null ? curr.gID : null;
    }

    /**
     * A copy, so callers may walk it while channels come and go.
     */
    synchronized List<Channel> getChannelList() {
        return new ArrayList<>(channels);
    }

    synchronized List<String> getAllGt() {
        List<String> gts = new ArrayList<>(channels.size());
        for (Channel channel : channels) {
            gts.add(channel.gt);
        }
        return gts;
    }
}
