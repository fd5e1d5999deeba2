/*
 * Turns parcels back into objects for fifteen classes, and writes the numbered field layout of
 * GetServiceRequest. The int given to the constructor picks the class, and newArray and
 * createFromParcel switch on that same value, so each number must map to the same class in both.
 * For most types, createFromParcel reads one length-bounded block of tagged fields. Each header's
 * low 16 bits pick the field; ids with no case go to skipUnknownField, and the end position goes
 * to ensureAtEnd before the constructor runs. Types 1 and 13, and every value handled by the
 * default branch, go through that class's own Parcel constructor instead. writeGetServiceRequest
 * emits the ids that case 0 of createFromParcel reads back, so a change on one side needs the same
 * change on the other.
 */
package app.parcel;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ResultReceiver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.zat;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.measurement.internal.zzac;
import com.google.android.gms.measurement.internal.zzal;
import com.google.android.gms.measurement.internal.zzba;
import com.google.android.gms.measurement.internal.zzbf;
import com.google.android.gms.measurement.internal.zzmu;
import com.google.android.gms.measurement.internal.zzn;
import com.google.android.gms.measurement.internal.zzno;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zai;
import com.google.android.gms.signin.internal.zak;

import java.util.ArrayList;

import miuix.theme.token.MaterialDayNightToken;
import miuix.theme.token.MaterialToken;

import androidx.activity.x_2;
import util.CoroutineUtils;

public final class MultiParcelCreator implements Parcelable.Creator {
    /**
     * Chooses the class for both methods: 0 through 13 each name one class, and any other value
     * falls through to MaterialToken in both switches.
     */
    public final int type;

    /**
     * The value is not range-checked, so an unexpected number such as 20 yields MaterialToken
     * behaviour rather than an error.
     */
    public MultiParcelCreator(int i) {
        this.type = i;
    }

