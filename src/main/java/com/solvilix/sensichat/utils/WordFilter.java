package com.solvilix.sensichat.utils;

import com.solvilix.sensichat.SensiChat;

import java.util.List;
import java.util.regex.Pattern;

public class WordFilter {
    
    private final SensiChat plugin;
    private List<String> bannedWords;
    
    public WordFilter(SensiChat plugin) {
        this.plugin = plugin;
        loadBannedWords();
    }
    
    /**
     * Load banned words from the configuration
     */
    public void loadBannedWords() {
        // The constructor calls this once, so it has to be called again for config changes to take
        // effect.
        bannedWords = plugin.getConfigManager().getBannedWords();
    }
    
    /**
     * Check if a message contains any banned words
     * 
     * @param message The message to check
     * @return True if the message contains a banned word
     */
    public boolean containsBannedWord(String message) {
        String lowerMessage = message.toLowerCase();
        
        // Each word is checked twice, both times as a whole word: first on the lowercased text,
        // then on the leet-decoded text. A banned word inside a longer word does not match.
        for (String word : bannedWords) {
            String lowerWord = word.toLowerCase();
            
            // Check for whole word match using word boundaries
            Pattern pattern = Pattern.compile("\\b" + Pattern.quote(lowerWord) + "\\b");
            if (pattern.matcher(lowerMessage).find()) {
                return true;
            }
            
            // Check for leet speak variations
            String leetMessage = leetSpeakToText(lowerMessage);
            if (pattern.matcher(leetMessage).find()) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Filter a message by replacing banned words with asterisks
     * 
     * @param message The message to filter
     * @return The filtered message, or null if it contains a banned word
     */
    public String filterMessage(String message) {
        // Reject messages containing a banned word
        if (containsBannedWord(message)) {
            // The masking loop below runs only for messages that passed containsBannedWord.
            return null;
        }
        
        // Otherwise replace any banned words with asterisks
        String filtered = message;
        for (String word : bannedWords) {
            String regex = "(?i)\\b" + Pattern.quote(word) + "\\b";
            // The mask has the banned word's length, so a 4-letter word becomes "****".
            filtered = filtered.replaceAll(regex, "*".repeat(word.length()));
        }
        
        return filtered;
    }
    
    /**
     * Convert leet speak to text for matching against banned words
     * 
     * @param text The text to convert
     * @return The converted text
     */
    private String leetSpeakToText(String text) {
        // replaceAll takes regexes, so "$" must be escaped or it acts as an end anchor. For
        // example, "h3ll0" becomes "hello".
        return text
            .replaceAll("0", "o")
            .replaceAll("1", "i")
            .replaceAll("3", "e")
            .replaceAll("4", "a")
            .replaceAll("5", "s")
            .replaceAll("7", "t")
            .replaceAll("@", "a")
            .replaceAll("!", "i")
            .replaceAll("\\$", "s");
    }
}
