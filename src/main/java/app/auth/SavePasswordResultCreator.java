package app.auth;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.SavePasswordResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SavePasswordResultCreator implements Parcelable.Creator {
   /**
    * Only a w() value of 1 supplies the PendingIntent, and the rest go to L. Absent means null,
    * and repeated means the last one read wins.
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
      return new SavePasswordResult(intent);
   }

   public final Object[] newArray(int size) {
      return new SavePasswordResult[size];
   }
}
