package ru.pellatec;

/**
 * A published application version and the time it was published, in milliseconds.
 */
public class ApplicationVersionInformation {

	private final String name;
	private final long time;

	/**
	 * Name and time are stored as given; neither is checked.
	 */
	public ApplicationVersionInformation(String name, long time) {
		this.name = name;
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public long getTime() {
		return time;
	}
}
