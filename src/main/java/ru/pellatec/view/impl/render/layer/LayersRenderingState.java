package ru.pellatec.view.impl.render.layer;

import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.system.Configuration;
import ru.pellatec.view.impl.render.RenderControl;
import ru.pellatec.view.impl.render.RenderTimer;
import ru.pellatec.view.impl.render.RenderValidator;

/**
 * Layers render state holder. If rendering was interrupted 
 * should know from what for continue. Provide layer iterating.
 * Also hold table tracking rendered layers for layers checked if
 * they are base layers, and should they be rendered again. 
 */
public class LayersRenderingState {
	private boolean forcedToFinish = false;
	
	private boolean geometryQueried;
	private boolean fillPainted;
	private boolean strokePainted;
	
	private int currentLayerIndex;
	
	private final RenderTimer renderTimer = new RenderTimer();
	private final RenderValidator validator = new RenderValidator();
	
	/**
	 * Reset state before performing a fresh rendering.
	 */
	public void reset() {
		currentLayerIndex = -1;
		validator.reset();
		RenderControl.setFullRendered(false);
	}

	/**
	 * Go to next layer
	 * @return <tt>true</tt> - next layer available, <tt>false</tt> - all layers are rendered.
	 */
	public boolean next() {
		// A layer counts as rendered for the validator once geometry was queried and at least one
		// of fill or stroke was painted.
		boolean layerRendered = (currentLayerIndex != -1 && geometryQueried && (fillPainted || strokePainted));
		if (layerRendered) {
			validator.layerRendered(currentLayerIndex);
		}
		
		// On termination only base layers are rendered
		if (!forcedToFinish && RenderControl.isRenderTerminated()) {
			return toNextBaseLayer();
		}
		
		if (isTimeOut()) {
			return false;
		}
		
		// The index only advances on the first call or when all three steps finished; otherwise
		// the same layer is returned again to resume it.
		boolean isFirstNextCall = currentLayerIndex == -1;	
		
		boolean allLayerRendered = geometryQueried && fillPainted && strokePainted;
		
		if (isFirstNextCall || allLayerRendered) {
			toLayer(currentLayerIndex + 1);
		}
		
		// An index equal to the layer count means every layer has been passed.
		return currentLayerIndex < Configuration.getMap().getAllLayerStyles().size() ? true : false;
	}

	private boolean toNextBaseLayer() {
		// Reaching the last base layer resets the index to -1, so the next reset-free pass starts
		// from the beginning.
		boolean last = validator.isLast(currentLayerIndex);
		if (last) {
			currentLayerIndex = -1;
			return false;
		}
		
		// Skips forward to the next index the validator reports as a base layer.
		do {
			currentLayerIndex++;
		} while(!validator.isBaseLayer(currentLayerIndex));
		
		toLayer(currentLayerIndex);
		
		return currentLayerIndex < Configuration.getMap().getAllLayerStyles().size() ? true : false;
	}

	private void toLayer(int layerIndex) {
		this.currentLayerIndex = layerIndex;
		
		// Past the end there is no layer to read opacities from, so flags are left as they are.
		if (this.currentLayerIndex >= Configuration.getMap().getAllLayerStyles().size()) {
			return;
		}
		
		geometryQueried = false;
		// check if Fill or Stroke are nearly transparent,
		// if they are, skip painting them.
		fillPainted = getLayer().getFillOpacity() < 0.3d;
		strokePainted = getLayer().getStrokeOpacity() < 0.3d;
	}
	
	public StyledLayer getLayer() {
		return Configuration.getMap().getAllLayerStyles().get(currentLayerIndex);
	}

	public boolean needToQueryGeometry() {
		return !geometryQueried && !isTimeOut();
	}
	
	public boolean needFillPaint() {
		return !fillPainted && !isTimeOut();
	}
	
	public boolean needStrokePaint() {
		return !strokePainted && !isTimeOut();
	}
	
	public void geometryQueried() {
		geometryQueried = true;
	}
	
	public void fillPainted() {
		fillPainted = true;
	}
	
	public void strokePainted() {
		strokePainted = true;
	}
	
	public void prepareTimer() {
		renderTimer.reset();
	}
	
	/**
	 * Do not break render if it is base layer
	 */
	private boolean isTimeOut() {
		boolean timeOut = renderTimer.isTimeOut() || RenderControl.isRenderTerminated();
		
		// Base layers and forced finishing are never interrupted by the timer or by termination.
		return !forcedToFinish && timeOut && !validator.isBaseLayer(currentLayerIndex);
	}
	
	public boolean allLayersRendered() {
		// Rendering counts as complete when the loop ended without a timeout.
		return !isTimeOut();
	}

	public void markAsRendered() {
		geometryQueried();
		fillPainted();
		strokePainted();
	}
	
	public boolean isMarkedAsRendered() {
		return !needToQueryGeometry() && !needFillPaint() && !needStrokePaint();
	}

	public void fullRendered() {
		validator.resetAllLayers();
		RenderControl.setFullRendered(true);
	}
	
	public int currentLayerIndex() {
		return currentLayerIndex;
	}
	
	public void forceToFinish(boolean forceToFinish) {
		this.forcedToFinish = forceToFinish;
	}
}
