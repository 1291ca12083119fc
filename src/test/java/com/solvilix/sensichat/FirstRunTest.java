package com.solvilix.sensichat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Enable, reload and disable, each on a server of its own.
 */
class FirstRunTest extends StandInServerTest {

    @Test
    void firstRunWritesDefaultsAndWarnsOnceAboutThePlaceholderToken(@TempDir Path folder) throws Exception {
        start(folder);
        expect("WARNING: Could not connect the Discord bot: The provided token is invalid!");
        assertTrue(printed().contains("[CONSOLE] [SensiChat] ║  Ultimate Discord Bridge       ║"));
        assertEquals(1, count("WARNING"));
        run("tick 40");
        expect("[CONSOLE] [SensiChat] ✅ Plugin is now ACTIVE with all features!");
        String settings = Files.readString(folder.resolve("plugins/SensiChat/settings.yml"));
        assertTrue(settings.contains("bot-token: PUT_BOT_TOKEN_HERE"), settings);
        assertTrue(settings.contains("  threshold: 5") && settings.contains("- cunt"), settings);
        assertTrue(Files.exists(folder.resolve("plugins/SensiChat/playerdata.yml")));
        run("/sensichat status", "stop");
        assertTrue(printed().contains("[CONSOLE] Discord: ❌ Disconnected"));
    }

    @Test
    void reloadReadsTheFixedTokenAndConnects(@TempDir Path folder) throws Exception {
        Path settings = settings(folder, "wrong-token");
        start(folder);
        expect("WARNING: Could not connect the Discord bot");
        Files.writeString(settings, Files.readString(settings).replace("wrong-token", "standin-bot-token"));
        run("/sensichat reload");
        expect("✅ SensiChat reloaded successfully!");
        expect("✓ Discord bot connected as SensiChat");
        run("stop");
    }

    @Test
    void reloadBeforeOrDuringTheLoginLeavesOneBot(@TempDir Path folder) throws Exception {
        settings(folder, "standin-bot-token");
        load(folder);
        CountDownLatch login = new CountDownLatch(1);
        server.runTaskAsynchronously(null, () -> {
            try {
                login.await();
            } catch (InterruptedException ignored) {}
        });
        server.enable();
        run("/sensichat reload", "join pia");
        expect("✅ SensiChat reloaded successfully!");
        login.countDown();
        for (int i = 0; i < 500 && SensiChat.getInstance().getDiscordBot() == null; i++) {
            Thread.sleep(20);
        }
        server.handle("/sensichat reload");
        for (int i = 0; i < 500 && count("✓ Discord bot connected") < 2; i++) {
            Thread.sleep(20);
        }
        run("discord chat ulla hello pia");
        expect("[pia] [Discord] ulla: hello pia");
        Thread.sleep(1000);
        assertEquals(1, count("[pia] [Discord] ulla: hello pia"));
        run("stop");
    }

    @Test
    void stopPostsTheOfflineNoticeAndSavesStatsWithTheLink(@TempDir Path folder) throws Exception {
        settings(folder, "standin-bot-token");
        start(folder);
        expect("Discord bot connected");
        run("join olga", "discord chat ulla !link olga");
        expect("[#chat] bot: 🔗 Linked to **olga**!");
        run("stop");
        expect("[#chat] bot embed: 🔴 Server is offline");
        expect("✓ Saved player data");
        String data = Files.readString(folder.resolve("plugins/SensiChat/playerdata.yml"));
        assertTrue(data.contains(uuid("olga") + ":\n  first-join: ") && data.contains("  join-count: 1\n"), data);
        assertTrue(data.contains("  discord-id: '"), data);
    }
}
