/*
 * Checks the auth parcel creators against hand-built parcels, under Robolectric so that Parcel and
 * PendingIntent work on the JVM. Writer lays out an object header and then id-tagged fields,
 * back-filling each size once the value has been written. Each test compares the creator's output
 * with an object built directly. The tests also cover a repeated field, an unknown field, parcels
 * whose declared size disagrees with their data, and the session builder's id rule.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;

import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.SavePasswordResult;
import com.google.android.gms.auth.api.identity.SignInPassword;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class AuthCreatorsTest {
    /** Test helper: writes a header-framed parcel, each size given after a 0xffff header. */
    private static final class Writer {
        final Parcel parcel = Parcel.obtain();

        Writer() {
            // The header puts the object id in the low half and 0xffff in the high half, which
            // says the size follows as its own int. That int is written as 0 here and filled in by
            // done().
            parcel.writeInt(0xffff0000 | 20293);
            parcel.writeInt(0);
        }

        Writer field(int id, Consumer<Parcel> value) {
            parcel.writeInt(0xffff0000 | id);
            // sizeAt marks where the placeholder size int sits, so size() can overwrite it once
            // the payload length is known.
            int sizeAt = parcel.dataPosition();
            parcel.writeInt(0);
            value.accept(parcel);
            return size(sizeAt);
        }

        Writer size(int sizeAt) {
            int end = parcel.dataPosition();
            parcel.setDataPosition(sizeAt);
            // The size counts the bytes after the size int. For done(), sizeAt is 4, so a 40-byte
            // parcel gets 40 - 4 - 4 = 32, which is everything after the header and its size.
            parcel.writeInt(end - sizeAt - 4);
            parcel.setDataPosition(end);
            return this;
        }

        Parcel done() {
            // Rewinds to 0 so that the creator starts reading at the header.
            size(4).parcel.setDataPosition(0);
            return parcel;
        }
    }

    private static PendingIntent intent() {
        return PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 7, new Intent("sign-in"),
                PendingIntent.FLAG_IMMUTABLE);
    }

    private static Parcel password() {
        Writer w = new Writer().field(1, p -> p.writeString("old-id"));
        // The high half of the header holds the size 4 inline, so one int of payload follows and
        // the reader has to skip it.
        w.parcel.writeInt((4 << 16) | 99); // an unknown field, its size in the header's high bits
        w.parcel.writeInt(12345);
        // Field 1 appears twice, and the test expects the later value "id" to win.
        return w.field(2, p -> p.writeString("secret")).field(1, p -> p.writeString("id")).done();
    }

    @Test
    public void authorizationResultReadsAllSixFields() {
        GoogleSignInAccount account = new GoogleSignInAccount("account-1");
        Parcel parcel = new Writer().field(1, p -> p.writeString("code")).field(2, p -> p.writeString("token"))
                .field(3, p -> p.writeString("id-token")).field(4, p -> p.writeStringList(List.of("games", "email")))
                .field(5, p -> account.writeToParcel(p, 0)).field(6, p -> intent().writeToParcel(p, 0)).done();

        // intent() is built twice, so the comparison relies on two PendingIntents from the same
        // request code and Intent being equal.
        assertEquals(new AuthorizationResult("code", "token", "id-token", List.of("games", "email"), account, intent()),
                new AuthorizationResultCreator().createFromParcel(parcel));
    }

    @Test
    public void signInPasswordKeepsTheLastRepeatAndSkipsAnUnknownField() {
        assertEquals(new SignInPassword("id", "secret"), new SignInPasswordCreator().createFromParcel(password()));
    }

    @Test
    public void savePasswordResultReadsItsIntent() {
        Parcel parcel = new Writer().field(1, p -> intent().writeToParcel(p, 0)).done();
        SavePasswordResult result = (SavePasswordResult) new SavePasswordResultCreator().createFromParcel(parcel);
        assertEquals(intent(), result.getPendingIntent());
    }

    @Test
    public void aTruncatedOrOverlongParcelFails() {
        Parcel truncated = password();
        // Cutting the last 4 bytes leaves the final field short of its declared size, so reading
        // has to fail rather than return partial data.
        truncated.setDataSize(truncated.dataSize() - 4);
        assertThrows(SafeParcelReader.ParseException.class, () -> new SignInPasswordCreator().createFromParcel(truncated));

        Parcel overlong = password();
        overlong.setDataPosition(4);
        // The correct total is dataSize - 8 for the header and size ints. Writing dataSize - 12
        // ends the object 4 bytes before its last field does.
        overlong.writeInt(overlong.dataSize() - 12); // the object claims to end inside its last field
        overlong.setDataPosition(0);
        assertThrows(SafeParcelReader.ParseException.class, () -> new SignInPasswordCreator().createFromParcel(overlong));
    }

    @Test
    public void sessionBuilderRejectsAnEmptyIdAndCarriesASetOne() {
        SessionBuilder builder = SessionBuilder.fromSessionData(new SessionData(null));
        assertThrows(IllegalArgumentException.class, () -> builder.setSessionId(""));
        // A set id and one carried in by SessionData both come out under session_id. A builder
        // made from null data still accepts an id set later.
        assertEquals("s-1", builder.setSessionId("s-1").build().toBundle().getString("session_id"));
        assertEquals("s-1", SessionBuilder.fromSessionData(new SessionData("s-1")).build().toBundle().getString("session_id"));
    }
}
