package me.hfsystem;

public class Time {
  
  /**
   * Writes seconds as days, hours, minutes and seconds, leaving out leading units that are zero,
   * e.g. 3725 gives "1h 2m 5s".
   */
  public static String TimeC(long seconds) {
    long[] values = {seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60};
    String[] units = {"d", "h", "m", "s"};
    String result = "";
    for (int i = 0; i < values.length; i++) {
      // After the first nonzero unit every smaller one prints, even when 0. Seconds always print,
      // so 0 gives "0s".
      if (values[i] > 0 || !result.isEmpty() || i == values.length - 1)
        result += values[i] + units[i] + " ";
    }
    return result.trim();
  }
  
}