    /**
     * Writes fields with ids 1 to 15 and no id 9, the same ids that case 0 of createFromParcel
     * reads back. The flag i is passed on only to the calls for ids 6, 8, 10 and 11, which on the
     * read side come back as a Scope array, an Account and two Feature arrays.
     */
    public static void writeGetServiceRequest(GetServiceRequest getServiceRequest, Parcel parcel, int i) {
        // The value returned by this opening call is handed to the closing call after the last
        // field, so the two calls bracket every field write; a new field must be written between
        // them.
        int headerPosition = x_2.P(20293, parcel);
        int version = getServiceRequest.g;
        // Each scalar field is preceded by a call carrying its id and 4, matching the four bytes
        // the following writeInt puts out; case 0 reads id 1 back with readInt.
        x_2.O(parcel, 1, 4);
        parcel.writeInt(version);
        int secondInt = getServiceRequest.h;
        x_2.O(parcel, 2, 4);
        parcel.writeInt(secondInt);
        int thirdInt = getServiceRequest.i;
        x_2.O(parcel, 3, 4);
        parcel.writeInt(thirdInt);
        // Ids 4 to 8 go through separate helpers; on reading they come back as a string, a binder,
        // a Scope array, a Bundle and an Account, in that order.
        x_2.K(parcel, 4, getServiceRequest.j);
        x_2.I(parcel, 5, getServiceRequest.k);
        x_2.L(parcel, 6, getServiceRequest.l, i);
        x_2.H(parcel, 7, getServiceRequest.m);
        x_2.J(parcel, 8, getServiceRequest.n, i);
        // Id 9 is skipped here, and case 0 has no branch for it, so id 10 follows id 8 directly on
        // both sides.
        x_2.L(parcel, 10, getServiceRequest.o, i);
        x_2.L(parcel, 11, getServiceRequest.p, i);
        boolean firstFlag = getServiceRequest.q;
        x_2.O(parcel, 12, 4);
        // A boolean goes out as the int 1 or 0; case 0 reads ids 12 and 14 back with readBoolean.
        parcel.writeInt(firstFlag ? 1 : 0);
        int fourthInt = getServiceRequest.r;
        x_2.O(parcel, 13, 4);
        parcel.writeInt(fourthInt);
        boolean secondFlag = getServiceRequest.s;
        x_2.O(parcel, 14, 4);
        parcel.writeInt(secondFlag ? 1 : 0);
        // Id 15 is the last field and comes back through createString in case 0.
        x_2.K(parcel, 15, getServiceRequest.t);
        x_2.Q(headerPosition, parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        // Allocates an array of length i of the class that createFromParcel builds for the same
        // type. For example, type 5 gives zzbf[i], while type 14 or -1 gives MaterialToken[i].
        switch (this.type) {
            case 0:
                return new GetServiceRequest[i];
            case 1:
                return new ResultReceiver[i];
            case 2:
                return new zzac[i];
            case 3:
                return new zzal[i];
            case 4:
                return new zzba[i];
            case 5:
                return new zzbf[i];
            case 6:
                return new zzmu[i];
            case 7:
                return new zzno[i];
            case 8:
                return new zzn[i];
            case 9:
                return new zaa[i];
            case 10:
                return new zag[i];
            case 11:
                return new zai[i];
            case 12:
                return new zak[i];
            case 13:
                return new MaterialDayNightToken[i];
            // Catches every type outside 0 to 13, mirroring the default branch of
            // createFromParcel.
            default:
                return new MaterialToken[i];
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Builds one object from the parcel's current position. Each tagged case sets every local
        // to a default so absent fields keep it, and loops over headers up to the end position. It
        // then passes the locals in the constructor's parameter order, which can differ from id
        // order: zzmu receives id 3, then 2, then 1.
        switch (this.type) {
            case 0: {
                // The returned value serves as the end position. The read helpers advance
                // dataPosition, so the loop stops once the block has been consumed.
                int end = CoroutineUtils.validateObjectHeader(parcel);
                // The Scope array and both Feature arrays start from static class defaults, and
                // the bundle starts as an empty Bundle. A parcel without ids 6, 7, 10 or 11
                // therefore still yields these values rather than null.
                Scope[] scopes = GetServiceRequest.u;
                Bundle bundle = new Bundle();
                Feature[] featuresField10 = GetServiceRequest.v;
                // Both Feature locals begin as the same default array, and only ids 10 and 11
                // replace them.
                Feature[] featuresField11 = featuresField10;
                String stringField4 = null;
                IBinder binder = null;
                Account account = null;
                String stringField15 = null;
                int intField1 = 0;
                int intField2 = 0;
                int intField3 = 0;
                boolean flagField12 = false;
                int intField13 = 0;
                boolean flagField14 = false;
                // Fields may come in any order, and each pass reads one header and its value. A
                // repeated id overwrites the earlier value, so the last one wins.
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // Casting to char keeps the low 16 bits of the header as the field id, so the
                    // upper bits never change which case runs. The literals '\f' and '\r' are ids
                    // 12 and 13.
                    switch ((char) header) {
                        case 1:
                            intField1 = CoroutineUtils.readInt(header, parcel);
                            break;
                        case 2:
                            intField2 = CoroutineUtils.readInt(header, parcel);
                            break;
                        case 3:
                            intField3 = CoroutineUtils.readInt(header, parcel);
                            break;
                        case 4:
                            stringField4 = CoroutineUtils.createString(header, parcel);
                            break;
                        case 5:
                            binder = CoroutineUtils.readIBinder(header, parcel);
                            break;
                        case 6:
                            scopes = (Scope[]) CoroutineUtils.createTypedArray(parcel, header, Scope.CREATOR);
                            break;
                        case 7:
                            bundle = CoroutineUtils.createBundle(header, parcel);
                            break;
                        case 8:
                            account = (Account) CoroutineUtils.createParcelable(parcel, header, Account.CREATOR);
                            break;
                        case 10:
                            featuresField10 = (Feature[]) CoroutineUtils.createTypedArray(parcel, header, Feature.CREATOR);
                            break;
                        case 11:
                            featuresField11 = (Feature[]) CoroutineUtils.createTypedArray(parcel, header, Feature.CREATOR);
                            break;
                        case '\f':
                            flagField12 = CoroutineUtils.readBoolean(header, parcel);
                            break;
                        case '\r':
                            intField13 = CoroutineUtils.readInt(header, parcel);
                            break;
                        case 14:
                            flagField14 = CoroutineUtils.readBoolean(header, parcel);
                            break;
                        case 15:
                            stringField15 = CoroutineUtils.createString(header, parcel);
                            break;
                        default:
                            // Ids with no case, including 9, go to skipUnknownField with the full
                            // header so that the loop can carry on past them.
                            CoroutineUtils.skipUnknownField(header, parcel);
                            break;
                    }
                }
                // Runs after the loop with the end position, before any object is built.
                CoroutineUtils.ensureAtEnd(end, parcel);
                // The arguments are ids 1 to 8, then 10 to 15, in ascending order, which is the
                // constructor's order here.
                return new GetServiceRequest(intField1, intField2, intField3, stringField4, binder, scopes, bundle, account, featuresField10, featuresField11, flagField12, intField13, flagField14, stringField15);
            }
            case 1:
                // ResultReceiver reads itself through its own Parcel constructor, without the
                // tagged block that the other numbered types use.
                return new ResultReceiver(parcel);
            case 2: {
                // Id 1 has no case here and is skipped. Ids 8, 10 and 12 are each a zzbf read
                // through zzbf.CREATOR and are paired with the longs at ids 9 and 11 in the
                // constructor call.
                int end = CoroutineUtils.validateObjectHeader(parcel);
                String stringField2 = null;
                String stringField3 = null;
                zzno parcelableField4 = null;
                String stringField7 = null;
                zzbf parcelableField8 = null;
                zzbf parcelableField10 = null;
                zzbf parcelableField12 = null;
                long longField5 = 0;
                long longField9 = 0;
                long longField11 = 0;
                boolean flagField6 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            stringField2 = CoroutineUtils.createString(header, parcel);
                            break;
                        case 3:
                            stringField3 = CoroutineUtils.createString(header, parcel);
                            break;
                        case 4:
                            // Nested objects are read through the target class's CREATOR. If the
                            // id is absent, the local stays null.
                            parcelableField4 = (zzno) CoroutineUtils.createParcelable(parcel, header, zzno.CREATOR);
                            break;
                        case 5:
                            longField5 = CoroutineUtils.readLong(header, parcel);
                            break;
                        case 6:
                            flagField6 = CoroutineUtils.readBoolean(header, parcel);
                            break;
                        case 7:
                            stringField7 = CoroutineUtils.createString(header, parcel);
                            break;
                        case 8:
                            parcelableField8 = (zzbf) CoroutineUtils.createParcelable(parcel, header, zzbf.CREATOR);
                            break;
                        case 9:
                            longField9 = CoroutineUtils.readLong(header, parcel);
                            break;
                        case 10:
                            parcelableField10 = (zzbf) CoroutineUtils.createParcelable(parcel, header, zzbf.CREATOR);
                            break;
                        case 11:
                            longField11 = CoroutineUtils.readLong(header, parcel);
                            break;
                        case '\f':
                            parcelableField12 = (zzbf) CoroutineUtils.createParcelable(parcel, header, zzbf.CREATOR);
                            break;
                        default:
                            CoroutineUtils.skipUnknownField(header, parcel);
                            break;
                    }
                }
                CoroutineUtils.ensureAtEnd(end, parcel);
                // When their ids are absent, the three longs stay 0 and flagField6 stays false.
                return new zzac(stringField2, stringField3, parcelableField4, longField5, flagField6, stringField7, parcelableField8, longField9, parcelableField10, longField11, parcelableField12);
            }
            case 3: {
                // Only id 1 is kept, as a Bundle; every other id is skipped, and if id 1 is
                // missing the object is built with a null bundle.
                int end = CoroutineUtils.validateObjectHeader(parcel);
                Bundle bundle = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        CoroutineUtils.skipUnknownField(header, parcel);
                    } else {
                        bundle = CoroutineUtils.createBundle(header, parcel);
                    }
                }
                CoroutineUtils.ensureAtEnd(end, parcel);
                return new zzal(bundle);
            }
            case 4: {
                // Same shape as case 3, except that the Bundle sits at id 2, so a block carrying
                // it under id 1 would leave bundle null.
                int end = CoroutineUtils.validateObjectHeader(parcel);
                Bundle bundle = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 2) {
                        CoroutineUtils.skipUnknownField(header, parcel);
                    } else {
                        bundle = CoroutineUtils.createBundle(header, parcel);
                    }
                }
                CoroutineUtils.ensureAtEnd(end, parcel);
                return new zzba(bundle);
            }
            case 5: {
                int end = CoroutineUtils.validateObjectHeader(parcel);
                String stringField2 = null;
                zzba parcelableField3 = null;
                String stringField4 = null;
                long longField5 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    // The chain tests ids 2, 3 and 4, then sends anything other than 5 to
                    // skipUnknownField, so the final else handles only id 5, the long.
                    if (fieldId == 2) {
                        stringField2 = CoroutineUtils.createString(header, parcel);
                    } else if (fieldId == 3) {
                        parcelableField3 = (zzba) CoroutineUtils.createParcelable(parcel, header, zzba.CREATOR);
                    } else if (fieldId == 4) {
                        stringField4 = CoroutineUtils.createString(header, parcel);
                    } else if (fieldId != 5) {
                        CoroutineUtils.skipUnknownField(header, parcel);
                    } else {
                        longField5 = CoroutineUtils.readLong(header, parcel);
                    }
                }
                CoroutineUtils.ensureAtEnd(end, parcel);
                // The zzba at id 3 is read through zzba.CREATOR, which is the class case 4 builds
                // when an instance of this class has type 4.
                return new zzbf(stringField2, parcelableField3, stringField4, longField5);
            }
            case 6: {
                int end = CoroutineUtils.validateObjectHeader(parcel);
                String stringField1 = null;
                long longField2 = 0;
                int intField3 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        stringField1 = CoroutineUtils.createString(header, parcel);
                    } else if (fieldId == 2) {
                        longField2 = CoroutineUtils.readLong(header, parcel);
                    } else if (fieldId != 3) {
                        CoroutineUtils.skipUnknownField(header, parcel);
                    } else {
                        intField3 = CoroutineUtils.readInt(header, parcel);
                    }
                }
                CoroutineUtils.ensureAtEnd(end, parcel);
                // The constructor receives the int from id 3 first and the string from id 1 last,
                // the reverse of the id order.
                return new zzmu(intField3, longField2, stringField1);
            }
            case 7: {
                // Ids 4, 5 and 8 hold nullable boxed values. A size of 0 yields null with no
                // further read; otherwise the size goes to checkSize along with the byte width of
                // the primitive before the value is read.
                int end = CoroutineUtils.validateObjectHeader(parcel);
                String stringField2 = null;
                Double doubleField8 = null;
                Float floatField5 = null;
                String stringField6 = null;
                String stringField7 = null;
                Long longField4 = null;
                long longField3 = 0;
                int intField1 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            intField1 = CoroutineUtils.readInt(header, parcel);
                            break;
                        case 2:
                            stringField2 = CoroutineUtils.createString(header, parcel);
                            break;
                        case 3:
                            longField3 = CoroutineUtils.readLong(header, parcel);
                            break;
                        case 4: {
                            // Example: a header with size 8 leads to checkSize(parcel, 8, 8) and
                            // then a boxed readLong, while a size of 0 leaves longField4 null.
                            int size = CoroutineUtils.readSize(header, parcel);
                            if (size != 0) {
                                CoroutineUtils.checkSize(parcel, size, 8);
                                longField4 = Long.valueOf(parcel.readLong());
                                break;
                            } else {
                                longField4 = null;
                                break;
                            }
                        }
                        case 5: {
                            int size = CoroutineUtils.readSize(header, parcel);
                            if (size != 0) {
                                // A float takes 4 bytes, hence the 4 passed here, while the long
                                // and double branches pass 8.
                                CoroutineUtils.checkSize(parcel, size, 4);
                                floatField5 = Float.valueOf(parcel.readFloat());
                                break;
                            } else {
                                floatField5 = null;
                                break;
                            }
                        }
                        case 6:
                            stringField6 = CoroutineUtils.createString(header, parcel);
                            break;
                        case 7:
                            stringField7 = CoroutineUtils.createString(header, parcel);
                            break;
                        case 8: {
                            int size = CoroutineUtils.readSize(header, parcel);
                            if (size != 0) {
                                CoroutineUtils.checkSize(parcel, size, 8);
                                doubleField8 = Double.valueOf(parcel.readDouble());
                                break;
                            } else {
                                doubleField8 = null;
                                break;
                            }
                        }
                        default:
                            CoroutineUtils.skipUnknownField(header, parcel);
                            break;
                    }
                }
                CoroutineUtils.ensureAtEnd(end, parcel);
                // Fields that were not seen keep their defaults: 0 for the int and the long, and
                // null for the strings and boxed values.
                return new zzno(intField1, stringField2, longField3, longField4, floatField5, stringField6, stringField7, doubleField8);
            }
            case 8: {
                // The largest layout: 32 constructor arguments drawn from ids 2 to 36. Ids 1, 17,
                // 20 and 33 have no case and are skipped.
                int end = CoroutineUtils.validateObjectHeader(parcel);
                String stringField2 = null;
                String stringField3 = null;
                String stringField4 = null;
                String stringField5 = null;
                String stringField8 = null;
                String stringField12 = null;
                String stringField19 = null;
                Boolean flagField21 = null;
                ArrayList<String> listField23 = null;
                String stringField24 = null;
                String stringField27 = null;
                String stringField35 = null;
                long longField6 = 0;
                long longField7 = 0;
                long longField13 = 0;
                long longField14 = 0;
                long longField22 = 0;
                long longField29 = 0;
                long longField34 = 0;
                // Unlike the other flags, ids 9 and 16 default to true, so a block that omits them
                // builds an object with both set.
                boolean flagField9 = true;
                boolean flagField16 = true;
                boolean flagField10 = false;
                int intField15 = 0;
                boolean flagField18 = false;
                boolean flagField28 = false;
                int intField32 = 0;
                // An absent id 11 yields -2147483648, the value of Integer.MIN_VALUE widened to
                // long, rather than 0.
                long longField11 = -2147483648L;
                // Ids 25, 26, 31 and 36 start as an empty string, not null, so an absent field is
                // passed to the constructor as an empty string.
                String stringField25 = "";
                String stringField26 = "";
                String stringField31 = "";
                String stringField36 = "";
                // An absent id 30 yields 100 instead of 0.
                int intField30 = 100;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // Later cases use char literals: ' ' is id 32, '"' is 34, '#' is 35 and '$' is
                    // 36.
                    switch ((char) header) {
                        case 2:
                            stringField2 = CoroutineUtils.createString(header, parcel);
                            break;
                        case 3:
                            stringField3 = CoroutineUtils.createString(header, parcel);
                            break;
                        case 4:
                            stringField4 = CoroutineUtils.createString(header, parcel);
                            break;
                        case 5:
                            stringField5 = CoroutineUtils.createString(header, parcel);
                            break;
                        case 6:
                            longField6 = CoroutineUtils.readLong(header, parcel);
                            break;
                        case 7:
                            longField7 = CoroutineUtils.readLong(header, parcel);
                            break;
                        case 8:
                            stringField8 = CoroutineUtils.createString(header, parcel);
                            break;
                        case 9:
                            flagField9 = CoroutineUtils.readBoolean(header, parcel);
                            break;
                        case 10:
                            flagField10 = CoroutineUtils.readBoolean(header, parcel);
                            break;
                        case 11:
                            longField11 = CoroutineUtils.readLong(header, parcel);
                            break;
                        case '\f':
                            stringField12 = CoroutineUtils.createString(header, parcel);
                            break;
                        case '\r':
                            longField13 = CoroutineUtils.readLong(header, parcel);
                            break;
                        case 14:
                            longField14 = CoroutineUtils.readLong(header, parcel);
                            break;
                        case 15:
                            intField15 = CoroutineUtils.readInt(header, parcel);
                            break;
                        case 16:
                            flagField16 = CoroutineUtils.readBoolean(header, parcel);
                            break;
                        case 18:
                            flagField18 = CoroutineUtils.readBoolean(header, parcel);
                            break;
                        case 19:
                            stringField19 = CoroutineUtils.createString(header, parcel);
                            break;
                        case 21: {
                            // A nullable Boolean. A size of 0 gives null; otherwise four bytes are
                            // checked, and any nonzero int reads as true, so 2 counts as true just
                            // as 1 does.
                            int size = CoroutineUtils.readSize(header, parcel);
                            if (size != 0) {
                                CoroutineUtils.checkSize(parcel, size, 4);
                                flagField21 = parcel.readInt() != 0;
                                break;
                            } else {
                                flagField21 = null;
                                break;
                            }
                        }
                        case 22:
                            longField22 = CoroutineUtils.readLong(header, parcel);
                            break;
                        case 23: {
                            // A size of 0 means no list was written and leaves null.
                            int size = CoroutineUtils.readSize(header, parcel);
                            int dataPosition = parcel.dataPosition();
                            if (size != 0) {
                                listField23 = parcel.createStringArrayList();
                                // The position is set to the field start plus its declared size
                                // instead of where createStringArrayList stopped, which keeps the
                                // next header read aligned with the field boundary.
                                parcel.setDataPosition(dataPosition + size);
                                break;
                            } else {
                                listField23 = null;
                                break;
                            }
                        }
                        case 24:
                            stringField24 = CoroutineUtils.createString(header, parcel);
                            break;
                        case 25:
                            stringField25 = CoroutineUtils.createString(header, parcel);
                            break;
                        case 26:
                            stringField26 = CoroutineUtils.createString(header, parcel);
                            break;
                        case 27:
                            stringField27 = CoroutineUtils.createString(header, parcel);
                            break;
                        case 28:
                            flagField28 = CoroutineUtils.readBoolean(header, parcel);
                            break;
                        case 29:
                            longField29 = CoroutineUtils.readLong(header, parcel);
                            break;
                        case 30:
                            intField30 = CoroutineUtils.readInt(header, parcel);
                            break;
                        case 31:
                            stringField31 = CoroutineUtils.createString(header, parcel);
                            break;
                        case ' ':
                            intField32 = CoroutineUtils.readInt(header, parcel);
                            break;
                        case '\"':
                            longField34 = CoroutineUtils.readLong(header, parcel);
                            break;
                        case '#':
                            stringField35 = CoroutineUtils.createString(header, parcel);
                            break;
                        case '$':
                            stringField36 = CoroutineUtils.createString(header, parcel);
                            break;
                        default:
                            CoroutineUtils.skipUnknownField(header, parcel);
                            break;
                    }
                }
                CoroutineUtils.ensureAtEnd(end, parcel);
                // Each argument is the local named for its id, passed in ascending id order; the
                // constructor's parameter order must keep matching this list.
                return new zzn(stringField2, stringField3, stringField4, stringField5, longField6, longField7, stringField8, flagField9, flagField10, longField11, stringField12, longField13, longField14, intField15, flagField16, flagField18, stringField19, flagField21, longField22, listField23, stringField24, stringField25, stringField26, stringField27, flagField28, longField29, intField30, stringField31, intField32, longField34, stringField35, stringField36);
            }
            case 9: {
                int end = CoroutineUtils.validateObjectHeader(parcel);
                int intField1 = 0;
                int intField2 = 0;
                Intent intent = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    // Id 1 is handled in the outer else, ids 2 and 3 inside; the Intent at id 3 is
                    // read through Intent.CREATOR.
                    if (fieldId != 1) {
                        if (fieldId == 2) {
                            intField2 = CoroutineUtils.readInt(header, parcel);
                        } else if (fieldId != 3) {
                            CoroutineUtils.skipUnknownField(header, parcel);
                        } else {
                            intent = (Intent) CoroutineUtils.createParcelable(parcel, header, Intent.CREATOR);
                        }
                    } else {
                        intField1 = CoroutineUtils.readInt(header, parcel);
                    }
                }
                CoroutineUtils.ensureAtEnd(end, parcel);
                return new zaa(intField1, intField2, intent);
            }
            case 10: {
                int end = CoroutineUtils.validateObjectHeader(parcel);
                ArrayList<String> listField1 = null;
                String stringField2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    // The string list at id 1 uses the same read-then-reposition step as id 23 in
                    // case 8. The constructor takes the string from id 2 first and the list
                    // second.
                    if (fieldId == 1) {
                        int size = CoroutineUtils.readSize(header, parcel);
                        int dataPosition = parcel.dataPosition();
                        if (size != 0) {
                            listField1 = parcel.createStringArrayList();
                            parcel.setDataPosition(dataPosition + size);
                        } else {
                            listField1 = null;
                        }
                    } else if (fieldId != 2) {
                        CoroutineUtils.skipUnknownField(header, parcel);
                    } else {
                        stringField2 = CoroutineUtils.createString(header, parcel);
                    }
                }
                CoroutineUtils.ensureAtEnd(end, parcel);
                return new zag(stringField2, listField1);
            }
            case 11: {
                int end = CoroutineUtils.validateObjectHeader(parcel);
                int intField1 = 0;
                zat parcelableField2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    // Keeps the int at id 1 and the zat at id 2, read through its CREATOR. If id 2
                    // is absent, the object gets null.
                    if (fieldId == 1) {
                        intField1 = CoroutineUtils.readInt(header, parcel);
                    } else if (fieldId != 2) {
                        CoroutineUtils.skipUnknownField(header, parcel);
                    } else {
                        parcelableField2 = (zat) CoroutineUtils.createParcelable(parcel, header, zat.CREATOR);
                    }
                }
                CoroutineUtils.ensureAtEnd(end, parcel);
                return new zai(intField1, parcelableField2);
            }
            case 12: {
                int end = CoroutineUtils.validateObjectHeader(parcel);
                int intField1 = 0;
                ConnectionResult connectionResult = null;
                zav parcelableField3 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    // Reads an int, a ConnectionResult and a zav at ids 1 to 3. If the
                    // ConnectionResult or the zav is missing, that argument is null.
                    if (fieldId == 1) {
                        intField1 = CoroutineUtils.readInt(header, parcel);
                    } else if (fieldId == 2) {
                        connectionResult = (ConnectionResult) CoroutineUtils.createParcelable(parcel, header, ConnectionResult.CREATOR);
                    } else if (fieldId != 3) {
                        CoroutineUtils.skipUnknownField(header, parcel);
                    } else {
                        parcelableField3 = (zav) CoroutineUtils.createParcelable(parcel, header, zav.CREATOR);
                    }
                }
                CoroutineUtils.ensureAtEnd(end, parcel);
                return new zak(intField1, connectionResult, parcelableField3);
            }
            case 13:
                // MaterialDayNightToken and MaterialToken, like ResultReceiver, read through their
                // own Parcel constructors with no tagged block.
                return new MaterialDayNightToken(parcel);
            default:
                return new MaterialToken(parcel);
        }
    }
}
