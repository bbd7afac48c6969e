// Stand-in for an economy plug-in behind Vault: balances by player name, kept in memory.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.OfflinePlayer;

public class MemoryEconomy implements Economy {
    private final Map<String, Double> balances = new HashMap<>();

    @Override
    public String getName() {
        return "MemoryEconomy";
    }

    @Override
    public void depositPlayer(OfflinePlayer player, double amount) {
        balances.merge(player.getName(), amount, Double::sum);
    }

    public double getBalance(String playerName) {
        return balances.getOrDefault(playerName, 0.0);
    }
}
