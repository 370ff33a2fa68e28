/*
 * Takes the plugin's memory monitor through a whole cycle on the test Server. A heap past 89 % of
 * its maximum brings the warning, the critical bar and cancelled play events. Freeing it brings
 * the stable message and no restart, and filling it again for a minute brings the restart
 * broadcast and the shutdown. Tick counts build on each other, so changing one step moves every
 * later timing.
 */
package me.hfsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.devpaulo.legendchat.api.events.ChatMessageEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.junit.Test;

import System.SystemCommand;

/** Runs with a max heap just over 1025 MB (see the pom), so the memory monitor is on. */
public class MemoryTest {

  /**
   * Player lines as Server.out keeps them, with the "[Steve] " prefix that CraftPlayer.sendMessage
   * adds.
   */
  private static final String WARNING = "[Steve] §e§l[§eSISTEMA§l] §eAlgumas funções foram desabilitadas para tentar estabilizar novamente.";
  private static final String STABLE = "[Steve] §e§l[§eSISTEMA§l] §eO servidor se estabilizou novamente, todas as funções voltaram a funcionar. =P";
  private static final String RESTART = "[Steve] §e§l[§eSISTEMA§l] §eServindor reiníciando.";

  /** Holds live arrays until the heap in use passes 89 % of the maximum. */
  private static void fill(List<byte[]> heap) {
    Runtime r = Runtime.getRuntime();
    System.gc();
    // Used heap is total less free; each pass keeps one more 256 KB array (1 << 18 bytes)
    // reachable through the list, and the gc first keeps old garbage from counting.
    while (r.totalMemory() - r.freeMemory() < r.maxMemory() / 100 * 89)
      heap.add(new byte[1 << 18]);
  }

  /**
   * Runs every registered handler on the event and reports whether any of them set it cancelled.
   */
  private static boolean cancelled(Server s, Event event) throws Exception {
    s.getPluginManager().callEvent(event);
    return event.isCancelled();
  }

  @Test
  public void warningProtectionStableAndShutdown() throws Exception {
    // Removed so load copies the jar's default config, which turns the monitor on.
    new File("plugins/System/config.yml").delete();
    Server s = new Server();
    s.load();
    s.handle("join Steve 50 op");
    CraftPlayer steve = (CraftPlayer) s.players.get(0);
    s.handle("Steve /system on");
    assertFalse(cancelled(s, new BlockBreakEvent()));

    List<byte[]> heap = new ArrayList<>();
    fill(heap);
    // The monitor's first run falls within these two ticks.
    s.tick(2);
    assertTrue(s.out.contains(WARNING));
    assertTrue(SystemCommand.auto.isEmpty());
    assertTrue(s.out.contains("[Steve action bar]            §4§l* §cAlerta §4§l§ncrítico§c de memória, servidor pode reiníciar a qualquer momento §4§l*"));

    Event[] blocked = {new BlockBreakEvent(), new BlockPlaceEvent(), new EntityDamageEvent(), new PlayerDropItemEvent(),
        new PlayerPickupItemEvent(), new ChatMessageEvent(), new InventoryClickEvent(),
        new PlayerInteractEvent(Action.LEFT_CLICK_BLOCK), new PlayerInteractEvent(Action.RIGHT_CLICK_BLOCK)};
    for (Event event : blocked)
      assertTrue(event.getClass().getSimpleName(), cancelled(s, event));
    // A click at air passes; only block clicks are stopped.
    assertFalse(cancelled(s, new PlayerInteractEvent(Action.RIGHT_CLICK_AIR)));
    // An inventory titled "§cMenu" is cancelled and closed for the player, a "Chest" is not.
    assertFalse(cancelled(s, new InventoryOpenEvent(steve, new Inventory("Chest"))));
    assertFalse(steve.inventoryClosed);
    assertTrue(cancelled(s, new InventoryOpenEvent(steve, new Inventory("§cMenu"))));
    assertTrue(steve.inventoryClosed);

    // Stable again before the minute is up: the bar is cleared and the server is not restarted.
    heap.clear();
    System.gc();
    s.tick(20);
    assertTrue(s.out.contains(STABLE));
    assertEquals("[Steve action bar] ", s.out.get(s.out.size() - 1));
    // A minute at 20 ticks a second with no restart shows that becoming stable called off the
    // restart the warning had set up.
    s.tick(1200);
    assertFalse(s.out.contains(RESTART));

    // Still critical a minute after the warning: restart broadcast, shutdown 8 s later.
    fill(heap);
    s.tick(19); // to the monitor's next run
    assertEquals(2, s.out.stream().filter(WARNING::equals).count());
    // 1199 ticks, then one more: the restart comes exactly 1200 ticks after the second warning.
    s.tick(1199);
    assertFalse(s.out.contains(RESTART));
    s.tick(1);
    assertTrue(s.out.contains(RESTART));
    // Running turns false 160 ticks (8 s) after the broadcast, not one tick sooner.
    s.tick(159);
    assertTrue(s.running);
    s.tick(1);
    assertFalse(s.running);
  }
}
