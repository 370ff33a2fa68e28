// Stand-in for the ActionBarAPI plugin: prints a bar as "[NAME action bar] text" and keeps each
// player's last one.
package com.connorlinfoot.actionbarapi;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ActionBarAPI {

  public static final Map<Player, String> last = new HashMap<>();

  /**
   * Duration is ignored here, while ActionBarAPI keeps the bar up for that many ticks.
   */
  public static void sendActionBar(Player player, String message, int duration) {
    last.put(player, message);
    Bukkit.getServer().print("[" + player.getName() + " action bar] " + message);
  }
}
