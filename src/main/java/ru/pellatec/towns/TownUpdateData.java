/*
 * Value holder for one town offered for download or update: its descriptor, the offered version,
 * the download and unpacked sizes, and an optional region center. The download size is the only
 * field a setter can change after construction.
 */
package ru.pellatec.towns;

import ru.pellatec.impl.TownDescriptor;

public final class TownUpdateData {

    /**
     * This is a sentinel compared by identity. An array with the same values that is not this very
     * instance counts as a defined center.
     */
    public static final double[] REGION_CENTER_NOT_SET = { 0.0, 0.0 };

	private final TownDescriptor townDescriptor;
	private final String updateVersion;
	private int downloadSize;
    private final int unpackedSize;
    private final double[] regionCenter;

	public TownUpdateData(TownDescriptor townDescriptor,
                          String updateVersion,
                          int downloadSize,
                          int townSize,
                          double[] regionCenter) {
		this.townDescriptor = townDescriptor;
		this.updateVersion = updateVersion;
		this.downloadSize  = downloadSize;
        this.unpackedSize = townSize;
        this.regionCenter = regionCenter;
	}

    public TownDescriptor getTownDescriptor() {
		return townDescriptor;
	}

	public String getUpdateVersion() {
		return updateVersion;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

    public int getUnpackedSize() {
        return unpackedSize;
    }

    public double[] getRegionCenter() { return regionCenter; }

    public boolean isRegionCenterDefined() {
        // Reference comparison, so only the shared sentinel instance means not set.
        return REGION_CENTER_NOT_SET != regionCenter;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }
}
