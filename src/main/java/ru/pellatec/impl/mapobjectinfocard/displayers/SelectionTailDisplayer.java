/*
 * Shows the tail part of a selection info card in one call.
 */
package ru.pellatec.impl.mapobjectinfocard.displayers;

public interface SelectionTailDisplayer {
	void display();
}
