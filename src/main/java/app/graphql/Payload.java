/*
 * Holds one mutable string value in a public field and nothing else.
 */
package app.graphql;

public final class Payload {
    public String value;
}
