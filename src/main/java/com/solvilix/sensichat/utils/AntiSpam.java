package com.solvilix.sensichat.utils;

import com.solvilix.sensichat.SensiChat;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Tracks each player's message timestamps over a sliding window. isSpamming only prunes and
 * counts, and logMessage only records, so callers need both to build up history.
 */
public class AntiSpam {
    
    private final SensiChat plugin;
    private final Map<UUID, LinkedList<Long>> messageTimes = new HashMap<>();
    private final Map<UUID, String> lastMessages = new HashMap<>();
    
    public AntiSpam(SensiChat plugin) {
        this.plugin = plugin;
    }
    
    public boolean isSpamming(Player player) {
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        int threshold = plugin.getConfigManager().getSpamThreshold();
        // A 5 second window becomes 5000 ms. A timestamp exactly 5000 ms old is kept, because only
        // strictly older ones are removed.
        int timeWindow = plugin.getConfigManager().getSpamTimeWindow() * 1000; // Convert to ms
        
        // Get or create message times list
        LinkedList<Long> times = messageTimes.computeIfAbsent(uuid, k -> new LinkedList<>());
        
        // Remove old timestamps outside the time window
        times.removeIf(time -> now - time > timeWindow);
        
        // Check if exceeding spam threshold
        return times.size() >= threshold;
    }
    
    public void logMessage(Player player) {
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        
        // Get or create message times list
        LinkedList<Long> times = messageTimes.computeIfAbsent(uuid, k -> new LinkedList<>());
        
        // Add current timestamp
        times.add(now);
    }
}
