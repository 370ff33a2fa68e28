/*
 * Checks the plugin from outside on the test Server, reading back from Server.out what senders
 * were sent: the default config and the timers it starts, the delayed /system report and its
 * permission check, the action bar switched on and off, and Time.TimeC. Each test makes a new
 * Server through start(), but plugins/System/config.yml stays on disk between tests, so a test
 * that needs the default deletes it first.
 */
package me.hfsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.connorlinfoot.actionbarapi.ActionBarAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.junit.Test;

import System.Stats;

public class PluginTest {

  /**
   * The constructor makes Bukkit point at the new Server; load then reads plugin.yml and enables
   * Main.
   */
  private static Server start() throws Exception {
    Server s = new Server();
    s.load();
    return s;
  }

  private static String last(Server s) {
    return s.out.get(s.out.size() - 1);
  }

  private static long count(Server s, String prefix) {
    return s.out.stream().filter(line -> line.startsWith(prefix)).count();
  }

  @Test
  public void startSavesConfigAndStartsTimers() throws Exception {
    File config = new File("plugins/System/config.yml");
    config.delete();
    Server s = start();
    // The default copied from the jar holds only this key.
    assertEquals("avisoRAM: true", new String(Files.readAllBytes(config.toPath()), "UTF-8").trim());
    assertEquals(3, s.tasks.size()); // setTPS, setTime and the memory monitor
    long time = new Stats(s).getTime();
    // 45 ticks paced at 50 ms, about 20 a second; over them the time counter must rise by exactly
    // 3.
    for (int i = 0; i < 45; i++) {
      s.tick(1);
      Thread.sleep(50);
    }
    Stats stats = new Stats(s);
    assertEquals(time + 3, stats.getTime());
    assertTrue(stats.getTps() > 0);

    // avisoRAM: false leaves the monitor out and says so on standard error.
    Files.write(config.toPath(), "avisoRAM: false".getBytes("UTF-8"));
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream stderr = System.err;
    System.setErr(new PrintStream(err, true, "UTF-8"));
    try {
      // The file already exists, so saveDefaultConfig leaves avisoRAM: false in place.
      s = start();
    } finally {
      System.setErr(stderr);
    }
    assertEquals(2, s.tasks.size());
    assertTrue(err.toString("UTF-8").contains("O aviso de baixa memória foi desabilitado."));
    config.delete();
  }

  /** Runs a line and checks that the report follows 60 ticks later; returns what was sent. */
  private static List<String> report(Server s, String line, String prefix) {
    int from = s.out.size();
    s.handle(line);
    assertEquals(prefix + "§eCarregando informações...", last(s));
    // After 59 ticks only the loading line has been sent; the report comes on the 60th.
    s.tick(59);
    assertEquals(from + 1, s.out.size());
    s.tick(1);
    // A view of out: read it before anything else is sent, since adding to out makes the view
    // unusable.
    List<String> sent = s.out.subList(from, s.out.size());
    assertTrue(sent.contains(prefix + "§eInformações atuais sobre o servidor:"));
    return sent;
  }

  @Test
  public void report() throws Exception {
    Server s = start();
    s.handle("join Steve 50 op");
    s.handle("join Alex 75 op");

    List<String> console = report(s, "/system", "");
    // Two of 20 slots; pings 50 and 75 average 62.5, shown as 62.
    assertTrue(console.contains("§7Usuários: §f2/20 §e- §7Ping médio: §f62"));
    assertTrue(console.stream().anyMatch(line -> line.matches("§7Tempo online: §f\\d+s")));
    // In use is the held heap less its free part: a small share of the maximum.
    assertTrue(console.stream().anyMatch(line -> line.startsWith("§7Memória: §f[") && line.contains("% * BOM)")));
    assertFalse(console.toString().contains("Seu ping"));
    // From the console, on still gives the report.
    report(s, "/system on", "");

    List<String> steve = report(s, "Steve /system", "[Steve] ");
    assertTrue(steve.contains("[Steve] §7Seu ping: §f50"));
    assertTrue(steve.contains("[Steve] §7Seu IP de conexão: §f127.0.0.1"));
    assertTrue(report(s, "Steve /system xyz", "[Steve] ").contains("[Steve] §7Seu ping: §f50"));

    s.handle("join Bob 10");
    s.handle("Bob /system");
    assertEquals("[Bob] §cVocê não possui permissão para executar este comando.", last(s));
    // 60 ticks later the refusal is still Bob's only line, so no report was started.
    s.tick(60);
    assertEquals(1, count(s, "[Bob]"));
  }

  @Test
  public void actionBarOnAndOff() throws Exception {
    Server s = start();
    s.handle("join Steve 50 op");
    // Desativar while the bar is off only says so.
    s.handle("Steve /system desativar");
    assertEquals("[Steve] §eAs informações do servidor não sendo expostas.", last(s));

    s.handle("Steve /system on");
    assertEquals("[Steve] §aInformações do servidor expostas.", last(s));
    s.tick(41);
    assertEquals(3, count(s, "[Steve action bar] "));
    String bar = ActionBarAPI.last.get(s.players.get(0));
    assertTrue(bar, bar.matches("§7Usuários: §f1/20 §7Memória: §f\\d+MB §2\\(\\d+% \\* BOM\\) §7TPS: §f\\d+"));
    // Ativar acts like on and, with the bar already on, only says so.
    s.handle("Steve /system ativar");
    assertEquals("[Steve] §eAs informações do servidor já estão sendo expostas.", last(s));

    s.handle("Steve /system off");
    s.tick(20);
    assertTrue(s.out.contains("[Steve] §cInformações do servidor pararam de ser expostas."));
    // Off leaves a single space as the last bar, which is the fourth bar line; the 40 ticks after
    // add none.
    assertEquals(" ", ActionBarAPI.last.get(s.players.get(0)));
    s.tick(40);
    assertEquals(4, count(s, "[Steve action bar] "));
  }

  @Test
  public void timeCLeavesOutLeadingZeroUnits() {
    assertEquals("0s", Time.TimeC(0));
    assertEquals("59s", Time.TimeC(59));
    // Zero units after the first nonzero one are kept.
    assertEquals("1h 0m 0s", Time.TimeC(3600));
    assertEquals("1h 2m 5s", Time.TimeC(3725));
    // 90061 = 86400 + 3600 + 60 + 1.
    assertEquals("1d 1h 1m 1s", Time.TimeC(90061));
  }
}
