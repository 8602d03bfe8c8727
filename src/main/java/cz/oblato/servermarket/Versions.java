/*
 * Declares how plain and animated title messages reach a player.
 */
package cz.oblato.servermarket;

import org.bukkit.entity.Player;

public interface Versions {
    void TitleMessage(String title, Player player);

    void AnimatedTitleMessage(String animationString, Player player);
}
