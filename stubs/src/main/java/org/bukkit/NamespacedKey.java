// Stand-in for the server API's NamespacedKey (not the real API).
package org.bukkit;

public class NamespacedKey {
    private final String key;

    public NamespacedKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
