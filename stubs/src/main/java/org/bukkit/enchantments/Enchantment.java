// Stand-in for the server API's Enchantment (not the real API): the enchantments the runs use, with their key and legacy name.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public enum Enchantment {
    DURABILITY("unbreaking");

    private final String key;

    Enchantment(String key) {
        this.key = key;
    }

    public NamespacedKey getKey() {
        return new NamespacedKey(key);
    }

    public String getName() {
        return name();
    }
}
