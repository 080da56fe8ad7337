package ru.pellatec.impl.search.i18n;

import java.util.ArrayList;
import java.util.List;

/**
 * The strategies of one searched element, in the order they are tried.
 */
public final class FtsElement {

	private final List<FtsStrategy> strategies;

	FtsElement(List<FtsStrategy> strategies) {
		// Copied, so later changes to the caller's list do not reach the element.
		this.strategies = new ArrayList<FtsStrategy>(strategies);
	}

	public int getStrategiesCount() {
		return strategies.size();
	}

	public FtsStrategy getStrategy(int index) {
		return strategies.get(index);
	}

	public enum Type {
		/**
		 * The constant names are the JSON keys read by FtsManager, so renaming one breaks the
		 * configuration.
		 */
		ORGANIZATION, TAG, STREET, ADDRESS
	}
}
