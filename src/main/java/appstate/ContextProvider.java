/*
 * Holds one TextureState, built when the class loads; the private constructor blocks instances.
 */
package appstate;

import textures.TextureState;

/** The app's one GL drawing state, shared by the map renderers. */
public final class ContextProvider {
    public static TextureState m_gc = new TextureState();

    private ContextProvider() {
    }
}
