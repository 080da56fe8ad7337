/*
 * Builds a tag autocomplete query that takes tags from the localized tag table whose index name
 * matches the prefix. Results are ordered by name, capped at the limit, and each is returned as a
 * FoundItem of id and name.
 */
package ru.pellatec.impl.queries.factory;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.impl.database.DefaultCoercer;
import ru.pellatec.impl.queries.i18n.I18nEntity;
import ru.pellatec.impl.queries.i18n.I18nHelper;
import ru.pellatec.impl.search.FoundItem;
import ru.pellatec.jni.CommonCursor;

public class CompleteTagQuery implements CoerceSupport<FoundItem> {
	private final String[] arguments;
	private final String ftiTableName;
	private static final int V_ID = 0;
	private static final int V_NAME = 1;

	CompleteTagQuery(String prefix, int resultLimit) {
		this(prefix, resultLimit, "tag_fti", "");
	}

	CompleteTagQuery(String prefix, int resultLimit, String ftiTableName, String separatorTitle) {
		this.arguments = new String[] { prefix, String.valueOf(resultLimit), separatorTitle };
		this.ftiTableName = ftiTableName;
	}

	@Override
	public String sql() {
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT ");
		builder.append("    tag.id, tag.name ");
		builder.append("FROM ");
		// The helper supplies the FROM source aliased as tag. INNER JOIN is appended right after
		// its fragment, so the fragment must end in whitespace.
		builder.append(I18nHelper.getTable(I18nEntity.TAG, "tag"));
		builder.append("INNER JOIN ");
		builder.append(ftiTableName);
		builder.append(" i ON i.docid = tag.id ");
		builder.append("WHERE ");
		builder.append("    i.name MATCH transliterate(?1, ?3) ");
		// This fragment lands between the MATCH condition and ORDER BY, so whatever it adds has to
		// continue the WHERE clause.
		builder.append(I18nHelper.getWhereClause(I18nEntity.TAG, "tag", true));
		builder.append("ORDER BY ");
		builder.append("    tag.name LIMIT ?2");
		return builder.toString();
	}

	@Override
	public String[] arguments() {
		return arguments;
	}

	@Override
	public FoundItem coerce(CommonCursor cursor) {
		long id = cursor.getLong(V_ID);
		String name = DefaultCoercer.getString(cursor, V_NAME);
		return new FoundItem(id, name);
	}

}
