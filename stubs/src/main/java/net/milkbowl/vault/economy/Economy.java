// Stand-in for Vault's economy service, as the stand-in server registers it.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    String getName();

    /**
     * Returns nothing here; Vault's depositPlayer returns an EconomyResponse.
     */
    void depositPlayer(OfflinePlayer player, double amount);
}
