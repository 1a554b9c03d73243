/*
 * Marker subtype of net.ErrorListener that adds no methods.
 */
package app.config;

public interface FailureListener extends net.ErrorListener {
}
