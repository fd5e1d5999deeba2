// Stand-in for the Measurement SDK's flag value supplier (Firebase Analytics is not served at the
// versions tried): zza gives the flag's current value.
package O3;

public interface FlagSupplier {
    Object zza();
}
