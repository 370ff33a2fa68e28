// Stand-in for Bukkit's PlayerInteractEvent.
package org.bukkit.event.player;

import org.bukkit.event.Event;
import org.bukkit.event.block.Action;

public class PlayerInteractEvent extends Event {

  private final Action action;

  /**
   * Bukkit's also takes player, item, block, face.
   */
  public PlayerInteractEvent(Action action) {
    this.action = action;
  }

  public Action getAction() {
    return action;
  }
}
