/*
 * Records joins and quits in player data and mirrors them to Discord. On the first join it also
 * greets the player in game, and on every join and quit it refreshes the bot's activity.
 */
package com.solvilix.sensichat.listeners;

import com.solvilix.sensichat.SensiChat;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {
    
    private final SensiChat plugin;
    
    public PlayerListener(SensiChat plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        
        // Check if first join
        boolean isFirstJoin = plugin.getPlayerDataManager().isFirstJoin(player);
        
        // Update player data
        plugin.getPlayerDataManager().updatePlayerJoin(player);
        
        // Send welcome message for new players
        if (isFirstJoin) {
            player.sendMessage(ChatColor.GREEN + "Welcome to the server " + player.getName() + "!");
        }
        
        // Send Discord notification
        if (plugin.getDiscordBot() != null && plugin.getDiscordBot().isConnected()) {
            plugin.getDiscordBot().sendPlayerJoinMessage(player.getName(), isFirstJoin);
        }
        // Runs whenever a bot object exists, connected or not, unlike the notification above.
        if (plugin.getDiscordBot() != null) {
            plugin.getDiscordBot().updateActivity();
        }
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        
        // Update player data
        plugin.getPlayerDataManager().updatePlayerQuit(player);
        
        // Send Discord notification
        if (plugin.getDiscordBot() != null && plugin.getDiscordBot().isConnected()) {
            plugin.getDiscordBot().sendPlayerQuitMessage(player.getName());
        }
        if (plugin.getDiscordBot() != null) {
            plugin.getDiscordBot().updateActivity();
        }
    }
}
