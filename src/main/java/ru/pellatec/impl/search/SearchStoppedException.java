package ru.pellatec.impl.search;

/**
 * Thrown by SearchQueriesCompleter.search when stopSearch() was called while it ran.
 */
public class SearchStoppedException extends Exception {

	/**
	 * Checked, so every caller of search has to handle a stopped search.
	 */
	private static final long serialVersionUID = 1L;

	public SearchStoppedException(String message) {
		super(message);
	}
}
