package ru.pellatec.impl.search;

import java.io.Serializable;

/**
 * Rebuilds a search result from current data; SearchResult keeps one to restore itself.
 */
public interface SearchResultCreator extends Serializable {
	/**
	 * Implementations are serialized with the result, so their fields must be serializable.
	 */
	SearchResult create();
}
