// Stand-in for Bukkit's Inventory: only its title.
package org.bukkit.inventory;

public class Inventory {

  private final String name;

  public Inventory(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
