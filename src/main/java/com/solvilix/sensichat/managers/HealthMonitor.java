/*
 * Runs a once-a-second asynchronous check of ticks per second and memory, posting alerts and an
 * hourly report to Discord when the bot is connected. The lag alert uses lagDetected as a latch
 * with a gap between thresholds: it fires once when TPS drops below 15, and again only after TPS
 * climbs above 18. A value hovering between the two sends nothing. stop cancels the timer that
 * start schedules.
 */
package com.solvilix.sensichat.managers;

import com.solvilix.sensichat.SensiChat;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class HealthMonitor {
    private final SensiChat plugin;
    private BukkitTask monitorTask;
    /**
     * Written only from the timer task, so the latch holds across checks.
     */
    private boolean lagDetected = false;
    
    public HealthMonitor(SensiChat plugin) {
        this.plugin = plugin;
    }
    
    public void start() {
        // Run health check every second
        monitorTask = new BukkitRunnable() {
            // Lives inside the runnable, so each call to start counts from zero again.
            private int checkCount = 0;
            
            @Override
            public void run() {
                checkCount++;
                
                // Every 3600 checks (one hour), send a health report
                if (checkCount % 3600 == 0) {
                    sendHealthReport();
                }
                
                // Check for lag
                checkForLag();
                
                // Check memory
                checkMemoryUsage();
            }
        }.runTaskTimerAsynchronously(plugin, 200L, 20L); // Start after 10 seconds, repeat every second
    }
    
    private void sendHealthReport() {
        Runtime runtime = Runtime.getRuntime();
        // Integer division gives whole megabytes, e.g. 2,147,483,648 bytes becomes 2048; used
        // memory is computed from the rounded totals.
        long maxMemory = runtime.maxMemory() / 1024 / 1024; // MB
        long totalMemory = runtime.totalMemory() / 1024 / 1024; // MB
        long freeMemory = runtime.freeMemory() / 1024 / 1024; // MB
        long usedMemory = totalMemory - freeMemory;
        
        // Only the first entry of the returned array is used, here and in checkForLag.
        double[] tps = Bukkit.getTPS();
        
        StringBuilder report = new StringBuilder();
        report.append("📊 **Server Health Report**\n");
        report.append("• Memory: ").append(usedMemory).append("MB/").append(maxMemory).append("MB\n");
        report.append("• TPS: ").append(String.format("%.2f", tps[0])).append("\n");
        report.append("• Players: ").append(Bukkit.getOnlinePlayers().size()).append("/").append(Bukkit.getMaxPlayers());
        
        if (plugin.getDiscordBot() != null && plugin.getDiscordBot().isConnected()) {
            plugin.getDiscordBot().sendConsoleMessage(report.toString());
        }
    }
    
    private void checkForLag() {
        double[] tps = Bukkit.getTPS();
        if (tps[0] < 15 && !lagDetected) {
            lagDetected = true;
            String alert = "⚠️ **Server Lag Detected!** TPS: " + String.format("%.2f", tps[0]);
            if (plugin.getDiscordBot() != null && plugin.getDiscordBot().isConnected()) {
                plugin.getDiscordBot().sendHealthAlert(alert);
            }
        } else if (tps[0] > 18 && lagDetected) {
            lagDetected = false;
            String alert = "✅ **Server Recovered** TPS: " + String.format("%.2f", tps[0]);
            if (plugin.getDiscordBot() != null && plugin.getDiscordBot().isConnected()) {
                plugin.getDiscordBot().sendHealthAlert(alert);
            }
        }
    }
    
    private void checkMemoryUsage() {
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long totalMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        long usedMemory = totalMemory - freeMemory;
        
        // Measured against maxMemory, the heap ceiling, rather than the currently allocated heap;
        // e.g. 900 MB used of 1024 MB max gives about 87.9%, which alerts.
        double usagePercent = ((double) usedMemory / maxMemory) * 100;
        
        // No latch here, so an alert goes out on every check while usage stays above 85%.
        if (usagePercent > 85) {
            String alert = "⚠️ **High Memory Usage!** " + String.format("%.1f", usagePercent) + "%";
            if (plugin.getDiscordBot() != null && plugin.getDiscordBot().isConnected()) {
                plugin.getDiscordBot().sendHealthAlert(alert);
            }
        }
    }
    
    /**
     * Does nothing when the monitor was never started or has already been stopped.
     */
    public void stop() {
        if (monitorTask != null) {
            monitorTask.cancel();
            monitorTask = null;
        }
    }
}
