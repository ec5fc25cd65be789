package app.auth;

import com.google.android.gms.common.internal.n_2;

public final class NoCredentialOptions implements com.google.android.gms.common.api.a_2.d_2 {
   /**
    * Every NoCredentialOptions equals every other, and all share one hash code.
    */
   public final int hashCode() {
      return n_2.c(NoCredentialOptions.class);
   }

   public final boolean equals(Object other) {
      return other instanceof NoCredentialOptions;
   }
}
