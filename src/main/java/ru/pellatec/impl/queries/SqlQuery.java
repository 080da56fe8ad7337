/*
 * Pairs SQL text with the string values bound to its placeholders.
 */
package ru.pellatec.impl.queries;

public interface SqlQuery {

    String[] arguments();

    String sql();
}
