package com.solvilix.sensichat.utils;

/**
 * Utility for building Minecraft player skin image URLs
 */
public class SkinFetcher {
    
    private static final String MC_HEADS_URL = "https://mc-heads.net/avatar/";
    
    /**
     * Get the URL for a player's head avatar
     * 
     * @param playerName The player's name
     * @return URL to a 64 pixel avatar image of the player's head
     */
    public static String getSkinAvatarUrl(String playerName) {
        // The trailing /64 sets the image size in pixels. playerName goes into the path without
        // URL encoding.
        return MC_HEADS_URL + playerName + "/64";
    }
    
    /**
     * Get the URL for a player's full skin texture
     * 
     * @param playerName The player's name
     * @return URL to the player's full skin texture
     */
    public static String getSkinUrl(String playerName) {
        return "https://minotar.net/skin/" + playerName;
    }
}
