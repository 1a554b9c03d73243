/*
 * A mutable holder of one GL texture id, stored in TexturePool entries.
 */
package com.dratalia.smartsuite.graphics;

/** A texture of the pool: once loaded into GL, its texture id (0 before). */
public class TextureEntry {
    public int textureId;
}
