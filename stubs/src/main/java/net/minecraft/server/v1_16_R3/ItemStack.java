// Stand-in for the game server's item stack (not the real class): a copy of a Bukkit item whose tag is the
// item meta's string tags.
package net.minecraft.server.v1_16_R3;

import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final org.bukkit.inventory.ItemStack item;

    public ItemStack(org.bukkit.inventory.ItemStack item) {
        this.item = item.clone();
    }

    public NBTTagCompound getTag() {
        ItemMeta meta = item.getItemMeta();
        if (meta == null || meta.getTags().isEmpty()) {
            return null;
        }
        NBTTagCompound tag = new NBTTagCompound();
        tag.map.putAll(meta.getTags());
        return tag;
    }

    public void setTag(NBTTagCompound tag) {
        ItemMeta meta = item.getItemMeta();
        meta.setTags(tag.map);
        item.setItemMeta(meta);
    }

    public org.bukkit.inventory.ItemStack getBukkitStack() {
        return item.clone();
    }
}
