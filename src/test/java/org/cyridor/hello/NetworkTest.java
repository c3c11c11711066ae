package org.cyridor.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.channel.ChannelManager;
import com.cyridor.library.yun.channel.EventChannelMsg;
import com.cyridor.library.yun.channel.Observable;
import com.cyridor.library.yun.channel.ObserverChannelMsg;
import com.cyridor.library.yun.channel.bean.ChannelMsgItem;
import com.cyridor.library.yun.net.data.login.MtLoginInfo;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.cyridor.library.yun.net.socket.AliveSocket;
import com.cyridor.library.yun.net.socket.ChatSocketImpl;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.net.CommonDataListener;
import org.cyridor.commonlibrary.net.CommonException;
import org.cyridor.hello.chat.utils.VoiceMsgGen;
import org.cyridor.oauth.bean.JMAuthInfo;
import org.cyridor.oauth.ui.JMLoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The app's own network code against the backend replacement: the login round trip, the chat socket, a refused sign-in. */
@RunWith(BackendRunner.class)
public class NetworkTest {
    /**
     * Signs in with the sign-in module's call, then logs in to the app's server as the launcher
     * does (NetWrapper 11); true when MtUserInfo took the answer.
     */
    private static boolean signInAndLogin(String mobile, String password) throws Exception {
        JMAuthInfo auth = GsonUtils.gsonToBean(org.cyridor.oauth.net.NetWrapper.checkLogin(mobile, password).msg, JMAuthInfo.class);
        MtNetUtil.getInstance().setAccountID(auth.accountID);
        MtNetUtil.getInstance().setAccessToken(auth.accessToken);
        BlockingQueue<Boolean> stored = new ArrayBlockingQueue<>(1);
        NetWrapper.start(11, new CommonDataListener<MtLoginInfo>() {
            @Override
            public void onSuccess(MtLoginInfo info) {
                stored.add(MtUserInfo.getInstance().login(MtApplication.getInstance(), info) && MtUserInfo.getInstance().alreadyLogin(info));
            }

            @Override
            public void onFailure(CommonException e) {
                stored.add(false);
            }

            @Override
            public void onError(String type, String msg) {
                stored.add(false);
            }
        });
        return Boolean.TRUE.equals(stored.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void theLoginStoresTheAccountTokenAndSocketsTheServerIssued() throws Exception {
        Backend backend = Backend.start();
        Backend.Account account = backend.addAccount("13800000040", "drive123");
        assertTrue(signInAndLogin("13800000040", "drive123"));

        assertEquals(account.accountID, MtNetUtil.getInstance().getAccountID());
        assertEquals(account.tokenCode, MtNetUtil.getInstance().getTokenCode());
        assertEquals(backend.chatPort(), MtNetUtil.getInstance().getSocket(MtNetUtil.TAG_CHAT).getPort());
        assertEquals(account.chatMsgToken, MtNetUtil.getInstance().getSocket(MtNetUtil.TAG_CHAT).getMsgToken());
        assertEquals(backend.msgPort(), MtNetUtil.getInstance().getSocket(MtNetUtil.TAG_MSG).getPort());
        assertEquals(account.msgToken, MtNetUtil.getInstance().getSocket(MtNetUtil.TAG_MSG).getMsgToken());
        assertEquals("13800000040", MtUserInfo.getInstance().getName());
        // the stored token is the one the server takes
        assertEquals("0", NetWrapper.getUserInfo(account.accountID).code);
    }

    @Test
    public void aChatFrameOneClientSendsIsDecodedByTheOther() throws Exception {
        Backend backend = Backend.start();
        AppProfile.getInstance().stopAlive(); // no chat socket left from an earlier test's main screens
        Backend.Account sender = backend.addAccount("13800000041", "drive123");
        Backend.Account receiver = backend.addAccount("13800000042", "drive123");

        // each client connects with what its login issued; on connect the app joins its channel
        assertTrue(signInAndLogin("13800000041", "drive123"));
        MtNetUtil.SocketConfig issued = MtNetUtil.getInstance().getSocket(MtNetUtil.TAG_CHAT);
        MtNetUtil.SocketConfig senderConfig = MtNetUtil.getInstance().new SocketConfig();
        senderConfig.setServer(issued.getServer());
        senderConfig.setPort(issued.getPort());
        senderConfig.setMsgToken(issued.getMsgToken());
        AliveSocket senderSocket = new AliveSocket();
        senderSocket.startConnect(sender.accountID, new ChatSocketImpl(), senderConfig, null);
        String channel = StartRun.until(() -> backend.account(sender.accountID).mainChannel);

        assertTrue(signInAndLogin("13800000042", "drive123"));
        List<String> handedOn = new CopyOnWriteArrayList<>();
        AliveSocket receiverSocket = new AliveSocket();
        receiverSocket.startConnect(receiver.accountID, new ChatSocketImpl() {
            @Override
            public void onMsg(String dataType, String fromUser, String msg) {
                handedOn.add(dataType + " " + fromUser);
                super.onMsg(dataType, fromUser, msg);
            }
        }, MtNetUtil.getInstance().getSocket(MtNetUtil.TAG_CHAT), null);
        StartRun.until(() -> backend.channelMembers(channel).contains(receiver.accountID));
        StartRun.until(() -> channel.equals(ChannelManager.getInstance().getCurrGid()));

        List<ChannelMsgItem> shown = new CopyOnWriteArrayList<>();
        EventChannelMsg channelView = new EventChannelMsg.Builder().observer(new ObserverChannelMsg() {
            @Override
            public void add(String gt, ChannelMsgItem msg) {
                shown.add(msg);
            }

            @Override
            public void replace(String gt, List<ChannelMsgItem> msgList) {
            }

            @Override
            public void onCloseChannel(String gt, String islive) {
            }
        }).build();
        Observable.getInstance().register(channelView);
        try {
            senderSocket.send(VoiceMsgGen.packageVoiceMsg("https://voice.example/talk1.amr", 3, "老司机", "", 0));
            StartRun.until(() -> handedOn.contains("groupVoice " + sender.accountID));
            ChannelMsgItem item = StartRun.until(() -> shown.stream().filter(m -> sender.accountID.equals(m.ownerAccountID)).findFirst().orElse(null));
            assertEquals("https://voice.example/talk1.amr", item.voiceUrl);
        } finally {
            Observable.getInstance().unregister(channelView);
            senderSocket.close();
            receiverSocket.close();
        }
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
        Backend.start().addAccount("13800000043", "drive123");
        JMLoginActivity screen = Robolectric.buildActivity(JMLoginActivity.class).setup().get();
        assertSame(screen, StartRun.follow(StartRun.signIn(screen, "13800000043", "wrong123")));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }
}
