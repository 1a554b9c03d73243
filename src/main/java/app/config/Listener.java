/*
 * Marker subtype of net.ResponseListener that adds no methods.
 */
package app.config;

public interface Listener extends net.ResponseListener {
}
