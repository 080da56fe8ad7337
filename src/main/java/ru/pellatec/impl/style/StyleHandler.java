/*
 * SAX handler that turns a layer style document into a list of StyledLayer objects. Each
 * NamedLayer element opens a new layer with the next unique id, starting at 1, and later elements
 * write into that current layer. startElement resets the text buffer and remembers the name
 * attribute, characters accumulates text, and endElement applies that text according to the
 * element's local name. getLayerStyles is meant to be called once parsing has finished.
 */
package ru.pellatec.impl.style;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.pellatec.impl.style.impl.BridgeDecorator;
import ru.pellatec.impl.style.impl.DirectionDecorator;
import ru.pellatec.impl.style.impl.ForcedLayerDecorator;
import ru.pellatec.impl.style.impl.GlyphDecorator;
import ru.pellatec.impl.style.impl.LabelDecorator;
import ru.pellatec.impl.style.impl.PinnedLayerDecorator;
import ru.pellatec.impl.style.impl.RailwayDecorator;
import ru.pellatec.impl.style.impl.RoutesDecorator;
import ru.pellatec.impl.style.impl.StoppingsDecorator;
import ru.pellatec.impl.style.impl.UnknownDecorator;

public class StyleHandler extends DefaultHandler {
    private final List<StyledLayer> layers;

    /**
     * Text seen since the latest start tag; since every start tag replaces it, at an end tag it
     * holds a leaf element's own text.
     */
    private StringBuilder xmlValue;

    private StyledLayer currentLayer;

    private String nameAttribute;

    /**
     * Set by the latest Fill or Stroke start tag and never cleared, so a CssParameter is treated
     * as fill or stroke by whichever of the two opened last.
     */
    private int modificator;

    private final String NAMED_LAYER = "NamedLayer";
    private final String USER_STYLE = "UserStyle";
    private final String NAME = "Name";
    private final String TITLE = "Title";
    private final String ABSTRACT = "Abstract";
    private final String FEATURE_TYPE_STYLE = "FeatureTypeStyle";
    private final String RULE = "Rule";
    private final String MIN_SCALE_DENOMINATOR = "MinScaleDenominator";
    private final String MAX_SCALE_DENOMINATOR = "MaxScaleDenominator";
    private final String POLYGON_SYMBOLIZER = "PolygonSymbolizer";
    private final String FILL = "Fill";
    private final String STROKE = "Stroke";
    private final String CSS_PARAMETER = "CssParameter";
    private final String VENDOR_OPTION = "VendorOption";
    private final String VENDOR_ATTRIBYTE_MIN_LABEL_DENOMINATOR = "minLabelScaleDenominator";
    private final String VENDOR_ATTRIBYTE_PINNED_LAYER = "pinnedLayer";
    private final int M_STROKE = 1;
    private final int M_FILL = 2;

    /**
     * Per-handler counter, so a new handler numbers its layers from 1 again.
     */
    private final AtomicInteger uniqueId;
	
