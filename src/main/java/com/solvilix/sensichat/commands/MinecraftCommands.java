/*
 * Handles the `/sensichat` admin command and the player-only `/discord` command, routing each by
 * its registered command name and then by its first argument, matched without regard to case. The
 * admin side reloads the plugin, reports bridge status or shows an online player's stats. The
 * player side prints Discord hints, the sender's own stats or a play-time leaderboard. All data
 * comes from the plugin's getters: player stats from the data manager, and connection state from
 * the Discord bot, which may be null.
 */
package com.solvilix.sensichat.commands;

import com.solvilix.sensichat.SensiChat;
import com.solvilix.sensichat.managers.PlayerDataManager;

import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MinecraftCommands implements CommandExecutor {

    private final SensiChat plugin;

    public MinecraftCommands(SensiChat plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Matches on cmd.getName(), the registered name, rather than the typed label, so aliases
        // reach the same handler.
        if (cmd.getName().equalsIgnoreCase("sensichat")) {
            return handleSensiChatCommand(sender, args);
        }

        if (cmd.getName().equalsIgnoreCase("discord")) {
            return handleDiscordCommand(sender, args);
        }

        // Returning false makes Bukkit print the command's usage text. This happens only for
        // command names not handled above.
        return false;
    }

    private boolean handleSensiChatCommand(CommandSender sender, String[] args) {
        // The permission is checked before anything else, including the help list. Returning true
        // keeps Bukkit from also printing usage.
        if (!sender.hasPermission("sensichat.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission!");
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage(ChatColor.GOLD + "=== SensiChat Commands ===");
            sender.sendMessage(ChatColor.YELLOW + "/sensichat reload " + ChatColor.WHITE + "- Reload config");
            sender.sendMessage(ChatColor.YELLOW + "/sensichat status " + ChatColor.WHITE + "- Plugin status");
            sender.sendMessage(ChatColor.YELLOW + "/sensichat stats <player> " + ChatColor.WHITE + "- Player stats");
            return true;
        }

        // Lower-casing makes subcommands case-insensitive: for example, "/sensichat STATUS"
        // reaches the "status" case.
        switch (args[0].toLowerCase()) {
            case "reload":
                // The reload runs on the caller's thread, but any reconnect it starts is async, so
                // the success message can arrive before Discord is back.
                plugin.reloadPlugin();
                sender.sendMessage(ChatColor.GREEN + "✅ SensiChat reloaded successfully!");
                break;

            case "status":
                showPluginStatus(sender);
                break;

            case "stats":
                // For example, "/sensichat stats Steve" gives args {"stats", "Steve"}, and any
                // further arguments are ignored.
                if (args.length > 1) {
                    showPlayerStats(sender, args[1]);
                } else {
                    sender.sendMessage(ChatColor.RED + "❌ Usage: /sensichat stats <player>");
                }
                break;

            default:
                sender.sendMessage(ChatColor.RED + "❌ Unknown command! Use /sensichat");
        }

        // Always true, even for unknown subcommands, because each branch sends its own feedback.
        return true;
    }

    private void showPluginStatus(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== SensiChat Status ===");
        sender.sendMessage(ChatColor.YELLOW + "Version: " + ChatColor.WHITE + "4.0.0");
        // A null bot and an unconnected bot both show as Disconnected. The bot is null while the
        // first async login is still pending.
        sender.sendMessage(ChatColor.YELLOW + "Discord: " +
                (plugin.getDiscordBot() != null && plugin.getDiscordBot().isConnected() ?
                        ChatColor.GREEN + "✅ Connected" : ChatColor.RED + "❌ Disconnected"));
        sender.sendMessage(ChatColor.YELLOW + "Players Online: " + ChatColor.WHITE +
                plugin.getServer().getOnlinePlayers().size());
        // Counts every entry in the stats map, whether or not that player is online.
        sender.sendMessage(ChatColor.YELLOW + "Total Players Tracked: " + ChatColor.WHITE +
                plugin.getPlayerDataManager().getAllStats().size());
    }

    private void showPlayerStats(CommandSender sender, String playerName) {
        // getPlayer by name only finds online players, so a tracked player who is offline gets the
        // not-found message.
        Player target = plugin.getServer().getPlayer(playerName);

        if (target == null) {
            sender.sendMessage(ChatColor.RED + "❌ Player not found or offline!");
            return;
        }

        PlayerDataManager.PlayerStats stats = plugin.getPlayerDataManager().getStats(target);

        sender.sendMessage(ChatColor.GOLD + "=== Statistics: " + target.getName() + " ===");
        sender.sendMessage(ChatColor.YELLOW + "First Joined: " + ChatColor.WHITE + stats.getFirstJoinDate());
        sender.sendMessage(ChatColor.YELLOW + "Play Time: " + ChatColor.WHITE + stats.getFormattedPlayTime());
        sender.sendMessage(ChatColor.YELLOW + "Times Joined: " + ChatColor.WHITE + stats.joinCount);
        sender.sendMessage(ChatColor.YELLOW + "Messages Sent: " + ChatColor.WHITE + stats.messageCount);
        sender.sendMessage(ChatColor.YELLOW + "Deaths: " + ChatColor.WHITE + stats.deathCount);
        sender.sendMessage(ChatColor.YELLOW + "Achievements: " + ChatColor.WHITE + stats.achievementCount);
    }

    private boolean handleDiscordCommand(CommandSender sender, String[] args) {
        // The pattern binding gives a typed Player for the rest of the method. The console and
        // other non-player senders are refused.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("❌ Only players can use this command!");
            return true;
        }

        if (args.length == 0) {
            player.sendMessage(ChatColor.GOLD + "=== Discord Commands ===");
            player.sendMessage(ChatColor.YELLOW + "/discord help " + ChatColor.WHITE + "- Show Discord commands");
            player.sendMessage(ChatColor.YELLOW + "/discord link " + ChatColor.WHITE + "- Link Discord account");
            player.sendMessage(ChatColor.YELLOW + "/discord stats " + ChatColor.WHITE + "- Your statistics");
            player.sendMessage(ChatColor.YELLOW + "/discord top " + ChatColor.WHITE + "- View leaderboard");
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "help":
                player.sendMessage(ChatColor.GREEN + "📚 Use !help in Discord for all Discord bot commands!");
                player.sendMessage(ChatColor.YELLOW + "Available commands: !status, !players, !tps, !uptime, !memory, !ping");
                break;

            case "link":
                // Prints only an instruction that includes the sender's own name. No linking
                // happens on this side.
                player.sendMessage(ChatColor.GREEN + "🔗 Use !link " + player.getName() + " in Discord to link your account!");
                break;

            case "stats":
                showDiscordStats(player);
                break;

            case "top":
                showLeaderboard(player);
                break;

            default:
                player.sendMessage(ChatColor.RED + "❌ Unknown command! Use /discord");
        }

        return true;
    }

    /**
     * The ten tracked players with the most play time, best first. Play time grows on quit, so an
     * online player's current session is not counted yet.
     */
    private void showLeaderboard(Player player) {
        player.sendMessage(ChatColor.GOLD + "=== Play Time Leaderboard ===");
        // Pre-incremented in the loop, so the first line printed is #1.
        int rank = 0;
        for (Map.Entry<UUID, PlayerDataManager.PlayerStats> entry : plugin.getPlayerDataManager().getAllStats().entrySet()
                .stream()
                .sorted((a, b) -> Long.compare(b.getValue().playTime, a.getValue().playTime))
                .limit(10)
                .toList()) {
            // The name is looked up by the stored UUID through getOfflinePlayer, so players who
            // are not online are listed too.
            String name = plugin.getServer().getOfflinePlayer(entry.getKey()).getName();
            player.sendMessage(ChatColor.YELLOW + "#" + (++rank) + " " + name + ": " + ChatColor.WHITE
                    + entry.getValue().getFormattedPlayTime());
        }
    }

    private void showDiscordStats(Player player) {
        // Always the sender's own stats, so unlike showPlayerStats there is no lookup that can
        // fail.
        PlayerDataManager.PlayerStats stats = plugin.getPlayerDataManager().getStats(player);

        player.sendMessage(ChatColor.GOLD + "=== Your Statistics ===");
        player.sendMessage(ChatColor.YELLOW + "First Joined: " + ChatColor.WHITE + stats.getFirstJoinDate());
        player.sendMessage(ChatColor.YELLOW + "Play Time: " + ChatColor.WHITE + stats.getFormattedPlayTime());
        player.sendMessage(ChatColor.YELLOW + "Times Joined: " + ChatColor.WHITE + stats.joinCount);
        player.sendMessage(ChatColor.YELLOW + "Messages: " + ChatColor.WHITE + stats.messageCount);
        player.sendMessage(ChatColor.YELLOW + "Deaths: " + ChatColor.WHITE + stats.deathCount);
        player.sendMessage(ChatColor.YELLOW + "Achievements: " + ChatColor.WHITE + stats.achievementCount);

        // The same null-then-connected check as the status screen, so a pending first login reads
        // as Disconnected.
        if (plugin.getDiscordBot() != null && plugin.getDiscordBot().isConnected()) {
            player.sendMessage(ChatColor.GREEN + "✅ Discord Bot: Connected");
        } else {
            player.sendMessage(ChatColor.RED + "❌ Discord Bot: Disconnected");
        }
    }
}
