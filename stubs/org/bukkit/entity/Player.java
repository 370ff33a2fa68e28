// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.command.CommandSender;

/**
 * Only three of Bukkit's Player methods in this stub.
 */
public interface Player extends CommandSender {

  String getName();

  InetSocketAddress getAddress();

  void closeInventory();
}
