// Stand-in for androidx.sqlite's query as the app names it: its SQL and how it binds its arguments.
package sqlite;

public interface SqliteQuery {
    String getSqlText();

    void bindTo(BindableStatement statement);
}
