package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.SignInPassword;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInPasswordCreator implements Parcelable.Creator {
   /**
    * A getFieldId() value of 1 fills the first constructor argument and 2 fills the second, and others go
    * to skipUnknownField. Either stays null if absent, and repeats keep the last read.
    */
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      String id = null;
      String password = null;
      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         int fieldId = SafeParcelReader.getFieldId(header);
         if (fieldId != 1) {
            if (fieldId != 2) {
               SafeParcelReader.skipUnknownField(parcel, header);
            } else {
               password = SafeParcelReader.createString(parcel, header);
            }
         } else {
            id = SafeParcelReader.createString(parcel, header);
         }
      }

      SafeParcelReader.ensureAtEnd(parcel, end);
      return new SignInPassword(id, password);
   }

   public final Object[] newArray(int size) {
      return new SignInPassword[size];
   }
}
