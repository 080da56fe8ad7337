/*
 * Keeps at most one idle decorator per concrete class, seeded with eleven instances when the class
 * loads. borrowDecorator hands out the pooled instance by removing it, or builds a new one when
 * that slot is empty; returnDecorator puts an instance back under its runtime class. Both are
 * synchronized on the class, so threads can borrow and return concurrently.
 */
package ru.pellatec.impl.style;

import android.util.Log;

import java.util.HashMap;

import ru.pellatec.impl.style.impl.BridgeDecorator;
import ru.pellatec.impl.style.impl.DefaultDecorator;
import ru.pellatec.impl.style.impl.DirectionDecorator;
import ru.pellatec.impl.style.impl.ForcedLayerDecorator;
import ru.pellatec.impl.style.impl.FoundRoutesDecorator;
import ru.pellatec.impl.style.impl.GlyphDecorator;
import ru.pellatec.impl.style.impl.LabelDecorator;
import ru.pellatec.impl.style.impl.PinnedLayerDecorator;
import ru.pellatec.impl.style.impl.RailwayDecorator;
import ru.pellatec.impl.style.impl.StoppingsDecorator;
import ru.pellatec.impl.style.impl.UnknownDecorator;

/**
 * Пул декораторов слоев.
 */
public final class LayerDecoratorsPool {
	private LayerDecoratorsPool() {}

	private static final String INSTATIATION_ERROR_MESSAGE = "Could not instatiate an instance of the given class!";
	
	private static final java.util.Map<Class<? extends LayerDecorator>, LayerDecorator> LAYER_DECORATORS = new HashMap<Class<? extends LayerDecorator>, LayerDecorator>();
	static {
		LAYER_DECORATORS.put(UnknownDecorator.class, new UnknownDecorator());
		LAYER_DECORATORS.put(DefaultDecorator.class, new DefaultDecorator());
		LAYER_DECORATORS.put(DirectionDecorator.class, new DirectionDecorator());
		LAYER_DECORATORS.put(PinnedLayerDecorator.class, new PinnedLayerDecorator());
		LAYER_DECORATORS.put(LabelDecorator.class, new LabelDecorator());
		LAYER_DECORATORS.put(GlyphDecorator.class, new GlyphDecorator());
		LAYER_DECORATORS.put(ForcedLayerDecorator.class, new ForcedLayerDecorator());
		LAYER_DECORATORS.put(RailwayDecorator.class, new RailwayDecorator());
		LAYER_DECORATORS.put(BridgeDecorator.class, new BridgeDecorator());
		LAYER_DECORATORS.put(StoppingsDecorator.class, new StoppingsDecorator());
		LAYER_DECORATORS.put(FoundRoutesDecorator.class, new FoundRoutesDecorator());
	}
	
	/**
	 * Взять декоратор из пула. Если его там нет, то создать новый.
	 */
	public synchronized static LayerDecorator borrowDecorator(Class<? extends LayerDecorator> layerDecoratorClass) {
		// Removing rather than reading the entry means two borrowers never get the same instance;
		// borrowing LabelDecorator twice without a return yields the preloaded one, then a freshly
		// constructed one.
		if (LAYER_DECORATORS.containsKey(layerDecoratorClass))
			return LAYER_DECORATORS.remove(layerDecoratorClass);

		try {
			// Classes not seeded above, such as RoutesDecorator chosen by StyleHandler, are
			// created here through their no-argument constructor.
			return layerDecoratorClass.newInstance();
		} catch (IllegalAccessException e) {
			Log.e("4geo", INSTATIATION_ERROR_MESSAGE, e);
		} catch (InstantiationException e) {
			Log.e("4geo", INSTATIATION_ERROR_MESSAGE, e);
		}
		// Reached only after a reflection failure was logged; this fallback is a new instance, not
		// the pooled UnknownDecorator.
		return new UnknownDecorator();
	}
	
	/**
	 * Вернуть декоратор в пул.
	 */
	public synchronized static void returnDecorator(LayerDecorator layerDecorator) {
		// Keyed by the runtime class, so returning a second instance of the same class replaces
		// the one already held.
		LAYER_DECORATORS.put(layerDecorator.getClass(), layerDecorator);
	}
}
