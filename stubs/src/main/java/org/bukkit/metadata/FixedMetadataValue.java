// Stand-in for the server API's FixedMetadataValue (not the real API): one value set by a plug-in.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.value = value;
    }

    @Override
    public int asInt() {
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(asString());
    }

    @Override
    public String asString() {
        return String.valueOf(value);
    }
}
