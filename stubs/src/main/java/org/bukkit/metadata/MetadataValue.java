// Stand-in for the server API's MetadataValue (not the real API).
package org.bukkit.metadata;

public interface MetadataValue {
    int asInt();

    String asString();
}
