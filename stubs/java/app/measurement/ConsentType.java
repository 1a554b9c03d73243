// Stand-in for the measurement library's consent types: the storage kinds a consent setting covers.
package app.measurement;

public enum ConsentType {
    AD_STORAGE,
    ANALYTICS_STORAGE
}