	public StyleHandler() {
		uniqueId = new AtomicInteger(0);
		layers = new ArrayList<StyledLayer>();
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		final int max = start + length;
		for (int i = start; i < max; i++)
			xmlValue.append(ch[i]);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// Elements before the first NamedLayer are ignored because there is no layer to write
		// into.
		if (currentLayer == null)
			return;
		if (NAMED_LAYER.equals(localName) || NAME.equals(localName) || TITLE.equals(localName) || ABSTRACT.equals(localName)) {

		} else if (MIN_SCALE_DENOMINATOR.equals(localName)) {
			// Non-numeric text throws NumberFormatException, which propagates out of the parser.
			currentLayer.setMinScaleDenominator(Integer.valueOf(xmlValue.toString()));

		} else if (MAX_SCALE_DENOMINATOR.equals(localName)) {
			currentLayer.setMaxScaleDenominator(Integer.valueOf(xmlValue.toString()));

		} else if (CSS_PARAMETER.equals(localName)) {
			// Matching uses contains on the name attribute, so fill-opacity and stroke-opacity
			// both land here and are told apart only by modificator.
			if (nameAttribute.contains("opacity")) {
				if (modificator == M_FILL) {
					currentLayer.setFillOpacity(Float.parseFloat(xmlValue.toString()));
				} else if (modificator == M_STROKE) {
					currentLayer.setStrokeOpacity(Float.parseFloat(xmlValue.toString()));
				}
			} else if (nameAttribute.contains("fill-width")) {
				currentLayer.setFillWidth(Integer.valueOf(xmlValue.toString()));
			} else if (nameAttribute.contains("stroke-width")) {
				currentLayer.setStrokeWidth(Integer.valueOf(xmlValue.toString()));
			} else if (modificator == M_FILL) {
				// Colors drop their first character before hex parsing, e.g. #FF8800 becomes
				// FF8800, giving 16746496; the color setters also reset opacity to 1, so an
				// opacity parameter only sticks if it comes after the color.
				currentLayer.setFillColor(Integer.parseInt(xmlValue.delete(0, 1).toString(), 16));
			} else if (modificator == M_STROKE) {
				currentLayer.setStrokeColor(Integer.parseInt(xmlValue.delete(0, 1).toString(), 16));
			}
		} else if (FILL.equals(localName) || STROKE.equals(localName)) {

		} else if (VENDOR_OPTION.equals(localName)) {
			String nameAttribute = this.nameAttribute;
			if ("geometryLayerId".equals(nameAttribute)) {
				// Setting the layer id also picks the layer's geometries manager inside
				// StyledLayer.setLayerId.
				currentLayer.setLayerId(Integer.parseInt(xmlValue.toString()));

			} else if ("zOrder".equals(nameAttribute)) {
				currentLayer.setZOrder(Integer.parseInt(xmlValue.toString()));

			} else if ("selectable".equals(nameAttribute)) {
				// Only the exact text true enables selection; any other value, including True,
				// sets it false.
				currentLayer.setSelectable(xmlValue.toString().equals("true"));

			} else if ("direction".equals(nameAttribute)) {
				if (xmlValue.toString().equals("true"))
					currentLayer.setDecorator(DirectionDecorator.class);

			} else if ("decorator".equals(nameAttribute)) {
				// Several options set the decorator and the last one in the document wins; an
				// unrecognised decorator value selects UnknownDecorator.
				String decoratorValue = xmlValue.toString();
				if ("glyph".equals(decoratorValue))
					currentLayer.setDecorator(GlyphDecorator.class);
				else if ("label".equals(decoratorValue))
					currentLayer.setDecorator(LabelDecorator.class);
				else if ("pinner".equals(decoratorValue))
					currentLayer.setDecorator(PinnedLayerDecorator.class);
				else if ("forced".equals(decoratorValue))
					currentLayer.setDecorator(ForcedLayerDecorator.class);
				else if ("railway".equals(decoratorValue))
					currentLayer.setDecorator(RailwayDecorator.class);
				else if ("bridge".equals(decoratorValue))
					currentLayer.setDecorator(BridgeDecorator.class);
				else if ("route_stations".equals(decoratorValue))
					currentLayer.setDecorator(StoppingsDecorator.class);
				else if ("routes".equals(decoratorValue))
					currentLayer.setDecorator(RoutesDecorator.class);
				else
					currentLayer.setDecorator(UnknownDecorator.class);

			} else if (VENDOR_ATTRIBYTE_MIN_LABEL_DENOMINATOR.equals(nameAttribute)) {
				currentLayer.setMinScaleLabelDenominator(Integer.parseInt(xmlValue.toString()));

			} else if (VENDOR_ATTRIBYTE_PINNED_LAYER.equals(nameAttribute)) {
				// The pinnedLayer option selects PinnedLayerDecorator whatever its text says.
				currentLayer.setDecorator(PinnedLayerDecorator.class);
			}

		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);
		xmlValue = new StringBuilder();
		// Read for every element, so it is null for elements without a name attribute; only
		// CssParameter and VendorOption use it.
		nameAttribute = atts.getValue("name");

		if (NAMED_LAYER.equals(localName)) {
			currentLayer = new StyledLayer(uniqueId.incrementAndGet());
			layers.add(currentLayer);
		} else if (USER_STYLE.equals(localName)) {
		} else if (FEATURE_TYPE_STYLE.equals(localName)) {
		} else if (RULE.equals(localName)) {
		} else if (POLYGON_SYMBOLIZER.equals(localName)) {
		} else if (FILL.equals(localName)) {
			modificator = M_FILL;
		} else if (STROKE.equals(localName)) {
			modificator = M_STROKE;
		}

	}
	
	public List<StyledLayer> getLayerStyles() {
		// Sorts the internal list in place by ascending zOrder and returns that same list, not a
		// copy; the sort is stable, so zOrders 5, -2, 5 come out as -2 then both 5s in document
		// order.
		Collections.sort(layers, new Comparator<StyledLayer>() {
			public int compare(StyledLayer o1, StyledLayer o2) {
				return o1.getZOrder() - o2.getZOrder();
			}
		});
		return layers;
	}
}
