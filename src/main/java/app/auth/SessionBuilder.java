/*
 * Builds SessionData holding one session id. Instances come only from fromSessionData, because the
 * constructor is private. setSessionId passes the id through Preconditions.checkNotEmpty,
 * fromSessionData copies an existing non-null id, and build passes the stored id on unchanged,
 * which may be null.
 */
package app.auth;

import com.google.android.gms.common.internal.Preconditions;

public final class SessionBuilder {
   private String sessionId;

   public final SessionBuilder setSessionId(String sessionId) {
      this.sessionId = Preconditions.checkNotEmpty(sessionId);
      return this;
   }

   public final SessionData build() {
      return new SessionData(this.sessionId);
   }

   public static final SessionBuilder fromSessionData(SessionData data) {
      String sessionId = data.getSessionId();
      SessionBuilder builder = new SessionBuilder();
      // A null sessionId is left unset and is never passed to Preconditions.checkNotEmpty.
      if (sessionId != null) {
         builder.sessionId = Preconditions.checkNotEmpty(sessionId);
      }

      return builder;
   }

   private SessionBuilder() {
   }
}
