/*
 * Decides whether a command sent from Discord may run and whether a chat message is acceptable. A
 * command is refused when its label or leading word is on the blocked list, when it contains any
 * of a few substrings anywhere, or when it is longer than 200 characters. A chat message is
 * refused above 256 characters or when more than 70% of its characters are uppercase.
 */
package com.solvilix.sensichat.managers;

import com.solvilix.sensichat.SensiChat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PluginSecurityManager {
    private final SensiChat plugin;
    private final Set<String> blockedCommands = new HashSet<>(Arrays.asList(
        // Server control commands
        "stop", "restart", "reload", "rl", "plugman", "bukkit:stop",
        
        // Admin commands
        "op", "deop", "ban", "pardon", "ban-ip", "pardon-ip", "kick",
        
        // Game control
        "kill", "clear", "gamemode", "gm",
        
        // Dangerous operations
        "sudo", "execute", "run", "console", "system", "shell", "cmd", "terminal",
        "restartserver", "shutdown"
    ));
    
    public PluginSecurityManager(SensiChat plugin) {
        this.plugin = plugin;
    }
    
    public boolean isCommandAllowed(String command) {
        String lowercaseCmd = command.toLowerCase().trim();
        String label = commandLabel(lowercaseCmd);
        
        // Check blocked commands, alone or followed by arguments
        for (String blocked : blockedCommands) {
            // The label test also catches forms like "/minecraft:stop now", which reduce to
            // "stop".
            if (label.equals(blocked) || lowercaseCmd.startsWith(blocked + " ") || lowercaseCmd.equals(blocked)) {
                plugin.getLogger().warning("Blocked dangerous command from Discord: " + command);
                return false;
            }
        }
        
        // Dangerous pattern detection
        if (lowercaseCmd.contains("system") || lowercaseCmd.contains("runtime") || lowercaseCmd.contains("exec")
                || lowercaseCmd.contains("process")) {
            return false;
        }
        
        // Length check
        return command.length() <= 200;
    }

    // Command name without leading slashes or a "namespace:" prefix
    private String commandLabel(String lowercaseCmd) {
        String normalized = lowercaseCmd;
        while (normalized.startsWith("/")) {
            normalized = normalized.substring(1).trim();
        }
        // A limit of 2 keeps only the first word; an empty or all-slash command yields an empty
        // label, which matches no blocked entry.
        String label = normalized.split("\\s+", 2)[0];
        int colon = label.lastIndexOf(':');
        if (colon >= 0) {
            label = label.substring(colon + 1);
        }
        return label;
    }
    
    // Validate chat messaging
    public boolean isChatMessageAllowed(String message, String playerName) {
        // Length limit
        if (message.length() > 256) {
            return false;
        }
        
        // Mixed case check (prevent ALL CAPS spam)
        int capsCount = 0;
        for (char c : message.toCharArray()) {
            if (Character.isUpperCase(c)) capsCount++;
        }
        
        // E.g. a 10-character message passes with up to 7 capitals and fails with 8.
        return capsCount <= (message.length() * 0.7);
    }
}
