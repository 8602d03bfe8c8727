/*
 * Builds a chat component that shows an item's name and, on hover, a tooltip with the name, each
 * enchantment with its level, and the lore. getItemChatComponent asks getHoverEventForItem for the
 * tooltip. Both use MainAPI.getItemName for the name. The spelling of each enchantment depends on
 * the server version: servers ranked at or above 1.13 use the namespaced key, older servers use
 * the table in enchantmentName. Levels pass through convertIntToRomanNumber. The version test runs
 * once and is cached in a static field shared by every instance.
 */
package cz.oblato.servermarket.api;

import cz.oblato.servermarket.utils.version.ServerVersion;
import cz.oblato.servermarket.utils.version.VersionUtil;

import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

public class ItemChatAPI {
    /**
     * Null means the version has not been checked yet; after the first call the field holds the
     * answer for the rest of the run.
     */
    private static Boolean isNewerApiSupported = null;

    private static boolean isNewerApiSupported() {
        if(isNewerApiSupported == null) {
            // Compares ranks, so any version ranked at or above 1.13 counts as newer.
            if (VersionUtil.getServerVersion().getRank() >= ServerVersion.V_1_13.getRank()) {
                isNewerApiSupported = true;
            } else {
                isNewerApiSupported = false;
            }
        }
        return isNewerApiSupported;
    }

    /**
     * The visible text is the plain item name, and the whole component carries the hover tooltip.
     */
    public BaseComponent[] getItemChatComponent(ItemStack itemStack) {
        String itemName = MainAPI.getItemName(itemStack);
        return new ComponentBuilder(itemName).event(getHoverEventForItem(itemStack)).create();
    }

    private HoverEvent getHoverEventForItem(ItemStack itemStack) {
        String itemName = MainAPI.getItemName(itemStack);
        // The tooltip starts with the name on its own line, so an item without meta shows only its
        // name followed by a newline.
        ComponentBuilder hoverText = new ComponentBuilder(itemName + "\n");
        if(itemStack.hasItemMeta()) {
            if(itemStack.getItemMeta().hasEnchants()) {
                // Each enchantment becomes one gray line, colorized before its newline is added.
                // On newer servers the name is the key part of the namespaced key, so sharpness at
                // level 5 gives 'sharpness V'. Older servers use enchantmentName instead.
                itemStack.getItemMeta().getEnchants().forEach((enchantment, level) -> hoverText.append(MainAPI.colorizeText("&7" + (isNewerApiSupported() ? enchantment.getKey().getKey() : enchantmentName(enchantment)) + " " + convertIntToRomanNumber(level))+"\n"));
            }
            if(itemStack.getItemMeta().hasLore()) {
                List<String> lore = itemStack.getItemMeta().getLore();
                // Lore lines are joined with newlines, with none after the last, so the tooltip
                // has no trailing empty line.
                for (int i = 0; i < lore.size(); i++) {
                    hoverText.append(lore.get(i));
                    if (i < lore.size() - 1) {
                        hoverText.append("\n");
                    }
                }
            }
        }
        return new HoverEvent(HoverEvent.Action.SHOW_TEXT,hoverText.create());
    }

    /**
     * Levels 1 to 10 map to numerals. Anything else, including 0, negatives and 11 or more, falls
     * back to its decimal text, so level 12 shows as '12'.
     */
    String convertIntToRomanNumber(int number) {
        switch(number) {
            case 1:
                return "I";
            case 2:
                return "II";
            case 3:
                return "III";
            case 4:
                return "IV";
            case 5:
                return "V";
            case 6:
                return "VI";
            case 7:
                return "VII";
            case 8:
                return "VIII";
            case 9:
                return "IX";
            case 10:
                return "X";
            default:
                return String.valueOf(number);
        }
    }

    /**
     * Maps legacy Bukkit enchantment names to their in-game names. Both protection names map to
     * Protection, and any name not listed shows as 'Unknown:' followed by the raw name.
     */
    String enchantmentName(Enchantment ench) {
        switch(ench.getName()){
            case "PROTECTION_ENVIRONMENTAL":
                return "Protection";
            case "PROTECTION_ALL":
                return "Protection";
            case "PROTECTION_FIRE":
                return "Fire Protection";
            case "PROTECTION_FALL":
                return "Feather Falling";
            case "PROTECTION_EXPLOSIONS":
                return "Blast Protection";
            case "PROTECTION_PROJECTILE":
                return "Projectile Protection";
            case "OXYGEN":
                return "Respiration";
            case "WATER_WORKER":
                return "Aqua Affinity";
            case "THORNS":
                return "Thorns";
            case "DEPTH_STRIDER":
                return "Depth Strider";
            case "DAMAGE_ALL":
                return "Sharpness";
            case "DAMAGE_UNDEAD":
                return "Smite";
            case "DAMAGE_ARTHROPODS":
                return "Bane of Arthropods";
            case "KNOCKBACK":
                return "Knockback";
            case "FIRE_ASPECT":
                return "Fire Aspect";
            case "LOOT_BONUS_MOBS":
                return "Looting";
            case "SWEEPING_EDGE":
                return "Sweeping Edge";
            case "DIG_SPEED":
                return "Efficiency";
            case "SILK_TOUCH":
                return "Silk Touch";
            case "DURABILITY":
                return "Unbreaking";
            case "LOOT_BONUS_BLOCKS":
                return "Fortune";
            case "ARROW_DAMAGE":
                return "Power";
            case "ARROW_KNOCKBACK":
                return "Punch";
            case "ARROW_FIRE":
                return "Flame";
            case "ARROW_INFINITE":
                return "Infinity";
            case "LUCK":
                return "Luck of the Sea";
            case "LURE":
                return "Lure";
            case "FROST_WALKER":
                return "Frost Walker";
            case "MENDING":
                return "Mending";
            case "BINDING_CURSE":
                return "Curse of Binding";
            case "VANISHING_CURSE":
                return "Curse of Vanishing";
            default:
                return "Unknown:"+ench.getName();
        }
    }
}
