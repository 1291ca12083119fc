/*
 * Keeps per-player statistics in a map keyed by UUID. loadData fills the map from playerdata.yml,
 * and saveAll writes it back in full. Between those calls each update changes only the map, so
 * nothing reaches disk until saveAll runs. Event handlers call the update and increment methods,
 * and each increment creates and stores a record for an unknown player. Play time comes from a
 * join and quit pair: updatePlayerJoin stamps lastJoin, and updatePlayerQuit adds the time since
 * that stamp.
 */
package com.solvilix.sensichat.managers;

import com.solvilix.sensichat.SensiChat;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class PlayerDataManager {
    private final SensiChat plugin;
    private File dataFile;
    /**
     * The loaded YAML tree; saveAll writes into it, so sections that failed to load as UUIDs stay
     * in the file.
     */
    private FileConfiguration data;
    private Map<UUID, PlayerStats> playerStats = new HashMap<>();

    public PlayerDataManager(SensiChat plugin) {
        this.plugin = plugin;
    }

    public void loadData() {
        dataFile = new File(plugin.getDataFolder(), "playerdata.yml");
        
        // A failed create is only logged, and loading continues.
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to create playerdata.yml");
            }
        }
        
        data = YamlConfiguration.loadConfiguration(dataFile);
        
        // Load all player stats
        for (String key : data.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                PlayerStats stats = new PlayerStats();
                
                // Missing fields read as 0, and a missing discord-id reads as null.
                stats.firstJoin = data.getLong(key + ".first-join");
                stats.lastJoin = data.getLong(key + ".last-join");
                stats.joinCount = data.getInt(key + ".join-count");
                stats.playTime = data.getLong(key + ".play-time");
                stats.deathCount = data.getInt(key + ".death-count");
                stats.achievementCount = data.getInt(key + ".achievement-count");
                stats.messageCount = data.getInt(key + ".message-count");
                stats.discordId = data.getString(key + ".discord-id");
                
                playerStats.put(uuid, stats);
            } catch (IllegalArgumentException e) {
                // Invalid UUID, skip
            }
        }
        
        plugin.getLogger().info("✓ Loaded " + playerStats.size() + " player records");
    }

    public void saveAll() {
        // Only players held in the map are written; each field is set under the player's UUID
        // section.
        for (Map.Entry<UUID, PlayerStats> entry : playerStats.entrySet()) {
            UUID uuid = entry.getKey();
            PlayerStats stats = entry.getValue();
            
            data.set(uuid.toString() + ".first-join", stats.firstJoin);
            data.set(uuid.toString() + ".last-join", stats.lastJoin);
            data.set(uuid.toString() + ".join-count", stats.joinCount);
            data.set(uuid.toString() + ".play-time", stats.playTime);
            data.set(uuid.toString() + ".death-count", stats.deathCount);
            data.set(uuid.toString() + ".achievement-count", stats.achievementCount);
            data.set(uuid.toString() + ".message-count", stats.messageCount);
            data.set(uuid.toString() + ".discord-id", stats.discordId);
        }
        
        try {
            data.save(dataFile);
            plugin.getLogger().info("✓ Saved player data");
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save player data");
        }
    }

    public void updatePlayerJoin(Player player) {
        UUID uuid = player.getUniqueId();
        // A new record starts with firstJoin at 0, which the check below turns into the current
        // time exactly once.
        PlayerStats stats = playerStats.getOrDefault(uuid, new PlayerStats());
        
        if (stats.firstJoin == 0) {
            stats.firstJoin = System.currentTimeMillis();
        }
        
        stats.lastJoin = System.currentTimeMillis();
        // The join count rises on every join, the first one included.
        stats.joinCount++;
        
        playerStats.put(uuid, stats);
    }

    public void updatePlayerQuit(Player player) {
        UUID uuid = player.getUniqueId();
        PlayerStats stats = playerStats.get(uuid);
        
        if (stats != null) {
            // Session length in milliseconds; e.g. joining at 1,000,000 and quitting at 4,600,000
            // adds 3,600,000, one hour.
            long sessionTime = System.currentTimeMillis() - stats.lastJoin;
            stats.playTime += sessionTime;
            playerStats.put(uuid, stats);
        }
    }

    public void incrementDeathCount(Player player) {
        UUID uuid = player.getUniqueId();
        PlayerStats stats = playerStats.getOrDefault(uuid, new PlayerStats());
        stats.deathCount++;
        playerStats.put(uuid, stats);
    }

    public void incrementAchievementCount(Player player) {
        UUID uuid = player.getUniqueId();
        PlayerStats stats = playerStats.getOrDefault(uuid, new PlayerStats());
        stats.achievementCount++;
        playerStats.put(uuid, stats);
    }

    public void incrementMessageCount(Player player) {
        UUID uuid = player.getUniqueId();
        PlayerStats stats = playerStats.getOrDefault(uuid, new PlayerStats());
        stats.messageCount++;
        playerStats.put(uuid, stats);
    }

    /**
     * True for unknown players and players with no first join. Read before updatePlayerJoin
     * records the current join.
     */
    public boolean isFirstJoin(Player player) {
        PlayerStats stats = playerStats.get(player.getUniqueId());
        return stats == null || stats.firstJoin == 0;
    }

    public PlayerStats getStats(Player player) {
        // An unknown player gets a fresh zeroed record that is not stored, so changes made to it
        // are lost.
        return playerStats.getOrDefault(player.getUniqueId(), new PlayerStats());
    }

    /**
     * Every tracked player's stats by UUID: the map itself, not a copy.
     */
    public Map<UUID, PlayerStats> getAllStats() {
        return playerStats;
    }

    /**
     * An inner, non-static class, so each instance belongs to a manager; loadData and the update
     * methods write its public fields directly.
     */
    public class PlayerStats {
        public long firstJoin = 0;
        public long lastJoin = 0;
        public int joinCount = 0;
        public long playTime = 0;
        public int deathCount = 0;
        public int achievementCount = 0;
        public int messageCount = 0;
        // Set by !link in Discord, null until then.
        public String discordId = null;
        
        public String getFormattedPlayTime() {
            // Converts milliseconds to hours, minutes and seconds; e.g. 5,025,000 ms is 5025 s,
            // giving 01:23:45. Hours do not wrap, so 100 hours shows as 100:00:00.
            long seconds = playTime / 1000;
            long hours = seconds / 3600;
            long minutes = (seconds % 3600) / 60;
            long secs = seconds % 60;
            
            return String.format("%02d:%02d:%02d", hours, minutes, secs);
        }
        
        public String getFirstJoinDate() {
            // Zero marks a player never seen joining; any other value is milliseconds since the
            // epoch, printed with Date.toString in the JVM's default time zone.
            if (firstJoin == 0) return "Never";
            return new Date(firstJoin).toString();
        }
    }
}
