/*
 * Describes one town by its id, directory, name, version, title and description, all fixed after
 * construction. It is built in one of three ways: directly from values, from the head of a binary
 * town data file, or from a Parcel when Android passes it between components. writeToParcel and
 * the private Parcel constructor must write and read the six fields in the same order. Two
 * descriptors are equal when they share both id and version, and the hash uses the id alone.
 */
package ru.pellatec.impl;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import ru.pellatec.stream.BinaryDataStream;

public class TownDescriptor implements Parcelable {

    /**
     * Bundle key for passing town descriptor
     */
    public static final String BUNDLE_TOWN_DESCRIPTOR = "ru.pellatec.impl.TownDescriptor.BUNDLE_TOWN_DESCRIPTOR";

    /**
     * Don't use it!
     */
    public static TownDescriptor mockTown(long id, String name, File townDirectory) {
        // Builds a descriptor with empty version, title and description, so it equals only
        // descriptors that share its id and also have an empty version.
        return new TownDescriptor(id, townDirectory, name, "", "", "");
    }

    private final long townId;
    private final File townDirectory;
    private final String townName;
    private final String version;
    private final String title;
    private final String description;

    /**
     * Stores each argument as given, with no checks for null.
     */
    public TownDescriptor(long townId, File townDirectory, String townName, String version, String title, String description) {
        this.townId = townId;
        this.townDirectory = townDirectory;
        this.townName = townName;
        this.version = version;
        this.title = title;
        this.description = description;
    }

    /**
     * Create a town descriptor from a town data file
     */
    public TownDescriptor(File dataFile) throws NotATownException {
        // Declared before the try so the finally block can close it whether or not the reads
        // succeed.
        BinaryDataStream dataStream = null;
        try {
            dataStream = new BinaryDataStream(new FileInputStream(dataFile));
            // The order of these reads sets the file layout: title, town name, version and
            // description as UTF strings, then the id as a raw long.
            title = dataStream.readUTF();
            townName = dataStream.readUTF();
            version = dataStream.readUTF();
            description = dataStream.readUTF();
            townId = dataStream.rawReadLong();
            // The town directory is always the folder that holds the data file, not a path stored
            // inside it.
            this.townDirectory = dataFile.getParentFile();
        } catch (FileNotFoundException e) {
            // Any open failure or read failure is turned into NotATownException, and the original
            // cause is not kept.
            throw new NotATownException();
        } catch (IOException e) {
            throw new NotATownException();
        } finally {
            // Stays null if opening the file threw, so there is nothing to close in that case; a
            // failure while closing is ignored so it cannot replace the result or the exception.
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (IOException ignored) {}
            }
        }
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public File getTownDirectory() {
        return townDirectory;
    }

    public long getTownId() {
        return townId;
    }

    public String getTownName() {
        return townName;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Casting keeps only the low 32 bits of the id, so ids 1 and 4294967297 give the same
        // hash. That is allowed, because equal descriptors always share an id.
        return (int) townId;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TownDescriptor) {
            final TownDescriptor descriptor = (TownDescriptor) o;
            // The same town with two different versions counts as two unequal descriptors.
            return descriptor.townId == townId
                    && descriptor.version.equals(version);
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(townId);
        // The directory goes into the parcel as an absolute path string, so a relative directory
        // is read back as an absolute File.
        parcel.writeString(townDirectory.getAbsolutePath());
        parcel.writeString(townName);
        parcel.writeString(version);
        parcel.writeString(title);
        parcel.writeString(description);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    private TownDescriptor(Parcel parcel) {
        townId = parcel.readLong();
        townDirectory = new File(parcel.readString());
        townName = parcel.readString();
        version = parcel.readString();
        title = parcel.readString();
        description = parcel.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild descriptors, and arrays of them, from
     * a Parcel.
     */
    public static final Parcelable.Creator<TownDescriptor> CREATOR = new Parcelable.Creator<TownDescriptor>() {
        @Override
        public TownDescriptor createFromParcel(Parcel parcel) {
            return new TownDescriptor(parcel);
        }

        @Override
        public TownDescriptor[] newArray(int i) {
            return new TownDescriptor[i];
        }
    };
}
