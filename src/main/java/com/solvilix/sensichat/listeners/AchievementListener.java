package com.solvilix.sensichat.listeners;

import com.solvilix.sensichat.SensiChat;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;

/**
 * Counts advancements in player stats and relays them to Discord.
 */
public class AchievementListener implements Listener {
    
    private final SensiChat plugin;
    
    public AchievementListener(SensiChat plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onAdvancementDone(PlayerAdvancementDoneEvent event) {
        // With achievements disabled in settings, they are not counted either.
        if (!plugin.getConfigManager().isEnableAchievements()) return;
        
        Player player = event.getPlayer();
        String achievement = event.getAdvancement().getKey().getKey();
        
        // Recipe unlocks are advancements too, and are neither counted nor relayed.
        if (achievement.startsWith("recipes/")) return;
        
        // Update stats
        plugin.getPlayerDataManager().incrementAchievementCount(player);
        
        // Send to Discord
        if (plugin.getDiscordBot() != null && plugin.getDiscordBot().isConnected()) {
            plugin.getDiscordBot().sendAchievementMessage(player.getName(), achievement);
        }
    }
}
