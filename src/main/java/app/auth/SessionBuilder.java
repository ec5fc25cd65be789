package app.auth;

import com.google.android.gms.common.internal.p_2;

/**
 * Instances come only from fromSessionData(), because the constructor is private.
 */
public final class SessionBuilder {
   private String sessionId;

   public final SessionBuilder setSessionId(String sessionId) {
      this.sessionId = p_2.f(sessionId);
      return this;
   }

   public final SessionData build() {
      return new SessionData(this.sessionId);
   }

   public static final SessionBuilder fromSessionData(SessionData data) {
      String sessionId = data.getSessionId();
      SessionBuilder builder = new SessionBuilder();
      // A null sessionId is left unset and is never passed to p_2.f.
      if (sessionId != null) {
         builder.sessionId = p_2.f(sessionId);
      }

      return builder;
   }

   private SessionBuilder() {
   }
}
