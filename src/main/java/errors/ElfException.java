package errors;

/**
 * The app's unchecked failure. Its throwers pass a kind code last (12 for an ELF file that cannot
 * be read, 18 for JSON that cannot be parsed, 20 for a value no branch handles, 23 for a token that
 * fails its checks); the code only tells the throw sites apart.
 */
public class ElfException extends RuntimeException {

    public ElfException(String message, int kind) {
        super(message);
    }

    public ElfException(String message, Throwable cause, int kind) {
        super(message, cause);
    }

    /** A value that no branch handles; the char carries no message. */
    public ElfException(char unused, int kind) {
        super();
    }
}
