/*
 * Two volatile static ints, so a write made on one thread is seen by a later read on any other.
 */
package config;

/**
 * Process-wide status settings. The status sources read them on every call, so a change made here
 * is seen by the next read.
 */
public final class Settings {
    public static volatile int code;
    public static volatile int level;

    public static int getCode() {
        return code;
    }

    public static int getLevel() {
        return level;
    }
}
