/*
 * Works out the server version from the CraftBukkit package name on the first call and caches it
 * in a static field. Later calls return the cached value without looking again.
 */
package cz.oblato.servermarket.utils.version;

import org.bukkit.Bukkit;

public class VersionUtil {

    private static ServerVersion cachedServerVersion = null;

    public static ServerVersion getServerVersion() {
        if (cachedServerVersion != null) {
            return cachedServerVersion;
        }
        // Takes the fourth dot-separated segment of the server class's package, which is the
        // versioned CraftBukkit package name.
        final String craftBukkitPackage = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
        // Each prefix includes the full minor number, so for example a name starting "v1_16"
        // matches only the V_1_16 branch.
        if (craftBukkitPackage.startsWith("v1_9")) {
            cachedServerVersion = ServerVersion.V_1_9;
        } else if (craftBukkitPackage.startsWith("v1_10")) {
            cachedServerVersion = ServerVersion.V_1_10;
        } else if (craftBukkitPackage.startsWith("v1_11")) {
            cachedServerVersion = ServerVersion.V_1_11;
        } else if (craftBukkitPackage.startsWith("v1_12")) {
            cachedServerVersion = ServerVersion.V_1_12;
        } else if (craftBukkitPackage.startsWith("v1_13")) {
            cachedServerVersion = ServerVersion.V_1_13;
        } else if (craftBukkitPackage.startsWith("v1_14")) {
            cachedServerVersion = ServerVersion.V_1_14;
        } else if (craftBukkitPackage.startsWith("v1_15")) {
            cachedServerVersion = ServerVersion.V_1_15;
        } else if (craftBukkitPackage.startsWith("v1_16")) {
            cachedServerVersion = ServerVersion.V_1_16;
        } else if (craftBukkitPackage.startsWith("v1_17")) {
            cachedServerVersion = ServerVersion.V_1_17;
        } else if (craftBukkitPackage.startsWith("v1_18")) {
            cachedServerVersion = ServerVersion.V_1_18;
        } else {
            // Any name without a listed prefix gives UNKNOWN, and this result is cached like any
            // other.
            cachedServerVersion = ServerVersion.UNKNOWN;
        }
        return cachedServerVersion;
    }

}
