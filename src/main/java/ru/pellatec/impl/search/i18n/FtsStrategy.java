package ru.pellatec.impl.search.i18n;

/**
 * One way to look an element up: the FTS table to match and the argument that the SQL function
 * transliterate gets with the query ("" keeps the query as typed).
 */
public final class FtsStrategy {

	private final String ftsTableName;
	private final String translitiratorArgument;

	/**
	 * Package-private: only this package creates strategies, from the configuration.
	 */
	FtsStrategy(String ftsTableName, String translitiratorArgument) {
		this.ftsTableName = ftsTableName;
		this.translitiratorArgument = translitiratorArgument;
	}

	public String getFtsTableName() {
		return ftsTableName;
	}

	public String getTranslitiratorArgument() {
		return translitiratorArgument;
	}
}
