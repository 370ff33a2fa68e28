/*
 * Handles the system command and blocks player actions during a memory alert. A plain call, a call
 * from a non-player, or an unknown argument takes a Stats snapshot at once and sends the report 3
 * seconds later. For players, on or ativar adds them to auto and starts a per-second action bar
 * loop. Off or desativar removes them, and that loop stops itself. The listeners cancel events
 * only while Stats.warnMemória is true.
 */
package System;

import br.com.devpaulo.legendchat.api.events.ChatMessageEvent;

import com.connorlinfoot.actionbarapi.ActionBarAPI;

import java.util.ArrayList;
import java.util.List;

import me.hfsystem.Main;
import me.hfsystem.Time;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class SystemCommand implements CommandExecutor, Listener {
	
	/**
	 * Shared with Stats, whose memory alert empties it and so stops every running display loop.
	 */
	public static List<Player> auto = new ArrayList<Player>();

	
	/**
	 * Returns false for any other command name and true whenever the system command is handled.
	 */
	public boolean onCommand(CommandSender s, Command cmd, String label, String[] args) {
		if(cmd.getName().equalsIgnoreCase("system")){
			if(!s.hasPermission("comando.system")){
				s.sendMessage("§cVocê não possui permissão para executar este comando.");
				return true;
			}
			if(args.length == 0){
			
				s.sendMessage("§eCarregando informações...");
				// The snapshot is taken now, but the report is sent 60 ticks later. Only the
				// sender's own ping and IP are read at sending time.
				Stats stats = new Stats(Bukkit.getServer());
				new BukkitRunnable(){
					public void run(){
						s.sendMessage("");
						s.sendMessage("§eInformações atuais sobre o servidor:");
						s.sendMessage("§7Status: " + stats.getStats());
						s.sendMessage("§7IP de entrada deste servidor: §f" + stats.getIp());
						s.sendMessage("§7TPS: §f" + stats.getTps());
						s.sendMessage("§7Tempo online: §f" + Time.TimeC(stats.getTime()));
						s.sendMessage("§7Memória: §f[" + stats.getUsageMemory() + "MB/" + stats.getMaxMemory() + "MB] " + Stats.getPercent(stats) + " §e- §f" + Stats.getBar(stats));
						s.sendMessage("§7Versão do Bukkit: §f" + stats.getBukkitVersion());
						// Keeps the text before the first hyphen, e.g. "4.15.0-generic" becomes
						// "4.15.0".
						s.sendMessage("§7Sistema operacional: §6" + stats.getSystemOperation() + " §e- §7Versão: §f" + stats.getSystemVersion().split("-")[0]);
						s.sendMessage("§7Usuários: §f" + stats.getOnlinePlayers() + "/" + stats.getMaxPlayers() + " §e- §7Ping médio: §f" + stats.getAllPing());
						if(s instanceof Player){
							Player p = (Player) s;
							s.sendMessage("§7Seu ping: §f" + Stats.getPing(p));
							s.sendMessage("§7Seu IP de conexão: §f" + p.getAddress().getAddress().getHostAddress());
						}
						s.sendMessage("");
					}
				}.runTaskLater(Main.m, 3 * 20);
				return true;
			}
			if(args.length >= 1){
				// A non-player sender gets the full report whatever argument it passes, since on
				// and off need a Player.
				if(!(s instanceof Player)){
					s.sendMessage("§eCarregando informações...");
					Stats stats = new Stats(Bukkit.getServer());
					new BukkitRunnable(){
						public void run(){
							s.sendMessage("");
							s.sendMessage("§eInformações atuais sobre o servidor:");
							s.sendMessage("§7Status: " + stats.getStats());
							s.sendMessage("§7IP de entrada deste servidor: §f" + stats.getIp());
							s.sendMessage("§7TPS: §f" + stats.getTps());
							s.sendMessage("§7Tempo online: §f" + Time.TimeC(stats.getTime()));
							s.sendMessage("§7Memória: §f[" + stats.getUsageMemory() + "MB/" + stats.getMaxMemory() + "MB] " + Stats.getPercent(stats) + " §e- §f" + Stats.getBar(stats));
							s.sendMessage("§7Versão do Bukkit: §f" + stats.getBukkitVersion());
							s.sendMessage("§7Sistema operacional: §6" + stats.getSystemOperation() + " §e- §7Versão: §f" + stats.getSystemVersion().split("-")[0]);
							s.sendMessage("§7Usuários: §f" + stats.getOnlinePlayers() + "/" + stats.getMaxPlayers() + " §e- §7Ping médio: §f" + stats.getAllPing());
							if(s instanceof Player){
								Player p = (Player) s;
								s.sendMessage("§7Seu ping: §f" + Stats.getPing(p));
								s.sendMessage("§7Seu IP de conexão: §f" + p.getAddress().getAddress().getHostAddress());
							}
							s.sendMessage("");
						}
					}.runTaskLater(Main.m, 3 * 20);
					return true;
				}
				Player p = (Player) s;
				if(args[0].equals("on") || args[0].equals("ativar")){
					// Checking contains first keeps a player from being added twice and from
					// getting two loops.
					if(auto.contains(p)){
						p.sendMessage("§eAs informações do servidor já estão sendo expostas.");
						return true;
					}
					auto.add(p);
					// Runs every 20 ticks. It builds a fresh snapshot each run while the player is
					// listed, and cancels itself once the player is removed by off or by the
					// memory alert.
					new BukkitRunnable(){
						public void run(){
							if(!auto.contains(p)){
								p.sendMessage("§cInformações do servidor pararam de ser expostas.");
								// Sending a blank bar replaces the last statistics line.
								ActionBarAPI.sendActionBar(p, " ", 20*20);
								this.cancel();
							} else {
								Stats stats = new Stats(Bukkit.getServer());
								String action = (auto.contains(p) ? "§7Usuários: §f" + stats.getOnlinePlayers() + "/" + stats.getMaxPlayers() + " §7Memória: §f" + stats.getUsageMemory() + "MB " + Stats.getPercent(stats) + " §7TPS: §f" + stats.getTps() : "" );
								ActionBarAPI.sendActionBar(p, action, 4*20);
							}
							
						}
					}.runTaskTimer(Main.m, 0, 1*20);
						p.sendMessage("§aInformações do servidor expostas.");
						return true;
					} else if(args[0].equals("off") || args[0].equals("desativar")){
						// Removing the player here only ends the loop on its next run; the stop
						// message comes from the loop.
						if(!auto.contains(p)){
						p.sendMessage("§eAs informações do servidor não sendo expostas.");
						return true;
						}
						auto.remove(p);
					return true;
				}
				
				// Any argument other than on, ativar, off or desativar falls through to the same
				// delayed report.
				s.sendMessage("§eCarregando informações...");
				Stats stats = new Stats(Bukkit.getServer());
				new BukkitRunnable(){
					public void run(){
						s.sendMessage("");
						s.sendMessage("§eInformações atuais sobre o servidor:");
						s.sendMessage("§7Status: " + stats.getStats());
						s.sendMessage("§7IP de entrada deste servidor: §f" + stats.getIp());
						s.sendMessage("§7TPS: §f" + stats.getTps());
						s.sendMessage("§7Tempo online: §f" + Time.TimeC(stats.getTime()));
						s.sendMessage("§7Memória: §f[" + stats.getUsageMemory() + "MB/" + stats.getMaxMemory() + "MB] " + Stats.getPercent(stats) + " §e- §f" + Stats.getBar(stats));
						s.sendMessage("§7Versão do Bukkit: §f" + stats.getBukkitVersion());
						s.sendMessage("§7Sistema operacional: §6" + stats.getSystemOperation() + " §e- §7Versão: §f" + stats.getSystemVersion().split("-")[0]);
						s.sendMessage("§7Usuários: §f" + stats.getOnlinePlayers() + "/" + stats.getMaxPlayers() + " §e- §7Ping médio: §f" + stats.getAllPing());
						if(s instanceof Player){
							Player p = (Player) s;
							s.sendMessage("§7Seu ping: §f" + Stats.getPing(p));
							s.sendMessage("§7Seu IP de conexão: §f" + p.getAddress().getAddress().getHostAddress());
						}
						s.sendMessage("");
					}
				}.runTaskLater(Main.m, 3 * 20);
				return true;
			}
		}
		return false;
	}
	
	
	
	@EventHandler
	public void warnM(InventoryOpenEvent e){
		if(Stats.warnMemória){
			// Only inventories whose name holds a color code are blocked, so plain named ones
			// still open during an alert.
			if(e.getInventory().getName().contains("§")){
				e.getPlayer().closeInventory();
				e.setCancelled(true);
			}
		}
	}
	
	  @EventHandler
	  public void warnM(BlockBreakEvent e){
	    if(Stats.warnMemória)
	      e.setCancelled(true);
	  }
	  @EventHandler
	  public void warnM(BlockPlaceEvent e){
	    if(Stats.warnMemória)
	      e.setCancelled(true);
	  }
	  @EventHandler
	  public void warnM(EntityDamageEvent e){
	    if(Stats.warnMemória)
	      e.setCancelled(true);
	  }
	  @EventHandler
	  public void warnM(PlayerDropItemEvent e){
	    if(Stats.warnMemória)
	      e.setCancelled(true);
	  }
	  @EventHandler
	  public void warnM(PlayerPickupItemEvent e){
	    if(Stats.warnMemória)
	      e.setCancelled(true);
	  }
	  @EventHandler
	  public void warnM(ChatMessageEvent e){
	    if(Stats.warnMemória)
	      e.setCancelled(true);
	  }
	  
	  @EventHandler
	  public void warnM(PlayerInteractEvent e){
	    if(Stats.warnMemória){
	      // Only clicks on blocks are cancelled; clicks in the air still pass.
	      if(e.getAction() == Action.RIGHT_CLICK_BLOCK || e.getAction() == Action.LEFT_CLICK_BLOCK)
	      e.setCancelled(true);
	    }
	  }
	  
	  @EventHandler
	  public void warnM(InventoryClickEvent e){
	    if(Stats.warnMemória)
	      e.setCancelled(true);
	  }
	  
}
