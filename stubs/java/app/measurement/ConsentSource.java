// Stand-in for the measurement library's consent sources: where a consent setting came from, with its code.
package app.measurement;

public enum ConsentSource {
    UNSET('0'),
    MANIFEST('3'),
    INITIALIZATION('4'),
    API('5'),
    TCF('7');

    /** The character that stands for this source in a consent code string. */
    public final char code;

    ConsentSource(char code) {
        this.code = code;
    }
}
