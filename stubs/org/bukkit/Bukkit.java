// Stand-in for Bukkit's static entry point, backed by the stand-in Server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {

  static Server server;

  public static Server getServer() {
    return server;
  }

  public static Collection<? extends Player> getOnlinePlayers() {
    return server.getOnlinePlayers();
  }

  /**
   * Returns nothing here; Bukkit's returns the recipient count.
   */
  public static void broadcastMessage(String message) {
    server.players.forEach(player -> player.sendMessage(message));
    server.console.sendMessage(message);
  }

  public static void shutdown() {
    server.running = false;
  }
}
