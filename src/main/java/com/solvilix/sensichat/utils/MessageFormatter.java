package com.solvilix.sensichat.utils;

import com.solvilix.sensichat.SensiChat;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class MessageFormatter {
    
    private final SensiChat plugin;
    
    public MessageFormatter(SensiChat plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Formats a Discord message to be displayed in Minecraft
     * 
     * @param author The Discord username
     * @param message The message content
     * @return The formatted message
     */
    public String formatDiscordToMinecraft(String author, String message) {
        // Color codes are translated after substitution, so '&' codes inside the author or message
        // text also turn into colors.
        String format = plugin.getConfigManager().getChatFormat();
        
        // Replace placeholders
        String formatted = format
                .replace("{username}", author)
                .replace("{message}", message);
        
        // Apply color codes
        return ChatColor.translateAlternateColorCodes('&', formatted);
    }
    
    /**
     * Format a Minecraft message for Discord
     * 
     * @param player The Minecraft player
     * @param message The message content
     * @return The formatted message
     */
    public String formatMinecraftToDiscord(Player player, String message) {
        // Double asterisks render the name bold in Discord. The message is appended as given, so
        // Discord also renders any markdown it contains.
        return "**" + player.getName() + "**: " + message;
    }
    
    /**
     * Format a join message for Discord
     * 
     * @param playerName The player's name
     * @param isFirstTime Whether this is the player's first join
     * @return The formatted message
     */
    public String formatJoinMessage(String playerName, boolean isFirstTime) {
        if (isFirstTime) {
            return "**" + playerName + "** joined for the first time! Welcome!";
        } else {
            return "**" + playerName + "** joined the game";
        }
    }
    
    /**
     * Format a quit message for Discord
     * 
     * @param playerName The player's name
     * @return The formatted message
     */
    public String formatQuitMessage(String playerName) {
        return "**" + playerName + "** left the game";
    }
    
    /**
     * Format a death message for Discord
     * 
     * @param playerName The player's name
     * @param deathMessage The death message
     * @return The formatted message
     */
    public String formatDeathMessage(String playerName, String deathMessage) {
        // deathMessage follows the bolded name after a single space, with no punctuation added.
        return "**" + playerName + "** " + deathMessage;
    }
    
    /**
     * Format an achievement message for Discord
     * 
     * @param playerName The player's name
     * @param achievement The achievement name
     * @return The formatted message
     */
    public String formatAchievementMessage(String playerName, String achievement) {
        // Both the player name and the achievement name are wrapped in bold markdown.
        return "**" + playerName + "** earned the achievement **" + achievement + "**";
    }
    
    /**
     * Strip any Minecraft color codes from a string
     * 
     * @param input The input string
     * @return The string with color codes removed
     */
    public String stripColor(String input) {
        return ChatColor.stripColor(input);
    }
}
