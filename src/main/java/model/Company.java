/*
 * Holds nothing and cannot be created; only the class itself is used.
 */
package model;

/** Model type of a company (the account that /me/ answers), read as a TypedModel. */
public final class Company {
    private Company() {
    }
}
