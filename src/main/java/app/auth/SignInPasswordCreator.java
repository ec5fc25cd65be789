package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.SignInPassword;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInPasswordCreator implements Parcelable.Creator {
   /**
    * A w() value of 1 fills the first constructor argument and 2 fills the second, and others go
    * to L. Either stays null if absent, and repeats keep the last read.
    */
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.M(parcel);
      String field1 = null;
      String field2 = null;
      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.D(parcel);
         int fieldId = SafeParcelReader.w(header);
         if (fieldId != 1) {
            if (fieldId != 2) {
               SafeParcelReader.L(parcel, header);
            } else {
               field2 = SafeParcelReader.q(parcel, header);
            }
         } else {
            field1 = SafeParcelReader.q(parcel, header);
         }
      }

      SafeParcelReader.v(parcel, end);
      return new SignInPassword(field1, field2);
   }

   public final Object[] newArray(int size) {
      return new SignInPassword[size];
   }
}
