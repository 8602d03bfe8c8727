// Stand-in for the Citizens API's NPC (not the real API).
package net.citizensnpcs.api.npc;

public interface NPC {
    int getId();
}
