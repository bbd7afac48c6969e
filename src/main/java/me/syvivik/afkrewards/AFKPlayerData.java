/*
 * Holds one plate session: the player, the plate, the start time, the money accumulated, the last
 * reward time and a count of seconds on the plate. AFKManager's reward task advances the money,
 * reward time and count; stopAFK reads the total and formatted time when the session ends.
 */
package me.syvivik.afkrewards;

import org.bukkit.entity.Player;

public class AFKPlayerData {
    
    private final Player player;
    private final AFKBlock afkBlock;
    private final long startTime;
    private double totalMoney;
    private long lastRewardTime;
    /**
     * Advanced once per reward-task run, not computed from startTime.
     */
    private int secondsOnBlock;
    
    public AFKPlayerData(Player player, AFKBlock afkBlock) {
        this.player = player;
        this.afkBlock = afkBlock;
        this.startTime = System.currentTimeMillis();
        // With the reward clock starting at the start time, the first reward waits a full interval
        // from the start as well as the minimum time.
        this.lastRewardTime = startTime;
        this.totalMoney = 0;
        this.secondsOnBlock = 0;
    }
    
    public Player getPlayer() {
        return player;
    }
    
    public AFKBlock getAfkBlock() {
        return afkBlock;
    }
    
    public long getStartTime() {
        return startTime;
    }
    
    public double getTotalMoney() {
        return totalMoney;
    }
    
    public void addMoney(double amount) {
        this.totalMoney += amount;
    }
    
    public long getLastRewardTime() {
        return lastRewardTime;
    }
    
    public void setLastRewardTime(long lastRewardTime) {
        this.lastRewardTime = lastRewardTime;
    }
    
    public int getSecondsOnBlock() {
        return secondsOnBlock;
    }
    
    public void incrementSeconds() {
        this.secondsOnBlock++;
    }
    
    public String getFormattedTime() {
        // Examples: 3725 seconds gives hours 1, minutes 2, seconds 5; 3600 still prints zero
        // minutes and seconds; 125 omits hours; 0 prints only the seconds part.
        int hours = secondsOnBlock / 3600;
        int minutes = (secondsOnBlock % 3600) / 60;
        int seconds = secondsOnBlock % 60;
        
        if (hours > 0) {
            return String.format("%dч %dм %dс", hours, minutes, seconds);
        } else if (minutes > 0) {
            return String.format("%dм %dс", minutes, seconds);
        } else {
            return String.format("%dс", seconds);
        }
    }
}
