// Stand-in for the crash reporter's settings controller: the app settings once fetched, null before.
package settings;

public class SettingsProvider {
  public volatile Object settings;
}
