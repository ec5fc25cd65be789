package app.auth;

import com.google.android.gms.common.internal.n_2;

public final class NoOptions implements com.google.android.gms.common.api.a_2.d_2 {
   /**
    * Every NoOptions equals every other, and all share one hash code.
    */
   public final int hashCode() {
      return n_2.c(NoOptions.class);
   }

   public final boolean equals(Object other) {
      return other instanceof NoOptions;
   }
}
