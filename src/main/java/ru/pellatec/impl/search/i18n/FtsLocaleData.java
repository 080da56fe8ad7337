package ru.pellatec.impl.search.i18n;

import java.util.EnumMap;
import java.util.Map;

/**
 * The elements of one locale of the FTS configuration.
 */
public final class FtsLocaleData {

	/**
	 * Holds only the types that were put; getElement returns null for any other.
	 */
	private final Map<FtsElement.Type, FtsElement> elements =
			new EnumMap<FtsElement.Type, FtsElement>(FtsElement.Type.class);

	void putElement(FtsElement.Type type, FtsElement element) {
		elements.put(type, element);
	}

	public FtsElement getElement(FtsElement.Type type) {
		return elements.get(type);
	}
}
