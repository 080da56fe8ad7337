/*
 * Immutable organization record that can be passed between Android components as a Parcelable.
 * writeToParcel writes the eight fields in a fixed order and CREATOR reads them back in that same
 * order, so the two must change together.
 */
package ru.pellatec.impl.database;

import android.os.Parcel;
import android.os.Parcelable;

public class Organization implements Parcelable {

    public static final String BUNDLE = "ru.pellatec.impl.database.COMMON_ORGANIZATION";

    public static final Parcelable.Creator<Organization> CREATOR = new Parcelable.Creator<Organization>() {
        public Organization createFromParcel(Parcel in) {
            // The read order must match writeToParcel exactly: a long, three strings, a long, a
            // boxed value, a byte and an int. readValue restores a null abstractOrganizationId as
            // null.
            return new Organization(in.readLong(), in.readString(), in.readString(), in.readString(), in.readLong(),
                                    (Long) in.readValue(null) ,in.readByte() != 0, in.readInt());
        }

        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };

    private final long id;
    private final String name;
    private final String comment;
    private final String address;
    private final long buildingId;
    private final Long abstractOrganizationId;
    private final boolean hasBanner;
    private final int color;

    public Organization(long id, String name, String comment, String address, long buildingId, Long
            abstractOrganizationId, boolean hasBanner, int color) {
        this.id = id;
        this.name = name;
        // A null comment is stored as an empty string, so getComment never returns null and
        // getNameWithComment can call length without a check.
        if (comment != null) {
            this.comment = comment;
        } else {
            this.comment = "";
        }
        this.address = address;
        this.buildingId = buildingId;
        this.abstractOrganizationId = abstractOrganizationId;
        this.hasBanner = hasBanner;
        this.color = color;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getComment() {
        return comment;
    }

    public String getNameWithComment() {
        // For example, name "Cafe" with comment "Bar" gives "Cafe, Bar", while an empty comment
        // gives just "Cafe".
        if (comment.length() > 0) {
            return name + ", " + comment;
        } else {
            return name;
        }
    }

    public long getBuildingId() {
        return buildingId;
    }

    public Long getAbstractOrganizationId() {
        return abstractOrganizationId;
    }

    public int getColor() {
        return color;
    }

    public boolean hasBanner() {
        return hasBanner;
    }

    public boolean isAdvertiser() {
        // An organization counts as an advertiser when it has a banner or any non-negative color.
        // With no banner and color -1, it is not.
        return hasBanner || color >= 0;
    }

    /**
     * Сохранение данных организации.
     *
     * @param parcel посылка для сохранения.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeString(comment);
        parcel.writeString(address);
        parcel.writeLong(buildingId);
        // writeValue keeps the nullable Long, including null, which writeLong could not do.
        parcel.writeValue(abstractOrganizationId);
        // The boolean travels as a byte, 1 for true and 0 for false. The reader treats any
        // non-zero byte as true.
        parcel.writeByte((byte) (hasBanner? 1 : 0));
        parcel.writeInt(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
