/*
 * A checked exception, so callers of geometry code must catch or declare it; it carries only a
 * message.
 */
package com.dratalia.geometry;

/** Thrown when geometric input can't be worked: an alignment from unusable benchmarks, a sample off a surface. */
public class GeometryException extends Exception {
    public GeometryException(String message) {
        super(message);
    }
}
