/*
 * A stateless options marker: all instances compare equal and hash alike, from the class object.
 */
package app.auth;

import com.google.android.gms.common.internal.Objects;

public final class NoOptions implements com.google.android.gms.common.api.Api.ApiOptions.Optional {
   public final int hashCode() {
      return Objects.hashCode(NoOptions.class);
   }

   public final boolean equals(Object other) {
      return other instanceof NoOptions;
   }
}
