// Stand-in for a library's clock (not served): a gives the current time in milliseconds.
package c3;

public interface b_2 {
    long a();
}
