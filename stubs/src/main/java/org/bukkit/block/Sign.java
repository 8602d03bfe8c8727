// Stand-in for the server API's Sign (not the real API): a sign's four lines.
package org.bukkit.block;

import org.bukkit.Material;

public class Sign extends BlockState {
    private final String[] lines = {"", "", "", ""};

    public Sign() {
        super(Material.OAK_SIGN);
    }

    public String getLine(int index) {
        return lines[index];
    }

    public void setLine(int index, String line) {
        lines[index] = line;
    }
}
