/*
 * Reads settings.yml from the plugin's data folder into cached fields that the getters serve to
 * the rest of the plugin. loadConfig must run before any getter, which would otherwise return
 * null, false or zero. A missing file is first written with every default. Keys missing from an
 * existing file fall back to the same defaults in memory without being written. An empty banned
 * word list is replaced by the default list and saved back to the file.
 */
package com.solvilix.sensichat.managers;

import com.solvilix.sensichat.SensiChat;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {
    private final SensiChat plugin;
    private File configFile;
    private FileConfiguration config;
    
    private String botToken;
    private String chatChannelId;
    private String consoleChannelId;
    private String chatFormat;
    private String javaIp;
    private String bedrockIp;
    private List<String> bannedWords;
    private boolean enableAchievements;
    private boolean enableDeathMessages;
    private int spamThreshold;
    private int spamTimeWindow;

    public ConfigManager(SensiChat plugin) {
        this.plugin = plugin;
    }

    public void loadConfig() {
        // Set before createDefaultConfig runs, so its saveConfig call has a target file.
        configFile = new File(plugin.getDataFolder(), "settings.yml");
        
        if (!configFile.exists()) {
            createDefaultConfig();
        }
        
        // Replaces the in-memory config built by createDefaultConfig with what was just written,
        // so both paths read settings the same way.
        config = YamlConfiguration.loadConfiguration(configFile);
        
        // Load all settings
        botToken = config.getString("bot-token", "PUT_BOT_TOKEN_HERE");
        chatChannelId = config.getString("chat-channel-id", "PUT_CHAT_CHANNEL_ID");
        consoleChannelId = config.getString("console-channel-id", "PUT_CONSOLE_CHANNEL_ID");
        chatFormat = config.getString("chat-format", "&8[&bDiscord&8] &r{username}&7: &f{message}");
        javaIp = config.getString("server-java-ip", "play.yourserver.com");
        bedrockIp = config.getString("server-bedrock-ip", "play.yourserver.com:19132");
        
        // getStringList gives an empty list when the key is missing, which triggers the default
        // list below.
        bannedWords = config.getStringList("banned-words");
        
        enableAchievements = config.getBoolean("settings.enable-achievements", true);
        enableDeathMessages = config.getBoolean("settings.enable-death-messages", true);
        
        spamThreshold = config.getInt("anti-spam.threshold", 5);
        spamTimeWindow = config.getInt("anti-spam.time-window", 10);
        
        // Initialize default banned words if empty
        if (bannedWords.isEmpty()) {
            // Arrays.asList gives a fixed-size list, so callers of getBannedWords cannot add words
            // to or remove words from it.
            bannedWords = Arrays.asList("fuck", "shit", "asshole", "bitch", "cunt");
            config.set("banned-words", bannedWords);
            // Writes the whole loaded config, so the other values already in the file are kept
            // alongside the new list.
            saveConfig();
        }
        
        plugin.getLogger().info("✓ Configuration loaded successfully!");
    }

    /**
     * Builds a config in memory with every default and writes it out; called only when the file
     * does not exist.
     */
    private void createDefaultConfig() {
        config = new YamlConfiguration();
        
        config.set("bot-token", "PUT_BOT_TOKEN_HERE");
        config.set("chat-channel-id", "PUT_CHAT_CHANNEL_ID");
        config.set("console-channel-id", "PUT_CONSOLE_CHANNEL_ID");
        config.set("chat-format", "&8[&bDiscord&8] &r{username}&7: &f{message}");
        config.set("server-java-ip", "play.yourserver.com");
        config.set("server-bedrock-ip", "play.yourserver.com:19132");
        
        config.set("settings.enable-achievements", true);
        config.set("settings.enable-death-messages", true);
        
        config.set("anti-spam.threshold", 5);
        config.set("anti-spam.time-window", 10);
        
        List<String> defaultBannedWords = Arrays.asList("fuck", "shit", "asshole", "bitch", "cunt");
        config.set("banned-words", defaultBannedWords);
        
        saveConfig();
    }

    /**
     * A failed write is logged and swallowed, and the in-memory values stay as they are.
     */
    public void saveConfig() {
        try {
            config.save(configFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save config: " + e.getMessage());
        }
    }

    /**
     * Needs configFile from an earlier loadConfig; it rereads settings.yml and refreshes every
     * cached field.
     */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile);
        loadConfig();
    }

    // Getters
    public String getBotToken() { return botToken; }
    public String getChatChannelId() { return chatChannelId; }
    public String getConsoleChannelId() { return consoleChannelId; }
    public String getChatFormat() { return chatFormat; }
    public String getJavaIp() { return javaIp; }
    public String getBedrockIp() { return bedrockIp; }
    public List<String> getBannedWords() { return bannedWords; }
    public boolean isEnableAchievements() { return enableAchievements; }
    public boolean isEnableDeathMessages() { return enableDeathMessages; }
    public int getSpamThreshold() { return spamThreshold; }
    public int getSpamTimeWindow() { return spamTimeWindow; }
    public FileConfiguration getConfig() { return config; }
}
