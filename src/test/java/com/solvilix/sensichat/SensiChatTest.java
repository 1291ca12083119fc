package com.solvilix.sensichat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvilix.sensichat.managers.PluginSecurityManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One server, with the bot logged in to the stand-in Discord, for the in-game and Discord jobs.
 * Each test uses players of its own.
 */
class SensiChatTest extends StandInServerTest {
    private Path settings;

    @BeforeAll
    void startWithTheBotLoggedIn(@TempDir Path folder) throws Exception {
        settings = settings(folder, "standin-bot-token");
        Files.writeString(folder.resolve("plugins/SensiChat/playerdata.yml"),
                uuid("hank") + ":\n  join-count: 1\n  first-join: 1\n  play-time: 3600000\n"
                + uuid("iris") + ":\n  join-count: 1\n  first-join: 1\n  play-time: 7200000\n"
                + "not-a-uuid:\n  join-count: 9\n");
        start(folder);
        expect("✓ Loaded 2 player records");
        expect("Discord bot connected");
        run("tick 40");
    }

    @AfterAll
    void stop() {
        run("stop");
    }

    @Test
    void startupNoticeNamesBothAddresses() throws Exception {
        expect("[#chat] bot embed: ✅ Server is online! | Java: `play.yourserver.com`");
        expect("Bedrock: `play.yourserver.com:19132`");
    }

    @Test
    void sensichatCommandsNeedTheAdminPermission() throws Exception {
        run("/sensichat", "join dave", "cmd dave /sensichat status", "op dave", "cmd dave /sensichat");
        expect("[CONSOLE] /sensichat stats <player> - Player stats");
        expect("[dave] You don't have permission!");
        expect("[dave] /sensichat reload - Reload config");
    }

    @Test
    void statusCountsTrackedPlayers() throws Exception {
        run("join erin", "/sensichat status");
        int tracked = SensiChat.getInstance().getPlayerDataManager().getAllStats().size();
        expect("[CONSOLE] Discord: ✅ Connected");
        expect("[CONSOLE] Total Players Tracked: " + tracked);
        assertTrue(tracked >= 3);
    }

    @Test
    void statsShowsAnOnlinePlayer() throws Exception {
        run("join frank", "chat frank counting this", "/sensichat stats frank", "/sensichat stats", "/sensichat stats nobody");
        expect("[CONSOLE] === Statistics: frank ===");
        expect("[CONSOLE] Messages Sent: 1");
        expect("[CONSOLE] ❌ Usage: /sensichat stats <player>");
        expect("[CONSOLE] ❌ Player not found or offline!");
    }

    @Test
    void discordCommandIsForPlayers() throws Exception {
        run("join gina", "cmd gina /discord", "cmd gina /discord link", "cmd gina /discord stats", "/discord");
        expect("[gina] /discord top - View leaderboard");
        expect("[gina] 🔗 Use !link gina in Discord to link your account!");
        expect("[gina] ✅ Discord Bot: Connected");
        expect("[CONSOLE] ❌ Only players can use this command!");
    }

    @Test
    void topListsMostPlayTimeFirst() throws Exception {
        run("join hank", "join iris", "cmd hank /discord top");
        // The bot prints from its own threads, so only hank's lines are read.
        String top = printed().lines().filter(line -> line.startsWith("[hank] #")).collect(Collectors.joining("\n"));
        assertTrue(top.startsWith("[hank] #1 iris: 02:00:00\n[hank] #2 hank: 01:00:00\n[hank] #3 "), top);
    }

    @Test
    void chatIsScreenedCountedAndRelayed() throws Exception {
        run("join jack", "chat jack that is shit", "chat jack you $h1t", "chat jack a clean line",
                "chat jack greetings from Scunthorpe", "chat jack three", "chat jack four", "/sensichat stats jack");
        expect("[#chat] bot: **jack**: a clean line");
        assertEquals(2, count("[jack] You can't use inappropriate words!"));
        assertEquals(1, count("[jack] [AntiSpam] Please slow down!"));
        expect("[CONSOLE] <jack> greetings from Scunthorpe");
        expect("[#chat] bot: **jack**: greetings from Scunthorpe");
        expect("[CONSOLE] <jack> three");
        expect("[CONSOLE] Messages Sent: 3");
        assertFalse(printed().contains("<jack> four") || printed().contains("shit") || printed().contains("h1t"));
    }

    @Test
    void returningPlayerIsGreetedOnce() throws Exception {
        run("join kim", "quit kim", "join kim");
        expect("[#chat] bot embed:  | **kim** joined for the first time! Welcome! | https://mc-heads.net/avatar/kim/64");
        expect("[#chat] bot embed:  | **kim** left the game | https://mc-heads.net/avatar/kim/64");
        expect("[#chat] bot embed:  | **kim** joined the game | https://mc-heads.net/avatar/kim/64");
        expect("[Discord] presence: Playing ");
        assertEquals(1, count("[kim] Welcome to the server kim!"));
    }

