/*
 * Checked exception that carries no message or data, so callers must catch or declare it.
 */
package ru.pellatec.impl;

public class NotATownException extends Exception {

	private static final long serialVersionUID = 1L;

}
