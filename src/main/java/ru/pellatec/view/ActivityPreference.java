/*
 * Contract for loading a stored preference and storing a new value of type T.
 */
package ru.pellatec.view;

public interface ActivityPreference<T> {
	void loadPreference();
	void updatePreference(T b);
}
