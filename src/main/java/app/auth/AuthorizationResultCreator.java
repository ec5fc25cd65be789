/*
 * Rebuilds an AuthorizationResult from a Parcel written in the SafeParcel layout, for use by the
 * Android Parcelable machinery. createFromParcel walks the fields one header at a time up to the
 * object's end offset, collects up to six values, and passes them to the AuthorizationResult
 * constructor. newArray supplies typed arrays of the requested size.
 */
package app.auth;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class AuthorizationResultCreator implements Parcelable.Creator {
   /**
    * Reads headers until the position reaches end. Values 1 to 6 from getFieldId(header) fill the
    * constructor arguments in order, and any other value goes to skipUnknownField. A value never seen leaves its
    * argument null, and a repeated one keeps the last read.
    */
   public final Object createFromParcel(Parcel parcel) {
      // The end offset returned here bounds the loop below and is checked again by ensureAtEnd.
      int end = SafeParcelReader.validateObjectHeader(parcel);
      String serverAuthCode = null;
      String accessToken = null;
      String idToken = null;
      ArrayList<String> grantedScopes = null;

      GoogleSignInAccount account = null;
      PendingIntent intent = null;
      // Each branch advances dataPosition past its field, either by reading it or through
      // skipUnknownField, which moves the loop toward end.
      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         switch(SafeParcelReader.getFieldId(header)) {
         case 1:
            serverAuthCode = SafeParcelReader.createString(parcel, header);
            break;
         case 2:
            accessToken = SafeParcelReader.createString(parcel, header);
            break;
         case 3:
            idToken = SafeParcelReader.createString(parcel, header);
            break;
         case 4:
            grantedScopes = SafeParcelReader.createStringList(parcel, header);
            break;
         case 5:
            account = SafeParcelReader.createParcelable(parcel, header, GoogleSignInAccount.CREATOR);
            break;
         case 6:
            intent = SafeParcelReader.createParcelable(parcel, header, android.app.PendingIntent.CREATOR);
            break;
         default:
            SafeParcelReader.skipUnknownField(parcel, header);
         }
      }

      // Runs after the loop to check that reading stopped exactly at the end offset taken from the
      // header.
      SafeParcelReader.ensureAtEnd(parcel, end);
      return new AuthorizationResult(serverAuthCode, accessToken, idToken, grantedScopes, account, intent);
   }

   public final Object[] newArray(int size) {
      // The array's slots start out null.
      return new AuthorizationResult[size];
   }
}
