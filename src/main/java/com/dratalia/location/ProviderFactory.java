/*
 * Holds provider-kind names as compile-time string constants, which are inlined where they are
 * used.
 */
package com.dratalia.location;

/** Names of the kinds of location provider a device can offer. */
public final class ProviderFactory {
    public static final String PROVIDER_BUILTIN = "builtin";
}
