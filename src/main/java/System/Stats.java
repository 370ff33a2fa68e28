/*
 * Takes a snapshot of server metrics when constructed: TPS, uptime, heap use in MB, player counts,
 * Bukkit and OS versions, address and average ping. TPS and uptime come from static counters that
 * only the timers started by setTPS and setTime advance, so both read 0 until those timers run.
 * getPercent and getBar turn a snapshot's heap use into colored text. poucaMemória checks memory
 * every second and drives the shared warnMemória flag. While that flag is set, sendWarn shows an
 * action bar alert and SystemCommand's listeners block player actions, and a delayed check can
 * shut the server down.
 */
package System;

import com.connorlinfoot.actionbarapi.ActionBarAPI;

import me.hfsystem.Main;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class Stats {
  
  /**
   * Set to the same online text by every constructor call.
   */
  private String stats;
  /**
   * Copy of tpscurrent at construction; later ticks do not update it.
   */
  private int tps;
  /**
   * Both memory fields are in whole megabytes.
   */
  private long maxMemory;
  private long usageMemory;
  private int onlinePlayers;
  private int maxPlayers;
  private String bukkitVersion;
  private String systemOperation;
  private String systemVersion;
  private long time;
  private String ip;
  /**
   * The constructor always sets this to 0; callers read a live ping through getPing(Player)
   * instead.
   */
  private int youPing;
  /**
   * Average ping of all online players at construction, 0 when nobody is online.
   */
  private int allPing;
  
  
  /**
   * Each constant holds the color code that getPercent puts before its text.
   */
  public enum Situacao {
    CRÍTICA("§4"), 
    INSTAVEL("§c"), 
    NORMAL("§e"), 
    BOA("§a");
    
    String situação;
    
    Situacao(String situação) {
      this.situação = situação;
    }
    
    String getSituação(){
      return this.situação;
    }
    
  }
  
  /**
   * Every field is filled once here, so a Stats object never changes by itself and a caller must
   * build a new one for fresh values.
   */
  public Stats(Server s){
    
    setStats("§aOnline");
    setTps(tpscurrent);
    setMaxMemory(getRuntime().maxMemory() / 1024 / 1024);
    // The heap the JVM holds now less its free part, each side truncated to MB before
    // subtracting, e.g. total 512 and free 300 gives 212.
    setUsageMemory((getRuntime().totalMemory() / 1024 / 1024)
        - (getRuntime().freeMemory() / 1024 / 1024));
    setOnlinePlayers(s.getOnlinePlayers().size());
    setMaxPlayers(s.getMaxPlayers());
    setBukkitVersion(s.getBukkitVersion());
    setSystemOperation(System.getProperty("os.name"));
    setSystemVersion(System.getProperty("os.version"));
    // timecurrent counts seconds and is advanced only by the setTime timer.
    setTime(timecurrent);
    setIp(s.getIp() + ":" + s.getPort());
    setYouPing(0);
    setAllPing(getPing());
    
  }
  
  public String getStats() {
    return stats;
  }

  public void setStats(String stats) {
    this.stats = stats;
  }
  public int getTps() {
    return tps;
  }

  public void setTps(int tps) {
    this.tps = tps;
  }

  public long getUsageMemory() {
    return usageMemory;
  }

  public void setUsageMemory(long usageMemory) {
    this.usageMemory = usageMemory;
  }

  public long getMaxMemory() {
    return maxMemory;
  }

  public void setMaxMemory(long maxMemory) {
    this.maxMemory = maxMemory;
  }

  public int getOnlinePlayers() {
    return onlinePlayers;
  }

  public void setOnlinePlayers(int onlinePlayers) {
    this.onlinePlayers = onlinePlayers;
  }

  public int getMaxPlayers() {
    return maxPlayers;
  }

  public void setMaxPlayers(int maxPlayers) {
    this.maxPlayers = maxPlayers;
  }

  public String getBukkitVersion() {
    return bukkitVersion;
  }

  public void setBukkitVersion(String bukkitVersion) {
    this.bukkitVersion = bukkitVersion;
  }

  public String getSystemOperation() {
    return systemOperation;
  }

  public void setSystemOperation(String systemOperation) {
    this.systemOperation = systemOperation;
  }

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public String getIp() {
    return ip;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  public int getYouPing() {
    return youPing;
  }

  public void setYouPing(int youPing) {
    this.youPing = youPing;
  }

  public int getAllPing() {
    return allPing;
  }

  public void setAllPing(int allPing) {
    this.allPing = allPing;
  }

  public static Runtime getRuntime() {
    return Runtime.getRuntime();
  }
  
  /**
   * Written only by the setTPS timer and read by every constructor call.
   */
  private static int tpscurrent = 0;
  
  /**
   * Starts an asynchronous task that runs once per server tick and counts how many runs land in
   * each wall-clock second.
   */
  @SuppressWarnings("unused")
  public static void setTPS() {
    new BukkitRunnable() {
      
      double sec; double currentSec;
      int ticks; int i;
      
      // Counts ticks within each wall-clock second and averages them with the previous value
      @Override
      public void run() {
        // The first run only moves i off zero and measures nothing.
        if(i == 0) {
          i = i+1;
          return;
        }
        // Integer division truncates to whole seconds, so runs in the same second compare equal.
        sec = (System.currentTimeMillis() / 1000);
        if (currentSec == sec) {
          ticks = ticks + 1;
        } else {
          currentSec = sec;
          // The first nonzero second is taken as is; after that it is averaged with the previous
          // value, rounded half up, e.g. 20 and 18 give 19 and 19 and 20 give 20.
          tpscurrent = (tpscurrent == 0 ? ticks : ((tpscurrent + ticks + 1) / 2));
          // This tick is the first of the new second.
          ticks = 1;
        }      
      }
    }.runTaskTimerAsynchronously(Main.m, 0, 1);
    
  }
  
  /**
   * Starts at 0 and is advanced only by the setTime timer.
   */
  private static long timecurrent = 0;
  
  /**
   * The period is 20 ticks, so the count matches real seconds only while the server holds 20 TPS.
   */
  public static void setTime(){
    new BukkitRunnable(){ 
      @Override
      public void run(){
        timecurrent = timecurrent + 1;
      }    
    }.runTaskTimerAsynchronously(Main.m, 0, 20);
  }
  
  /**
   * Reads the ping field of the CraftBukkit handle, so this cast ties the method to the v1_8_R3
   * server classes.
   */
  public static int getPing(Player p){
    return ((CraftPlayer) p).getHandle().ping;
  }
  public static int getPing(){
    // The early return prevents a division by zero when nobody is online.
    if(Bukkit.getOnlinePlayers().size() == 0)
      return 0;
    int ping = 0;
    for(Player on : Bukkit.getOnlinePlayers()){
      ping += getPing(on);
    }
    // Integer division truncates, e.g. pings 50 and 75 sum to 125 and give 62.
    return ping/Bukkit.getOnlinePlayers().size();
  }
    

  public String getSystemVersion() {
    return systemVersion;
  }


  public void setSystemVersion(String systemVersion) {
    this.systemVersion = systemVersion;
  }
  
  public static String getPercent(Stats stats)
  {
    // Example: 900 MB used of 1000 gives 90.0, which passes the first test and returns the
    // critical color with "(90% * CRÍTICO)".
    float percent = ((float) stats.getUsageMemory() / stats.getMaxMemory()) * 100;

    if (percent >= 85)
      return Situacao.CRÍTICA.getSituação() + "(" + (int) percent + "% * CRÍTICO)";
    if (percent >= 67)
      return Situacao.INSTAVEL.getSituação() + "(" + (int) percent + "% * INSTÁVEL)";
    if (percent >= 45)
      return Situacao.NORMAL.getSituação() + "(" + (int) percent + "% * BAIXA)";
    if (percent >= 25)
      return Situacao.BOA.getSituação() + "(" + (int) percent + "% * NORMAL)";
    
    // Below 25 percent the text uses its own color code rather than an enum constant.
    return "§2(" + (int) percent + "% * BOM)";
  }

  public static String getBar(Stats stats){
    float percent = ((float) stats.getUsageMemory() / stats.getMaxMemory()) * 100;
    // One step per 5 percent, truncated, e.g. 42 percent gives 8.
    int steps = (int) (percent / 5);
    String result = "";
    char color = 'c';
    // Draws 21 segments, indexes 0 to 20. Segments below steps stay red, and once i reaches steps
    // the color turns gray for the rest, so 42 percent gives 8 red and 13 gray.
    for(int i = 0; i <= 20; i++){
      if(i >= steps)
        color = '7';
      result += "§"+color+"|";
    }
    return result;
  }

  /**
   * Set and cleared only by the poucaMemória timer. SystemCommand's listeners and sendWarn read
   * it.
   */
  public static boolean warnMemória;
  public static void poucaMemória(){
    // Builds a throwaway snapshot only to read the heap ceiling in MB.
    if (Main.m.getConfig().getBoolean("avisoRAM") && 
        (new Stats(Bukkit.getServer())).getMaxMemory() > 1025)
    {
      new BukkitRunnable(){

        @Override
        public void run() {
        
          // A new snapshot every second gives fresh memory figures.
          Stats stats = new Stats(Bukkit.getServer());
          
          float percent = ((float) stats.getUsageMemory() / stats.getMaxMemory()) * 100;
          // With one point taken off, the alert starts at a real 86 percent and clears below a
          // real 76 percent.
          percent -= 1;
          
          // The gap between 75 and 85 keeps the flag from toggling when usage hovers near one
          // limit.
          if(warnMemória && percent < 75){
            Bukkit.broadcastMessage("");
            Bukkit.broadcastMessage("§e§l[§eSISTEMA§l] §eO servidor se estabilizou novamente, todas as funções voltaram a funcionar. =P");
            Bukkit.broadcastMessage("");
            warnMemória = false;
          }
          // The flag check lets this block run once per alert, so each alert schedules at most one
          // delayed shutdown check.
          if(percent >= 85 && !warnMemória){
            Bukkit.broadcastMessage("");
            Bukkit.broadcastMessage("§e§l[§eSISTEMA§l] §eO servidor está em uma situação §c§ncrítica§e de §c§nmemória§c §ndisponível§e. Ele pode reiníciar a qualquer momento.");
            Bukkit.broadcastMessage("§e§l[§eSISTEMA§l] §eAlgumas funções foram desabilitadas para tentar estabilizar novamente.");
            Bukkit.broadcastMessage("");
            // Emptying the list ends every player's running /system on loop at its next run.
            SystemCommand.auto.clear();
            warnMemória = true;
            
            sendWarn();
            
            // If the warning is still active after a minute, shut the server down
            new BukkitRunnable(){

              @Override
              public void run() {
                if(warnMemória){
                  Bukkit.broadcastMessage("");
                  Bukkit.broadcastMessage("§e§l[§eSISTEMA§l] §eA situação de §c§nmemória§c §ndisponível§e ficou §4§nmuito§4 §ncrítica§e.");
                  Bukkit.broadcastMessage("§e§l[§eSISTEMA§l] §eServindor reiníciando.");
                  Bukkit.broadcastMessage("");
                  // Waits 8 * 20 ticks after the broadcast before shutting down.
                  new BukkitRunnable(){

                    @Override
                    public void run() {
                      Bukkit.shutdown();
                    }
                    
                  }.runTaskLater(Main.m, 8 * 20);
                }
              }
              
            }.runTaskLater(Main.m, 1 * 60 * 20);
            
          }
          
        }
        
      }.runTaskTimer(Main.m, 0, 20);
    } else {
      System.err.println("O servidor possui menos de 1G de memória. O aviso de baixa memória foi desabilitado.");
    }
  }
  
  /**
   * Repeats every 20 ticks. While the flag stays set it keeps sending the alert and keeps emptying
   * SystemCommand.auto, so players who turn the display back on are removed again. Once the flag
   * clears, it blanks the bar and cancels itself.
   */
  public static void sendWarn() {
    new BukkitRunnable(){

      @Override
      public void run() {
        if(warnMemória){
          SystemCommand.auto.clear();
          Bukkit.getOnlinePlayers().forEach(on -> ActionBarAPI.sendActionBar(on, "           "
              + "§4§l* §cAlerta §4§l§ncrítico§c de memória, servidor pode reiníciar a qualquer momento §4§l*", 9999));
        } else {
          Bukkit.getOnlinePlayers().forEach(on -> ActionBarAPI.sendActionBar(on, "", 20));
          this.cancel();
        }
      }
    }.runTaskTimer(Main.m, 0, 20);
  }
  
}
