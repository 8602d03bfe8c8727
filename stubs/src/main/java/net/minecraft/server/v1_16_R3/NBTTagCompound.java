// Stand-in for the game server's NBT compound (not the real class): string tags only, as the plug-in reflects on them.
package net.minecraft.server.v1_16_R3;

import java.util.LinkedHashMap;
import java.util.Map;

public class NBTTagCompound {
    final Map<String, String> map = new LinkedHashMap<>();

    public NBTTagCompound() {
    }

    public void setString(String key, String value) {
        map.put(key, value);
    }

    public boolean hasKey(String key) {
        return map.containsKey(key);
    }

    public String getString(String key) {
        return map.getOrDefault(key, "");
    }
}
