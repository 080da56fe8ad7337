/*
 * Callbacks the card fires after rendering content and on size updates.
 */
package ru.pellatec.impl.mapobjectinfocard;

/**
 * Слушатель отображения карточки.
 */
public interface MapObjectInfoCardListener {

	void onInfoCardDisplayed();
	
	void onInfoCardSizeUpdate();
	
}
