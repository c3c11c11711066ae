package org.cyridor.hello.service.model;

/**
 * The current user's profile in a service, as handed to ServiceManager listeners.
 */
public class ServiceProfile {

    public final String channelType;
    public final String userName;
    public final String userHead;
    public final String channel;
    public final String groupId;
    public final String userId;
    public final String token;
    public final boolean backupEnabled;

    public ServiceProfile(String channelType, String userName, String userHead, String channel,
                          String groupId, String userId, String token, boolean backupEnabled) {
        this.channelType = channelType;
        this.userName = userName;
        this.userHead = userHead;
        this.channel = channel;
        this.groupId = groupId;
        this.userId = userId;
        this.token = token;
        this.backupEnabled = backupEnabled;
    }
}
