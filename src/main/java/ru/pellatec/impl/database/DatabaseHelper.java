/*
 * Static facade over one NativeDatabase, created when the class loads; each method forwards its
 * arguments unchanged. The overloads differ in how rows are mapped. A CoerceSupport query converts
 * rows itself, while the SqlQuery overloads take one, two or three column classes and give plain
 * values, Pairs or Triples. The execute methods return lists, and executeOne returns a single
 * result.
 */
package ru.pellatec.impl.database;

import java.util.List;

import ru.pellatec.impl.queries.SqlQuery;

public final class DatabaseHelper {

    /**
     * Every caller shares this one instance, and instance() hands it out for work the static
     * methods do not cover.
     */
    private static final NativeDatabase INSTANCE = new NativeDatabase();

    public static NativeDatabase instance() {
        return INSTANCE;
    }

	public static <T> List<T> execute(CoerceSupport<T> query) {
		return INSTANCE.execute(query);
	}

	public static <T> List<T> execute(SqlQuery query, Class<T> clz) {
		return INSTANCE.execute(query, clz);
	}

	/**
	 * The column classes are passed in column order, so the first class maps the Pair's first
	 * element.
	 */
	public static <F, S> List<Pair<F, S>> execute(SqlQuery query,
			Class<F> firstClss, Class<S> secondClass) {
		return INSTANCE.execute(query, firstClss, secondClass);
	}

	public static <F, S, T> List<Triple<F, S, T>> execute(SqlQuery query,
			Class<F> firstClss, Class<S> secondClass, Class<T> thirdClass) {
		return INSTANCE.execute(query, firstClss, secondClass, thirdClass);
	}

	/**
	 * Single-row form of the CoerceSupport execute above.
	 */
	public static <T> T executeOne(CoerceSupport<T> query) {
		return INSTANCE.executeOne(query);
	}

	public static <F> F executeOne(SqlQuery query, Class<F> firstClss) {
		return INSTANCE.executeOne(query, firstClss);
	}

	public static <F, S> Pair<F, S> executeOne(SqlQuery query,
			Class<F> firstClss, Class<S> secondClass) {
		return INSTANCE.executeOne(query, firstClss, secondClass);
	}

	public static <F, S, T> Triple<F, S, T> executeOne(SqlQuery query,
			Class<F> firstClss, Class<S> secondClass, Class<T> thirdClass) {
		return INSTANCE.executeOne(query, firstClss, secondClass, thirdClass);
	}

    public static boolean hasResult(SqlQuery query) {
        return INSTANCE.hasResult(query);
    }

	/**
	 * Forwards to isTableExisting on the instance, with the name spelled as it appears here.
	 */
	public static boolean isTableExsisting(String tableName) {
		return INSTANCE.isTableExisting(tableName);
	}

}
