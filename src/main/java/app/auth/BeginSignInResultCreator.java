package app.auth;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class BeginSignInResultCreator implements Parcelable.Creator {
   /**
    * Only headers whose w() value is 1 are kept, as the PendingIntent, and all others go to L.
    * With none the result gets null, and with several it gets the last.
    */
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.M(parcel);
      PendingIntent intent = null;
      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.D(parcel);
         if (SafeParcelReader.w(header) != 1) {
            SafeParcelReader.L(parcel, header);
         } else {
            intent = SafeParcelReader.p(parcel, header, android.app.PendingIntent.CREATOR);
         }
      }

      SafeParcelReader.v(parcel, end);
      return new BeginSignInResult(intent);
   }

   public final Object[] newArray(int size) {
      return new BeginSignInResult[size];
   }
}
