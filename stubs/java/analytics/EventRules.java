// Stand-in for the analytics connector's filter: origins, events and parameters that are not forwarded.
package analytics;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class EventRules {
  /** None by default. */
  public static final Set<String> blockedOrigins = new HashSet<>();
  public static final Set<String> blockedEvents = new HashSet<>(Arrays.asList(
      "_in", "_xa", "_xu", "_aq", "_aa", "_ai", "_ac", "campaign_details", "_ug", "_iapx",
      "_exp_set", "_exp_clear", "_exp_activate", "_exp_timeout", "_exp_expire"));
  public static final Names blockedParams = new Names("_e", "_f", "_iap", "_s", "_au", "_ui", "_cd");

  /** A fixed list of names. */
  public static final class Names {
    private final String[] names;
    public final int length;

    public Names(String... names) {
      this.names = names;
      this.length = names.length;
    }

    public Object get(int index) {
      return names[index];
    }
  }
}
