package com.solvilix.sensichat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.TestInstance;
import standin.StandInServer;

/**
 * Loads the plug-in in the stand-in server, with the stand-in Discord, and reads what they print.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class StandInServerTest {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private int mark = 0;
    protected StandInServer server;

    protected void start(Path folder) throws Exception {
        load(folder);
        server.enable();
    }

    /** The server without the plug-in enabled yet. */
    protected void load(Path folder) throws Exception {
        mark = output.toString(StandardCharsets.UTF_8).length();
        server = new StandInServer(folder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    /** Console lines, as typed; expect() then reads only what was printed from here on. */
    protected void run(String... lines) {
        mark = output.toString(StandardCharsets.UTF_8).length();
        for (String line : lines) {
            server.handle(line);
        }
    }

    /** Waits up to ten seconds, as the bot and the stand-in Discord print from their own threads. */
    protected void expect(String text) throws InterruptedException {
        for (int i = 0; i < 500 && !printed().contains(text); i++) {
            Thread.sleep(20);
        }
        assertTrue(printed().contains(text), "expected " + text + " in:\n" + printed());
    }

    protected String printed() {
        return output.toString(StandardCharsets.UTF_8).substring(mark);
    }

    protected long count(String text) {
        return printed().lines().filter(line -> line.contains(text)).count();
    }

    protected static Path settings(Path folder, String token) throws Exception {
        Files.createDirectories(folder.resolve("plugins/SensiChat"));
        return Files.writeString(folder.resolve("plugins/SensiChat/settings.yml"),
                "bot-token: " + token + "\nchat-channel-id: 101\nconsole-channel-id: 102\n");
    }

    protected static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
