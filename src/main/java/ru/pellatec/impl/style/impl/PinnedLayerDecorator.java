/*
 * Text decorator for user-pinned markers that uses HUGE_TEXT_SIZE at every view height.
 */
package ru.pellatec.impl.style.impl;

/**
 * Реализация отображения маркеров, отмеченных пользователем.
 */
public class PinnedLayerDecorator extends AbstractTextLayerDecorator {


	@Override
	protected float getCorrectTextSizeBy(float viewHeight) {
		return HUGE_TEXT_SIZE;
	}

}
