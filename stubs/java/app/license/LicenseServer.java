// Stand-in for the licence server the licence check asks: it always refuses, granting no licence.
package app.license;

import app.entitlement.License;

public final class LicenseServer {
    /** The licence granted to a device for a product: none (null). */
    public static License request(String deviceId, String productCode) {
        return null;
    }
}
