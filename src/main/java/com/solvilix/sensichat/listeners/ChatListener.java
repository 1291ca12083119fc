/*
 * Screens each chat message before it goes out. Players without the matching bypass permission are
 * first rate-checked by the anti-spam service and then run through the word filter. A message that
 * passes is counted in player stats and forwarded to Discord when the bot is connected. A rejected
 * message cancels the event, and only the sender is told why.
 */
package com.solvilix.sensichat.listeners;

import com.solvilix.sensichat.SensiChat;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {
    
    private final SensiChat plugin;
    
    public ChatListener(SensiChat plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        // Events already cancelled by another listener are not screened, counted or forwarded.
        if (event.isCancelled()) return;
        
        Player player = event.getPlayer();
        String message = event.getMessage();
        
        // Anti-spam check
        if (!player.hasPermission("sensichat.bypass.spam")) {
            if (plugin.getAntiSpam().isSpamming(player)) {
                player.sendMessage(ChatColor.RED + "[AntiSpam] Please slow down!");
                event.setCancelled(true);
                return;
            }
            // Only messages that passed the spam check are logged, so a rejected attempt does not
            // add to the sender's rate.
            plugin.getAntiSpam().logMessage(player);
        }
        
        // Word filter
        if (!player.hasPermission("sensichat.bypass.filter")) {
            String filteredMessage = plugin.getWordFilter().filterMessage(message);
            // A null result from the filter means the message is blocked outright; any other
            // string replaces the text.
            if (filteredMessage == null) {
                player.sendMessage(ChatColor.RED + "You can't use inappropriate words!");
                event.setCancelled(true); // Cancel if blocked
                return;
            }
            
            // Modify the message before it's sent
            event.setMessage(filteredMessage);
        }
        
        // Update stats
        plugin.getPlayerDataManager().incrementMessageCount(player);
        
        // Send to Discord
        if (plugin.getDiscordBot() != null && plugin.getDiscordBot().isConnected()) {
            plugin.getDiscordBot().sendChatMessage(plugin.getMessageFormatter().formatMinecraftToDiscord(player, message));
        }
    }
}
