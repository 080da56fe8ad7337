/*
 * Chooses matching handler and detector classes by Android API level: above 7, the
 * ScaleGestureDetector-based pair; otherwise, the pair with hand-made pinch detection.
 */
package ru.pellatec.view.impl.gestures.impl;

import android.content.Context;
import android.os.Build;

import ru.pellatec.view.MapData;
import ru.pellatec.view.impl.gestures.GesturesHandler;
import ru.pellatec.view.impl.gestures.MapViewGestureDetector;
import ru.pellatec.view.viewport.ViewPort;

public final class GesturesProcessorsFactory
{
	private GesturesProcessorsFactory() { }
	
	
    public static GesturesHandler createGesturesHandler(ViewPort viewPort, MapData mapData)
	{
    	if (androidVersionIsNewerThanEclair())
    	{
    		return new FroyoGesturesHandler(viewPort, mapData);
    	}
    	else
    	{
    		return new EclairGesturesHandler(viewPort, mapData);
    	}
	}

	/**
	 * The handler must come from createGesturesHandler on the same device, because the API 8+
	 * branch casts it to FroyoGesturesHandler.
	 */
	public static MapViewGestureDetector createMapViewGestureDetector(Context context, GesturesHandler gesturesHandler)
	{
		if (androidVersionIsNewerThanEclair())
		{
			return new FroyoMapViewGestureDetector(context, (FroyoGesturesHandler)gesturesHandler);
		}
		else
		{
			return new EclairMapViewGestureDetector(gesturesHandler);
		}
	}

	private static boolean androidVersionIsNewerThanEclair()
	{
		// SDK_INT above 7 means API level 8 or later, where ScaleGestureDetector is available.
		return Build.VERSION.SDK_INT > 7;
	}

}
