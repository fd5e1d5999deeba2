// androidx.sqlite's bindable program as the app names it.
package sqlite;

import androidx.sqlite.db.SupportSQLiteProgram;

public interface BindableStatement extends SupportSQLiteProgram {
}
