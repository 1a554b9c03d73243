/*
 * Value type wrapping an encoding name. The constructor rejects a null name, equality compares
 * names, and the hash is the name's hash XOR 1000003, so equal objects hash alike.
 */
package app.event;

public final class Encoding {

    public final String name;

    public Encoding(String name) {
        if (name == null) {
            throw new NullPointerException("name is null");
        } else {
            this.name = name;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Encoding)) {
            return false;
        } else {
            Encoding that = (Encoding)o;
            return (this.name.equals(that.name));
        }
    }

    @Override
    public final int hashCode() {
        return this.name.hashCode() ^ 1000003;
    }

    @Override
    public final String toString() {
        String result = "Encoding{name=\"";
        result = result + this.name + "\"}";
        return result;
    }
}
