package ru.pellatec.impl.search;

import java.io.Serializable;

import ru.pellatec.system.Location;

/**
 * One search hit: an id and a name, with optional descriptions, location and a "special" mark for
 * organizations that have a banner or a colour.
 */
public final class FoundItem implements Serializable {

	/**
	 * Fixed, so serialized items stay readable while the class stays compatible.
	 */
	private static final long serialVersionUID = 6482139504118377426L;

	private final long id;
	private final String name;
	private final long time;
	private final String primaryDescription;
	private final String secondaryDescription;
	private final Location location;
	private final boolean special;

	public FoundItem(long id, String name) {
		// Time 0, with no descriptions, no location and no special mark.
		this(id, name, 0L, null);
	}

	public FoundItem(long id, String name, long time, String primaryDescription) {
		this(id, name, time, primaryDescription, null, null, false);
	}

	public FoundItem(long id, String name, long time, String primaryDescription,
			String secondaryDescription, Location location, boolean special) {
		this.id = id;
		this.name = name;
		this.time = time;
		this.primaryDescription = primaryDescription;
		this.secondaryDescription = secondaryDescription;
		this.location = location;
		this.special = special;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrimaryDescription() {
		return primaryDescription;
	}

	public String getSecondaryDescription() {
		return secondaryDescription;
	}

	/**
	 * Null when the item has no known position.
	 */
	public Location getLocation() {
		return location;
	}

	public boolean isSpecial() {
		return special;
	}

	/**
	 * Items are equal when their ids and names are, so FoundCategory.contains finds a hit again
	 * after the result has been serialized.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FoundItem))
			return false;
		FoundItem other = (FoundItem) o;
		// Time, descriptions, location and the special mark do not count. A null name equals only
		// a null name.
		return id == other.id && (name != null ? name.equals(other.name) : other.name == null);
	}

	@Override
	public int hashCode() {
		// Uses only the fields that equals compares; the id part equals Long.hashCode. For
		// example, id 5 with a null name gives 155.
		return 31 * (int) (id ^ (id >>> 32)) + (name != null ? name.hashCode() : 0);
	}
}
