/*
 * Sets the time column of the answer with `index` 1 in one session, written as a function run over
 * a SQLite connection. The statement is closed on every path: a failure while binding or stepping
 * closes it before rethrowing, and the success path closes it before returning null.
 */
package app.altefen;

import kotlin.jvm.functions.Function1;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

public final class UpdateAnswerTimeAction implements Function1 {
   public final long time;
   public final String sessionId;

   public UpdateAnswerTimeAction(long time, String sessionId) {
      this.time = time;
      this.sessionId = sessionId;
   }

   @Override
   public final Object invoke(Object connection) {
      long time = this.time;
      // Only the row whose `index` is 1 changes; other answers in the session keep their time, and
      // a session without such a row updates nothing.
      SQLiteStatement statement = ((SQLiteConnection) connection).prepare("UPDATE ai_answers SET time = ? WHERE sessionId = ? AND `index` = 1");
      try {
         statement.bindLong(1, time);
      } catch (Throwable e) {
         statement.close();
         throw e;
      }

      String sessionId = this.sessionId;
      try {
         statement.bindText(2, sessionId);
         statement.step();
      } catch (Throwable e) {
         statement.close();
         throw e;
      }

      statement.close();
      return null;
   }
}
