// Stand-in for a library's clock (not served): a gives the current time in milliseconds.
package c3;

public interface Clock {
    long a();
}
