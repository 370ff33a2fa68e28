/*
 * Enables the plugin: keeps it in m, writes the default config only if none exists, hands /system
 * and the events to a single SystemCommand, then calls the Stats setup methods.
 */
package me.hfsystem;

import org.bukkit.plugin.java.JavaPlugin;

import System.Stats;
import System.SystemCommand;

public class Main extends JavaPlugin {
  
  public static Main m;
  
  @Override
  public void onEnable() {
    m = this;
    saveDefaultConfig();
    SystemCommand system = new SystemCommand();
    getCommand("system").setExecutor(system);
    getServer().getPluginManager().registerEvents(system, this);
    Stats.setTPS();
    Stats.setTime();
    Stats.poucaMemória();
  }
  
}
