/*
 * Holds an optional session id as API options and exposes it in a Bundle under "session_id".
 * equals and hashCode ignore the id, so any two instances compare equal and give the same hash.
 */
package app.auth;

import android.os.Bundle;

import com.google.android.gms.common.internal.Objects;

public final class SessionData implements com.google.android.gms.common.api.Api.ApiOptions.Optional {
   private final String sessionId;

   public final Bundle toBundle() {
      Bundle bundle = new Bundle();
      bundle.putString("session_id", this.sessionId);
      return bundle;
   }

   public final int hashCode() {
      return Objects.hashCode(SessionData.class);
   }

   public SessionData(String sessionId) {
      this.sessionId = sessionId;
   }

   public final String getSessionId() {
      return this.sessionId;
   }

   public final boolean equals(Object other) {
      return other instanceof SessionData;
   }
}
