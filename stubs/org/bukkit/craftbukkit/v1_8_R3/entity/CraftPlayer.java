// Stand-in for CraftBukkit v1_8_R3's CraftPlayer: a player with a name, a ping, an address on this
// machine and op or not (op holds every permission). getHandle() stands for the server's own player
// entity, whose ping field the plugin reads.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class CraftPlayer implements Player {

  private final String name;
  public final int ping;
  private final boolean op;
  public boolean inventoryClosed;

  public CraftPlayer(String name, int ping, boolean op) {
    this.name = name;
    this.ping = ping;
    this.op = op;
  }

  public CraftPlayer getHandle() {
    return this;
  }

  public String getName() {
    return name;
  }

  public void sendMessage(String message) {
    Bukkit.getServer().print("[" + name + "] " + message);
  }

  /**
   * Every permission follows op here, while Bukkit can also grant permissions to non-ops.
   */
  public boolean hasPermission(String permission) {
    return op;
  }

  public InetSocketAddress getAddress() {
    return new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
  }

  public void closeInventory() {
    inventoryClosed = true;
  }
}
