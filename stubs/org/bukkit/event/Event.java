// Stand-in for Bukkit's Event, with the cancelled state that Bukkit's Cancellable events hold.
package org.bukkit.event;

public abstract class Event {

  private boolean cancelled;

  public boolean isCancelled() {
    return cancelled;
  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }
}
