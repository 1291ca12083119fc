/*
 * Counts a player's death and forwards the server's death message to Discord, but only while death
 * messages are enabled in the settings. When the death message is null, the death is neither
 * counted nor sent.
 */
package com.solvilix.sensichat.listeners;

import com.solvilix.sensichat.SensiChat;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class DeathListener implements Listener {
    
    private final SensiChat plugin;
    
    public DeathListener(SensiChat plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // Turning death messages off also stops the death counter, since the count happens after
        // this check.
        if (!plugin.getConfigManager().isEnableDeathMessages()) return;
        
        Player player = event.getEntity();
        String deathMessage = event.getDeathMessage();
        
        if (deathMessage == null) return;
        
        // Update stats
        plugin.getPlayerDataManager().incrementDeathCount(player);
        
        // Send to Discord
        if (plugin.getDiscordBot() != null && plugin.getDiscordBot().isConnected()) {
            plugin.getDiscordBot().sendDeathMessage(player.getName(), deathMessage);
        }
    }
}
