/*
 * Runs the plugin's lifecycle for the chat bridge: on enable it builds the config, player data,
 * security, filter, anti-spam and formatter objects first, then registers the listeners and
 * commands, starts the Discord login on an async task and starts health monitoring. A delayed task
 * later announces startup to Discord and in game. Every part reaches the others through the
 * getters on the single plugin instance. On disable it notifies Discord, saves player data and
 * stops the monitor, and `reloadPlugin` refreshes the config and filter and may rebuild a
 * disconnected bot.
 */
package com.solvilix.sensichat;

import com.solvilix.sensichat.commands.MinecraftCommands;
import com.solvilix.sensichat.discord.DiscordBot;
import com.solvilix.sensichat.listeners.AchievementListener;
import com.solvilix.sensichat.listeners.ChatListener;
import com.solvilix.sensichat.listeners.DeathListener;
import com.solvilix.sensichat.listeners.PlayerListener;
import com.solvilix.sensichat.managers.ConfigManager;
import com.solvilix.sensichat.managers.HealthMonitor;
import com.solvilix.sensichat.managers.PlayerDataManager;
import com.solvilix.sensichat.managers.PluginSecurityManager;
import com.solvilix.sensichat.utils.AntiSpam;
import com.solvilix.sensichat.utils.MessageFormatter;
import com.solvilix.sensichat.utils.WordFilter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class SensiChat extends JavaPlugin {

    /**
     * Set in onEnable, so getInstance returns null until the plugin has been enabled.
     */
    private static SensiChat instance;
    private ConfigManager configManager;
    private PlayerDataManager playerDataManager;
    private PluginSecurityManager securityManager;
    private HealthMonitor healthMonitor;
    private DiscordBot discordBot;
    private WordFilter wordFilter;
    private AntiSpam antiSpam;
    private MessageFormatter messageFormatter;

    /**
     * Only set to true, at the start of onDisable, and read through isShuttingDown().
     */
    private boolean isShuttingDown = false;

    @Override
    public void onEnable() {
        // Assigned first so anything built in the following steps can already reach the plugin
        // through getInstance.
        instance = this;

        // Beautiful startup message
        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&bSensiChat&8] &a=================================="));
        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&bSensiChat&8] &b\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&bSensiChat&8] &b║     &6SensiChat v4.0.0 &b          ║"));
        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&bSensiChat&8] &b║  &fUltimate Discord Bridge &b      ║"));
        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&bSensiChat&8] &b\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&bSensiChat&8] &a=================================="));

        // Initialize
        initializeManagers();
        // Listeners and commands are registered after the managers exist, so any getter they call
        // returns a built object rather than null.
        registerEvents();
        registerCommands();
        // Returns at once, because the login runs on an async task, so the bot may still be null
        // or not yet connected when the next lines run.
        connectDiscord();
        startHealthMonitoring();

        // Send startup message
        new BukkitRunnable() {
            @Override
            public void run() {
                // Runs 40 ticks after enable, about two seconds at 20 ticks per second, on the
                // main thread. If the bot is not connected by then, the Discord notice is skipped
                // and only the in-game broadcast goes out.
                sendStartupMessage();
            }
        }.runTaskLater(this, 40L);

        getLogger().info("======================================");
        getLogger().info("SensiChat v4.0.0 Enabled Successfully!");
        getLogger().info("======================================");
    }

    @Override
    public void onDisable() {
        // Set before any cleanup, so code that checks isShuttingDown() while the steps below run
        // sees the flag.
        isShuttingDown = true;

        // Send shutdown notification
        if (discordBot != null && discordBot.isConnected()) {
            discordBot.sendServerOffline();

            // Wait for message to send
            try {
                // Blocks the calling thread for a full second. An interrupt only ends the wait
                // early, and shutdown continues.
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {}

            discordBot.shutdown();
        }

        // Save data
        if (playerDataManager != null) {
            playerDataManager.saveAll();
        }

        if (healthMonitor != null) {
            healthMonitor.stop();
        }

        getLogger().info("SensiChat Disabled!");
    }

    private void initializeManagers() {
        configManager = new ConfigManager(this);
        // The config is loaded before any other manager is constructed, so those constructors can
        // read current values.
        configManager.loadConfig();

        playerDataManager = new PlayerDataManager(this);
        playerDataManager.loadData();

        securityManager = new PluginSecurityManager(this);

        wordFilter = new WordFilter(this);
        antiSpam = new AntiSpam(this);

        messageFormatter = new MessageFormatter(this);
    }

    private void registerEvents() {
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new AchievementListener(this), this);
        getServer().getPluginManager().registerEvents(new DeathListener(this), this);
    }

    private void registerCommands() {
        // Both commands must be declared in the plugin descriptor, because getCommand returns null
        // otherwise. Each executor dispatches on the command name, so the two instances behave the
        // same.
        getCommand("sensichat").setExecutor(new MinecraftCommands(this));
        getCommand("discord").setExecutor(new MinecraftCommands(this));
    }

    private void connectDiscord() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // One login at a time. A bot that a reload replaces is shut down once its own login
                // is over, so only one bot stays logged in.
                synchronized (SensiChat.this) {
                    if (discordBot != null) {
                        discordBot.shutdown();
                    }
                    // The new bot is assigned before connect, so during the login getDiscordBot
                    // returns it with isConnected false.
                    discordBot = new DiscordBot(SensiChat.this);
                    discordBot.connect();
                }
            }
        }.runTaskAsynchronously(this);
    }

    private void startHealthMonitoring() {
        healthMonitor = new HealthMonitor(this);
        healthMonitor.start();
    }

    private void sendStartupMessage() {
        // The bot can still be null here if the async connect task has not run yet.
        if (discordBot != null && discordBot.isConnected()) {
            discordBot.sendStartupNotification();
        }

        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',
                "&8[&bSensiChat&8] &a✅ &fPlugin is now &aACTIVE &fwith all features!"));
    }

    /**
     * Config and banned words are reloaded before any reconnect. The async task therefore builds
     * the new bot after the new config is in place. While the bot is still null, the first
     * connect task has yet to run, and it reads the new config too.
     */
    public void reloadPlugin() {
        configManager.reloadConfig();
        wordFilter.loadBannedWords();

        // A bot that is still connected is left as it is, so no new login starts for it on reload.
        if (discordBot != null && !discordBot.isConnected()) {
            connectDiscord();
        }

        getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[SensiChat] Plugin reloaded successfully!");
    }

    // Getters
    public static SensiChat getInstance() { return instance; }
    public ConfigManager getConfigManager() { return configManager; }
    public PlayerDataManager getPlayerDataManager() { return playerDataManager; }
    public PluginSecurityManager getSecurityManager() { return securityManager; }
    public DiscordBot getDiscordBot() { return discordBot; }
    public WordFilter getWordFilter() { return wordFilter; }
    public AntiSpam getAntiSpam() { return antiSpam; }
    public MessageFormatter getMessageFormatter() { return messageFormatter; }
    public boolean isShuttingDown() { return isShuttingDown; }
}
