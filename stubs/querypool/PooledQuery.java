// Stand-in for Room's pooled query as the app names it: SQL and its bindings by 1-based index.
package querypool;

public class PooledQuery {
    public String sql;
    public int[] bindingTypes;
    public long[] longBindings;
    public double[] doubleBindings;
    public String[] stringBindings;
    public byte[][] blobBindings;

    public PooledQuery(String sql, int capacity) {
        this.sql = sql;
        bindingTypes = new int[capacity + 1];
        longBindings = new long[capacity + 1];
        doubleBindings = new double[capacity + 1];
        stringBindings = new String[capacity + 1];
        blobBindings = new byte[capacity + 1][];
    }
}
