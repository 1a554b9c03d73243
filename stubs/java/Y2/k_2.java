// Stand-in for the crash reporter's controller: workers (e), report coordinator (m) and the analytics event logger.
package Y2;

public class k_2 {
  public final r_2 e;
  public final m_2 m;
  /** Receives the app-exception events; null when analytics is absent. */
  public final X2.a_2 analytics;

  public k_2(r_2 workers, m_2 reports, X2.a_2 analytics) {
    this.e = workers;
    this.m = reports;
    this.analytics = analytics;
  }
}
