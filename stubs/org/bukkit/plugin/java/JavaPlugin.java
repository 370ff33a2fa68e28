// Stand-in for Bukkit's JavaPlugin: its commands, and its config in plugins/<name>/config.yml,
// copied from the jar's config.yml and read with SnakeYAML.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

  /** Set by the server from plugin.yml. */
  public String name;
  private FileConfiguration config;

  public abstract void onEnable();

  public Server getServer() {
    return Bukkit.getServer();
  }

  public Command getCommand(String command) {
    return getServer().commands.get(command);
  }

  private File configFile() {
    return new File(new File("plugins", name), "config.yml");
  }

  public void saveDefaultConfig() {
    File file = configFile();
    if (file.exists())
      return;
    file.getParentFile().mkdirs();
    try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
      Files.copy(in, file.toPath());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Unlike Bukkit, reads no defaults from the jar's config.yml, and a missing file throws here
   * instead of giving an empty config.
   */
  public FileConfiguration getConfig() {
    if (config == null) {
      try (InputStream in = new FileInputStream(configFile())) {
        config = new FileConfiguration(new Yaml().load(in));
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return config;
  }
}
