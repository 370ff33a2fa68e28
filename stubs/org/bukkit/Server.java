// Stand-in for the Minecraft 1.8.8 server (CraftBukkit v1_8_R3), not the real one: it loads the
// plugin from plugin.yml, runs the scheduled tasks on its ticks, dispatches typed commands, keeps
// the players, and prints and keeps every line a sender is sent.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {

  public final List<Player> players = new ArrayList<>();
  public final List<BukkitRunnable> tasks = new ArrayList<>();
  public final Map<String, Command> commands = new HashMap<>();
  /** Every line sent to a sender, a player's as "[NAME] text". */
  public final List<String> out = new ArrayList<>();
  public final CommandSender console = new CommandSender() {
    public void sendMessage(String message) {
      print(message);
    }

    public boolean hasPermission(String name) {
      return true;
    }
  };
  private final PluginManager pluginManager = new PluginManager();
  public boolean running = true;
  public long tick;

  public Server() {
    Bukkit.server = this;
  }

  public Collection<? extends Player> getOnlinePlayers() {
    return players;
  }

  /**
   * The limit is fixed at 20 here, while a Bukkit server reports its configured player limit.
   */
  public int getMaxPlayers() {
    return 20;
  }

  public String getBukkitVersion() {
    return "1.8.8-R0.1-SNAPSHOT";
  }

  public String getIp() {
    return InetAddress.getLoopbackAddress().getHostAddress();
  }

  public int getPort() {
    return 25565;
  }

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  public void print(String line) {
    System.out.println(line);
    out.add(line);
  }

  /** Reads plugin.yml from the classpath, makes its commands, creates its main and enables it. */
  @SuppressWarnings("unchecked")
  public void load() throws ReflectiveOperationException {
    Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
    for (String name : ((Map<String, Object>) description.get("commands")).keySet())
      commands.put(name, new Command(name));
    JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
    plugin.name = (String) description.get("name");
    plugin.onEnable();
  }

  /** Runs the given number of ticks, each task whose time has come, in the order it was scheduled. */
  public void tick(int ticks) {
    for (int i = 0; i < ticks && running; i++) {
      tick++;
      for (BukkitRunnable task : new ArrayList<>(tasks)) {
        if (task.next <= tick && tasks.contains(task)) {
          if (task.period > 0)
            task.next += task.period;
          else
            tasks.remove(task);
          // Every task runs here on the ticking thread, asynchronous ones included. Bukkit runs
          // asynchronous tasks on other threads.
          task.run();
        }
      }
    }
  }

  /** Takes "join NAME PING [op]", "NAME /command args" for a player or "/command args" for the console. */
  public void handle(String line) {
    String[] words = line.trim().split(" +", 2);
    if (words[0].equals("join")) {
      String[] join = words[1].split(" +");
      players.add(new CraftPlayer(join[0], Integer.parseInt(join[1]), join.length > 2 && join[2].equals("op")));
    } else if (words[0].startsWith("/")) {
      dispatch(console, line.trim());
    } else {
      for (Player player : players)
        if (player.getName().equals(words[0]))
          dispatch(player, words[1]);
    }
  }

  private void dispatch(CommandSender sender, String line) {
    String[] words = line.substring(1).split(" +");
    Command command = commands.get(words[0].toLowerCase());
    if (command == null)
      sender.sendMessage("Unknown command.");
    else
      command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
  }

  /** Starts the server with the plugin and reads typed lines, 20 ticks a second, until it shuts down. */
  public static void main(String[] args) throws Exception {
    Server server = new Server();
    server.load();
    LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
    Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add));
    reader.setDaemon(true);
    reader.start();
    long next = System.currentTimeMillis();
    while (server.running) {
      try {
        for (String line; (line = lines.poll()) != null; )
          server.handle(line);
        server.tick(1);
      } catch (RuntimeException e) {
        e.printStackTrace();
      }
      next += 50;
      Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
    }
    System.exit(0);
  }
}
