package com.dratalia.smartsuite.graphics;

/** A texture of the pool: its drawable and, once loaded into GL, its texture id (0 before). */
public class TextureEntry {
    public final String name;
    public final int resourceId;
    public int textureId;

    public TextureEntry(String name, int resourceId) {
        this.name = name;
        this.resourceId = resourceId;
    }
}
