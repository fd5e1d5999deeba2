/*
 * Immutable pair of two longs, initialElapsed and maxSeconds, whose equality, hash and text form
 * are all built from both fields.
 */
package app.fenvevik;

import app.dispatch2.StringFormatter;

public final class FenveVik {
   public final long initialElapsed;
   public final long maxSeconds;

   public FenveVik(long initialElapsed, long maxSeconds) {
      this.initialElapsed = initialElapsed;
      this.maxSeconds = maxSeconds;
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof FenveVik)) {
         return false;
      } else {
         FenveVik other = (FenveVik)o;
         if (this.initialElapsed != other.initialElapsed) {
            return false;
         } else if (this.maxSeconds != other.maxSeconds) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Example: initialElapsed 1 and maxSeconds 2 give 1*31+2 = 33, since Long.hashCode of a
      // small non-negative value is the value itself.
      return Long.hashCode(this.initialElapsed) * 31 + Long.hashCode(this.maxSeconds);
   }

   @Override
   public final String toString() {
      // The text starts "FenveVik(initialElapsed=<n>, maxSeconds=", and
      // StringFormatter.appendAndBuild receives that builder, maxSeconds and the closing
      // parenthesis.
      return StringFormatter.appendAndBuild(new StringBuilder("FenveVik(initialElapsed=").append(this.initialElapsed).append(", maxSeconds="), this.maxSeconds, ')');
   }
}
