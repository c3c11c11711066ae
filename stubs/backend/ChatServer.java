// Replacement for the app's servers, for tests and the start run: the TCP socket that AliveSocket talks to (one instance for the chat socket, one for the message socket).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Frames are lines of UTF-8 text ended by "\n", as AliveSocket writes and reads them.
 * <ul>
 * <li>{"opt":"connect","accountID","msgToken",...}: login; answered {"ERRORCODE":"0","RESULT":{}}
 * or a failure code (ME01001 unknown account, ME01003 unknown token, ME01040 replaced token).</li>
 * <li>{"opt":"heart",...}: answered {"ERRORCODE":"0","RESULT":{}}.</li>
 * <li>{"opt":"group_msg","toGroup","msgType","msgObj",...} (chat socket): sent on to every member
 * of the channel with a connected chat socket, the sender included, as {"opt":"group_msg",
 * "fromUser","groupID","msgTime","msgID","msgType","msgObj"} (BaseInfo), and kept as the channel's
 * history (ChatEndpoints); a sender outside the channel gets {"ERRORCODE":"ME01007",...}.</li>
 * <li>{"opt":"2more","toUser","msgType","msgObj",...} (chat socket): sent on to that account's
 * chat socket when connected, as {"opt":"2more","fromUser","toUser","msgTime","msgID","msgType",
 * "msgObj"}.</li>
 * <li>Lines starting "/" (chat socket) go to ImSocket first, which answers the IM commands.</li>
 * <li>"/offmsg?mid=..", "/friend?mid=..", "/glist?mid=.." (chat socket, sent on connect): answered
 * "CMD:OFFMSG|FRIEND|GLIST:0:mid:time:glist=|f=" (nothing held).</li>
 * </ul>
 */
final class ChatServer {
    private final Backend backend;
    private final boolean chat;
    private final ServerSocket server;
    /** Logged-in sessions by account; a later login of the same account replaces the earlier one. */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    ChatServer(Backend backend, boolean chat) throws IOException {
        this.backend = backend;
        this.chat = chat;
        this.server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, chat ? "backend-chat" : "backend-msg");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    /** False when the account has no chat socket here. */
    boolean push(String accountID, String line) {
        Session s = sessions.get(accountID);
        if (s != null) s.send(line);
        return s != null;
    }

    /** A server message in BaseInfo shape. */
    static String frame(String opt, String fromUser, String groupID, String msgType, JsonElement msgObj) {
        JsonObject o = new JsonObject();
        o.addProperty("opt", opt);
        o.addProperty("fromUser", fromUser);
        o.addProperty("groupID", groupID);
        o.addProperty("msgTime", (int) (System.currentTimeMillis() / 1000));
        o.addProperty("msgID", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("msgType", msgType);
        o.add("msgObj", msgObj);
        return o.toString();
    }

    private void accept() {
        while (true) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(new Session(socket), "backend-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private final class Session implements Runnable {
        private final Socket socket;
        private Writer out;
        private String accountID;

        Session(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("{")) {
                        json(Backend.parseObject(line));
                    } else if (line.startsWith("/") && chat && accountID != null) {
                        command(line);
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                if (accountID != null) sessions.remove(accountID, this);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        synchronized void send(String line) {
            try {
                out.write(line);
                out.write('\n');
                out.flush();
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        private void json(JsonObject o) {
            String opt = Backend.str(o, "opt");
            if ("connect".equals(opt)) {
                String id = Backend.str(o, "accountID");
                String code = backend.checkSocketToken(id, Backend.str(o, "msgToken"), chat);
                if ("0".equals(code)) {
                    if (accountID != null && !accountID.equals(id)) sessions.remove(accountID, this);
                    accountID = id;
                    sessions.put(id, this);
                    send(Backend.ok(new JsonObject()));
                } else {
                    send(Backend.fail(code, "login refused"));
                }
            } else if (accountID == null) {
                send(Backend.fail(Backend.BAD_TOKEN, "not logged in"));
            } else if ("heart".equals(opt)) {
                send(Backend.ok(new JsonObject()));
            } else if ("group_msg".equals(opt) && chat) {
                String gID = Backend.str(o, "toGroup");
                List<String> members = backend.membersFor(gID, accountID);
                if (members == null) {
                    send(Backend.fail(Backend.NOT_IN_CHANNEL, "用户不在该频道"));
                    return;
                }
                JsonElement body = o.has("msgObj") ? o.get("msgObj") : new JsonObject();
                String frame = frame("group_msg", accountID, gID, Backend.str(o, "msgType"), body);
                for (String member : members) push(member, frame);
                ChatEndpoints.heard(gID, frame);
            } else if ("2more".equals(opt) && chat) {
                // to one account (calls and their states): handed on when it is connected
                JsonObject f = Backend.parseObject(frame("2more", accountID, null, Backend.str(o, "msgType"),
                        o.has("msgObj") ? o.get("msgObj") : new JsonObject()));
                f.addProperty("toUser", Backend.str(o, "toUser"));
                push(Backend.str(o, "toUser"), f.toString());
            }
        }

        /** The IM commands the chat socket sends on connect; this server holds no offline messages, friends or groups. */
        private void command(String line) {
            if (ImSocket.get().command(ChatServer.this, accountID, line)) return;
            int q = line.indexOf('?');
            String name = (q < 0 ? line.substring(1) : line.substring(1, q)).toUpperCase(Locale.ROOT);
            String answer;
            if ("OFFMSG".equals(name) || "GLIST".equals(name)) {
                answer = "glist=";
            } else if ("FRIEND".equals(name)) {
                answer = "f=";
            } else {
                return;
            }
            String mid = "";
            if (q >= 0) {
                for (String pair : line.substring(q + 1).split("&")) {
                    if (pair.startsWith("mid=")) mid = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
                }
            }
            String time = String.format(Locale.ROOT, "%.3f", System.currentTimeMillis() / 1000.0);
            send("CMD:" + name + ":0:" + mid + ":" + time + ":" + answer);
        }
    }
}
