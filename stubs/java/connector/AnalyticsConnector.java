// Stand-in for Firebase's analytics connector: the measurement SDK it logs through.
package connector;

public final class AnalyticsConnector {
  public final MeasurementSdk measurement;

  public AnalyticsConnector(MeasurementSdk measurement) {
    this.measurement = measurement;
  }
}
