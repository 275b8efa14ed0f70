package sqlhelper;

import android.database.sqlite.SQLiteDatabase;

public final class DatabaseStatementRunner {
    private DatabaseStatementRunner() {
    }

    // Runs the statements in order; the first that fails stops the rest
    public static void execAll(SQLiteDatabase db, String... statements) {
        for (String statement : statements) {
            db.execSQL(statement);
        }
    }
}