    @Test
    void deathIsCountedAndRelayed() throws Exception {
        run("join liam", "death liam liam was slain by Zombie", "/sensichat stats liam");
        expect("[#chat] bot embed:  | **liam** liam was slain by Zombie | https://mc-heads.net/avatar/liam/64");
        expect("[CONSOLE] Deaths: 1");
    }

    @Test
    void advancementIsCountedAndRelayedButNotRecipes() throws Exception {
        run("join mia", "advancement mia minecraft:recipes/misc/stick", "advancement mia minecraft:story/mine_stone",
                "/sensichat stats mia");
        expect("[#chat] bot embed:  | **mia** earned the achievement **story/mine_stone** | https://mc-heads.net/avatar/mia/64");
        expect("[CONSOLE] Achievements: 1");
        assertFalse(printed().contains("recipes/"));
    }

    @Test
    void settingsTurnDeathsAndAchievementsOff() throws Exception {
        String enabled = Files.readString(settings);
        Files.writeString(settings, enabled + "settings:\n  enable-death-messages: false\n  enable-achievements: false\n");
        run("/sensichat reload", "join ned", "death ned ned drowned", "advancement ned minecraft:story/smelt_iron",
                "chat ned marker", "/sensichat stats ned");
        Files.writeString(settings, enabled);
        server.handle("/sensichat reload");
        expect("[#chat] bot: **ned**: marker");
        expect("[CONSOLE] Deaths: 0");
        expect("[CONSOLE] Achievements: 0");
        assertFalse(printed().contains("drowned") || printed().contains("smelt_iron"));
    }

    @Test
    void healthMonitorPostsLagRecoveryAndHourlyReport() throws Exception {
        run("tps 10", "tick 220");
        expect("[#console] bot: ⚠️ **Server Lag Detected!** TPS: 10.00");
        run("tps 20", "tick 20");
        expect("[#console] bot: ✅ **Server Recovered** TPS: 20.00");
        run("tick 72200");
        expect("[#console] bot: 📊 **Server Health Report**");
        expect("• TPS: 20.00");
    }

    @Test
    void discordChatIsBroadcastUnlessRefused() throws Exception {
        run("discord chat alice hello from discord", "discord chat alice ALL CAPS SHOUTING");
        expect("[CONSOLE] [Discord] alice: hello from discord");
        expect("[#chat] bot: ❌ Message not sent: too long or too many capitals.");
        assertFalse(printed().contains("[CONSOLE] [Discord] alice: ALL CAPS"));
    }

    @Test
    void discordConsoleRunsScreenedCommands() throws Exception {
        run("discord console alice /sensichat status", "discord console alice op alice");
        expect("[#console] bot: ✅ Command executed: `sensichat status`");
        expect("[#console] bot: ❌ This command is blocked from Discord!");
        run("tick 1");
        expect("[CONSOLE] === SensiChat Status ===");
    }

    @Test
    void botAnswersCommandsFromLiveFigures() throws Exception {
        run("join oscar", "tps 19.5", "discord chat bea !help", "discord chat bea !status", "discord chat bea !players",
                "discord chat bea !tps", "discord chat bea !uptime", "discord chat bea !memory", "discord chat bea !ping",
                "discord chat bea !link", "discord chat bea !link nobody", "discord chat bea !what");
        expect("[#chat] bot: 📚 **Commands:** !status, !players, !tps, !uptime, !memory, !ping, !link <player>");
        expect("[#chat] bot: 🟢 **Server Online**");
        expect("[#chat] bot: 👥 **Online:** ");
        expect("oscar");
        expect("[#chat] bot: 📈 TPS: 19.50");
        expect("[#chat] bot: ⏱️ Uptime: 0h ");
        expect("[#chat] bot: 💾 Memory: ");
        expect("[#chat] bot: 🏓 Pong! Gateway ping: ");
        expect("[#chat] bot: ❓ Unknown command! Use !help");
        assertEquals(2, count("[#chat] bot: ❌ Usage: !link <online player>"));
        server.handle("tps 20");
    }

    @Test
    void commandScreeningCatchesSlashesNamespacesAndPatterns() {
        PluginSecurityManager security = SensiChat.getInstance().getSecurityManager();
        assertFalse(security.isCommandAllowed("/Stop"));
        assertFalse(security.isCommandAllowed("// minecraft:op bob"));
        assertFalse(security.isCommandAllowed("bukkit:stop now"));
        assertFalse(security.isCommandAllowed("say processing"));
        assertFalse(security.isCommandAllowed("say " + "a".repeat(200)));
        assertTrue(security.isCommandAllowed("say hello"));
    }

    @Test
    void chatScreeningLimitsLengthAndCapitals() {
        PluginSecurityManager security = SensiChat.getInstance().getSecurityManager();
        assertFalse(security.isChatMessageAllowed("a".repeat(257), "bea"));
        assertTrue(security.isChatMessageAllowed("a".repeat(256), "bea"));
        assertTrue(security.isChatMessageAllowed("HELLO there", "bea"));
        assertFalse(security.isChatMessageAllowed("HELLO", "bea"));
    }
}
