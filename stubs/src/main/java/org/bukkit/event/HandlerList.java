// Stand-in for the server API's HandlerList (not the real API): the plug-in manager keeps the handlers itself.
package org.bukkit.event;

public class HandlerList {
}
