// Stand-in for Discord, which cannot be reached here: one guild with the text channels #chat and
// #console and one bot token, on 127.0.0.1. JDA logs in over HTTP (REST) and a WebSocket (gateway);
// the constructor points the plug-in at both through the sensichat.discord.* system properties.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import net.dv8tion.jda.api.utils.data.DataArray;
import net.dv8tion.jda.api.utils.data.DataObject;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class StandInDiscord extends WebSocketServer {
    private static final String GUILD_ID = "100";
    private static final String CHAT_ID = "101";
    private static final String CONSOLE_ID = "102";
    private static final String BOT_ID = "200";

    private final String token = System.getProperty("standin.discord.token", "standin-bot-token");
    private final PrintStream out;
    private final HttpServer http;
    private final CountDownLatch started = new CountDownLatch(1);
    private final AtomicLong ids = new AtomicLong(1000);
    private volatile WebSocket bot;

    public StandInDiscord(PrintStream out) throws IOException, InterruptedException {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.out = out;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::rest);
        http.start();
        start();
        started.await();
        System.setProperty("sensichat.discord.api", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        System.setProperty("sensichat.discord.gateway", "ws://127.0.0.1:" + getPort());
        out.println("[Discord] stand-in up: bot-token " + token + ", chat-channel-id " + CHAT_ID
                + ", console-channel-id " + CONSOLE_ID);
    }

    /** A Discord user posts in #chat or #console. */
    public void post(String channel, String user, String text) {
        if (bot == null) {
            throw new IllegalStateException("no bot is logged in to the stand-in Discord");
        }
        out.println("[#" + channel + "] " + user + ": " + text);
        DataObject author = user(Long.toString(Integer.toUnsignedLong(user.hashCode()) + 1000), user, false);
        dispatch("MESSAGE_CREATE", message(channel.equals("chat") ? CHAT_ID : CONSOLE_ID, author, text, DataArray.empty())
                .put("guild_id", GUILD_ID)
                .put("member", DataObject.empty().put("roles", DataArray.empty())));
    }

    public void shutdown() {
        http.stop(0);
        try {
            stop(1000);
        } catch (InterruptedException ignored) {}
    }

    private void rest(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        DataObject reply;
        int status = 200;
        if (!("Bot " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            reply = DataObject.empty().put("message", "401: Unauthorized").put("code", 0);
        } else if (path.equals("/users/@me")) {
            reply = user(BOT_ID, "SensiChat", true);
        } else if (path.matches("/channels/\\d+/messages") && exchange.getRequestMethod().equals("POST")) {
            String channel = path.split("/")[2];
            DataObject sent = DataObject.fromJson(exchange.getRequestBody());
            String name = channel.equals(CHAT_ID) ? "#chat" : channel.equals(CONSOLE_ID) ? "#console" : channel;
            DataArray embeds = sent.optArray("embeds").orElseGet(DataArray::empty);
            if (!sent.getString("content", "").isEmpty()) {
                out.println("[" + name + "] bot: " + sent.getString("content"));
            }
            for (int i = 0; i < embeds.length(); i++) {
                DataObject embed = embeds.getObject(i).put("type", "rich");
                out.println("[" + name + "] bot embed: " + embed.getString("title", "") + " | "
                        + embed.getString("description", "") + " | "
                        + embed.optObject("thumbnail").map(thumbnail -> thumbnail.getString("url")).orElse(""));
            }
            // The bot's own message is only answered here, not also sent back as MESSAGE_CREATE
            // over the gateway as Discord does, and neither an empty message nor an unknown
            // channel id is refused.
            reply = message(channel, user(BOT_ID, "SensiChat", true), sent.getString("content", ""), embeds);
        } else {
            status = 404;
            reply = DataObject.empty().put("message", "404: Not Found").put("code", 0);
        }
        byte[] body = reply.toJson();
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // No rate-limit headers are sent, which Discord adds to its REST replies.
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        bot = conn;
        conn.send(DataObject.empty().put("op", 10).put("d", DataObject.empty().put("heartbeat_interval", 41250)).toString());
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        DataObject payload = DataObject.fromJson(text);
        // Identify (op 2) is answered with READY whatever token it carries, where Discord closes
        // the gateway with code 4004 on a bad token; only the REST side checks the token here.
        switch (payload.getInt("op")) {
            case 1 -> conn.send("{\"op\":11}");
            case 2 -> {
                dispatch("READY", DataObject.empty()
                        .put("user", user(BOT_ID, "SensiChat", true))
                        .put("session_id", "standin")
                        .put("guilds", DataArray.empty().add(DataObject.empty().put("id", GUILD_ID).put("unavailable", true)))
                        .put("private_channels", DataArray.empty()));
                dispatch("GUILD_CREATE", guild());
            }
            case 3 -> {
                DataArray activities = payload.getObject("d").getArray("activities");
                out.println("[Discord] presence: "
                        + (activities.isEmpty() ? "none" : "Playing " + activities.getObject(0).getString("name")));
            }
            // Resume (op 6) gets RESUMED at once without checking the session or replaying missed
            // events, which Discord does before RESUMED.
            case 6 -> dispatch("RESUMED", DataObject.empty());
            default -> {}
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        if (conn == bot) {
            bot = null;
        }
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        out.println("[Discord] gateway error: " + e);
    }

    /** A message goes to every bot logged in with the token, as on Discord; the rest to the newest one. */
    private void dispatch(String type, DataObject data) {
        // The sequence number shares its counter with message ids, so successive dispatches can
        // skip values, where Discord raises it by one per dispatch in a session.
        String event = DataObject.empty().put("op", 0).put("t", type).put("s", ids.incrementAndGet()).put("d", data).toString();
        if (type.equals("MESSAGE_CREATE")) {
            broadcast(event);
        } else {
            bot.send(event);
        }
    }

    private DataObject guild() {
        DataObject everyone = DataObject.empty().put("id", GUILD_ID).put("name", "@everyone").put("color", 0)
                .put("position", 0).put("permissions", "117760"); // view channels, send messages, embed links
        return DataObject.empty().put("id", GUILD_ID).put("name", "Stand-in").put("member_count", 1).put("afk_timeout", 300)
                .put("members", DataArray.empty().add(DataObject.empty()
                        .put("user", user(BOT_ID, "SensiChat", true)).put("roles", DataArray.empty())))
                .put("roles", DataArray.empty().add(everyone))
                .put("channels", DataArray.empty().add(channel(CHAT_ID, "chat", 0)).add(channel(CONSOLE_ID, "console", 1)))
                .put("threads", DataArray.empty())
                .put("guild_scheduled_events", DataArray.empty())
                .put("emojis", DataArray.empty())
                .put("voice_states", DataArray.empty());
    }

    private static DataObject channel(String id, String name, int position) {
        return DataObject.empty().put("id", id).put("type", 0).put("name", name).put("position", position)
                .put("permission_overwrites", DataArray.empty());
    }

    private static DataObject user(String id, String name, boolean isBot) {
        return DataObject.empty().put("id", id).put("username", name).put("bot", isBot);
    }

    /**
     * Discord's message objects also carry a timestamp, attachments and other fields left out
     * here.
     */
    private DataObject message(String channel, DataObject author, String content, DataArray embeds) {
        return DataObject.empty().put("id", Long.toString(ids.incrementAndGet())).put("type", 0).put("channel_id", channel)
                .put("author", author).put("content", content).put("mentions", DataArray.empty())
                .put("mention_roles", DataArray.empty()).put("embeds", embeds);
    }
}
