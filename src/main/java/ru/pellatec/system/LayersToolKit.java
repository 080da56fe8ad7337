/*
 * Provides a comparator that orders styled layers by Z-order, so a layer with Z-order 5 comes
 * before one with 2.
 */
package ru.pellatec.system;

import java.util.Comparator;

import ru.pellatec.impl.style.StyledLayer;

public final class LayersToolKit {
	public final static Comparator<StyledLayer> Z_ORDER_COMPARATOR = new Comparator<StyledLayer>() {
		@Override
		public int compare(StyledLayer object1, StyledLayer object2) {
			int z1 = object1.getZOrder();
			int z2 = object2.getZOrder();
			// сортировка по убыванию Z-order
			return Integer.valueOf(z2).compareTo(z1);
		}
	};

	private LayersToolKit(){}
}
