// Stand-in for Bukkit's BukkitRunnable: the stand-in Server runs every task on its ticks,
// asynchronous ones too, the first time after the delay (at least one tick).
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

  public long next;
  public long period;

  public void runTaskLater(JavaPlugin plugin, long delay) {
    runTaskTimer(plugin, delay, 0);
  }

  /**
   * A period of 0 runs once here, while Bukkit treats 0 as every tick.
   */
  public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
    Server server = Bukkit.getServer();
    this.next = server.tick + Math.max(1, delay);
    this.period = period;
    server.tasks.add(this);
  }

  public void runTaskTimerAsynchronously(JavaPlugin plugin, long delay, long period) {
    runTaskTimer(plugin, delay, period);
  }

  public void cancel() {
    Bukkit.getServer().tasks.remove(this);
  }
}
