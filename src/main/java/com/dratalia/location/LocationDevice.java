/*
 * Describes one discovered location source. Two devices are equal when their uniqueName matches,
 * whatever their display names are.
 */
package com.dratalia.location;

import android.location.Location;

/** A device found by discovery that can provide locations: the phone's GPS or a receiver (Bluetooth). */
public class LocationDevice {
    public final String name;
    public final String uniqueName;
    public final String providerName;
    /** Set for receivers that can serve as an RTK base. */
    public final boolean baseCapable;

    public LocationDevice(String name, String uniqueName, String providerName, boolean baseCapable) {
        this.name = name;
        this.uniqueName = uniqueName;
        this.providerName = providerName;
        this.baseCapable = baseCapable;
    }

    public String getName() {
        return name;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getProviderName() {
        return providerName;
    }

    public boolean mightBeBase() {
        return baseCapable;
    }

    /** The RTK base station's position as the receiver reports it; null while it reports none. */
    public Location baseLocation;

    public Location getBaseLocation() {
        return baseLocation;
    }

    @Override
    public boolean equals(Object other) {
        // uniqueName must not be null, since equals and hashCode call methods on it directly.
        return other instanceof LocationDevice && uniqueName.equals(((LocationDevice) other).uniqueName);
    }

    @Override
    public int hashCode() {
        return uniqueName.hashCode();
    }

    @Override
    public String toString() {
        // Falls back to uniqueName when there is no display name, so a list can still show a
        // label.
        return name != null ? name : uniqueName;
    }
}
