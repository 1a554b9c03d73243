/*
 * One shared map from drawable id to texture entry; register and get lock the pool, so callers on
 * different threads see the same map.
 */
package com.dratalia.smartsuite.graphics;

import java.util.HashMap;

/** The textures the map draws, by drawable id; the renderer loads each into GL. */
public final class TexturePool {
    public static final TexturePool shared = new TexturePool();

    public final HashMap<Integer, TextureEntry> entries = new HashMap<>();

    /** Adds the drawable once; a second register keeps the first entry. The name is not kept. */
    public synchronized void register(String name, int resourceId) {
        // A new entry is built on every call, but only the first one for an id is stored.
        entries.putIfAbsent(resourceId, new TextureEntry());
    }

    /**
     * Returns null for a drawable that was never registered.
     */
    public synchronized TextureEntry get(int resourceId) {
        return entries.get(resourceId);
    }
}
