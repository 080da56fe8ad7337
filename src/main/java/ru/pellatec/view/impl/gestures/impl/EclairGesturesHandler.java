/*
 * Plain GesturesHandler used on API level 7 and below, where EclairMapViewGestureDetector produces
 * pinch events itself.
 */
package ru.pellatec.view.impl.gestures.impl;

import ru.pellatec.view.MapData;
import ru.pellatec.view.impl.gestures.GesturesHandler;
import ru.pellatec.view.viewport.ViewPort;

class EclairGesturesHandler extends GesturesHandler
{
	public EclairGesturesHandler(ViewPort viewPort, MapData mapData)
	{
		super(viewPort, mapData);
	}
}
