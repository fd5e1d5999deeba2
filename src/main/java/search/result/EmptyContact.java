/*
 * One shared instance of the image descriptor type that adds nothing to its base.
 */
package search.result;

public final class EmptyContact extends ContactConstants {
    public static final EmptyContact INSTANCE = new EmptyContact();
}
