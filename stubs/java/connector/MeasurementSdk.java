// Stand-in for the measurement SDK facade (AppMeasurementSdk): its core (sdk).
package connector;

public final class MeasurementSdk {
  public final Object sdk;

  public MeasurementSdk(Object sdk) {
    this.sdk = sdk;
  }
}
