// Stand-in for the server API's Material (not the real API): the materials that the plug-in, XSeries and the runs use.
package org.bukkit;

public enum Material {
    AIR, STONE, DIAMOND, GOLD_INGOT, BEDROCK, CLAY, CHEST, JUKEBOX, REDSTONE_TORCH, PAPER, END_CRYSTAL, WRITTEN_BOOK,
    OAK_SIGN, DIAMOND_SWORD(1561);

    private final short maxDurability;

    Material() {
        this(0);
    }

    Material(int maxDurability) {
        this.maxDurability = (short) maxDurability;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public int getMaxStackSize() {
        return maxDurability > 0 || this == WRITTEN_BOOK ? 1 : this == OAK_SIGN ? 16 : 64;
    }

    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
