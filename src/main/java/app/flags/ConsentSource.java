package app.flags;

/**
 * Where a consent setting came from; code is its character in a consent string.
 */
public enum ConsentSource {
    UNSET('0'),
    INITIALIZATION('1'),
    MANIFEST('2'),
    API('3'),
    TCF('4');

    public final char code;

    ConsentSource(char code) {
        this.code = code;
    }
}
