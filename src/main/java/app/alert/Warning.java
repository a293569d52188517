/*
 * Holds an immutable warning made of an id, a message and a three-level severity, and lets Android
 * pass it through a Parcel. writeToParcel writes the id, the message and the severity's enum name
 * as three strings. WarningCreator reads them back in that same order and rebuilds the severity
 * with valueOf. Equality and hashing both use all three fields, so two warnings match only when
 * every field matches.
 */
package app.alert;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class Warning implements Parcelable {
    public static final Creator<Warning> CREATOR = new WarningCreator();
    private final String warningId;
    private final String warningMessage;
    private final Severity warningSeverity;

    public Warning(String id, String message, Severity severity) {
        // These checks throw on a null argument, so after construction every field is non-null and
        // hashCode can call hashCode on each field without a null test.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(severity, "severity");
        this.warningId = id;
        this.warningMessage = message;
        this.warningSeverity = severity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else {
            if (!(object instanceof Warning)) {
                return false;
            } else {
                Warning other = (Warning) object;
                if (!Intrinsics.areEqual(this.warningId, other.warningId)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.warningMessage, other.warningMessage)) {
                    return false;
                } else {
                    return this.warningSeverity == other.warningSeverity;
                }
            }
        }
    }

    public final String getId() {
        return this.warningId;
    }

    @Override
    public int hashCode() {
        // Mixes the fields with multiplier 31, giving id*961 + message*31 + severity in int
        // arithmetic that wraps on overflow; it uses the same fields as equals, so equal warnings
        // hash alike.
        return (this.warningId.hashCode() * 31 + this.warningMessage.hashCode()) * 31 + this.warningSeverity.hashCode();
    }

    @Override
    public String toString() {
        return "Warning(id=" + this.warningId + ", message=" + this.warningMessage + ", severity=" + this.warningSeverity + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "out");
        parcel.writeString(this.warningId);
        parcel.writeString(this.warningMessage);
        // The constant's name is written rather than its ordinal, so reading back depends on the
        // names and not on their order; a name that no longer exists makes valueOf throw when the
        // warning is read.
        parcel.writeString(this.warningSeverity.name());
    }

    public static enum Severity {
        LOW,
        MEDIUM,
        HIGH
    }

    public static final class WarningCreator implements Creator<Warning> {

        @Override
        public final Warning createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Java evaluates constructor arguments left to right, so the three reads match the
            // write order: id, message, then severity name.
            return new Warning(parcel.readString(), parcel.readString(), Severity.valueOf(parcel.readString()));
        }

        @Override
        public final Warning[] newArray(int size) {
            return new Warning[size];
        }
    }
}
