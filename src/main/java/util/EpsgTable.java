/*
 * Holds a kind fixed at construction, an island reference and an untyped list of entries, with no
 * behaviour of its own.
 */
package util;

import java.util.ArrayList;

/** The survey's track log: the island it logs (the fixed one) and its entries. */
public class EpsgTable {
    public final int kind;
    public final ArrayList entries = new ArrayList();
    public Object island;

    public EpsgTable(int kind) {
        this.kind = kind;
    }
}
