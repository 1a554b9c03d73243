/*
 * Immutable licence grant checked against the clock. covers requires the product to be listed and
 * the expiry to be either 0 or still in the future, reading System.currentTimeMillis on each call.
 */
package app.entitlement;

import java.util.Set;

/** A licence the licence server granted: the products it covers and when it ends (0: never). */
public final class License {
    public final Set<String> products;
    public final long expiresAt;

    public License(Set<String> products, long expiresAt) {
        this.products = products;
        this.expiresAt = expiresAt;
    }

    /** True while unexpired, for a product it lists. */
    public boolean covers(String productCode) {
        // Expiry is exclusive: at exactly expiresAt the licence no longer covers the product.
        return products.contains(productCode) && (expiresAt == 0 || System.currentTimeMillis() < expiresAt);
    }
}
