package ru.pellatec.impl.style;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import ru.pellatec.system.LayersToolKit;

/**
 * Карта
 */
public class Map {
	/**
	 * Both lists stay null until a parse succeeds; the getters return empty lists in that case.
	 */
	private List<StyledLayer> layerStyles;
    private List<StyledLayer> sortedLayerStyles;

	/**
	 * Читает из входного потока данные
	 */
	public void readStyle(final InputStream inputStream) {
        // Any parse or setup failure is only logged, leaving earlier results, or none, in place.
        try {
			final StyleHandler handler = new StyleHandler();
			final SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			// Внешние сущности не загружаются; если парсер не знает этих настроек, разбор идёт как прежде
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (final Exception ignored) {
			}
			final SAXParser sp = spf.newSAXParser();
			sp.parse(inputStream, handler);

			layerStyles = handler.getLayerStyles();
            // A copy, so sorting by Z_ORDER_COMPARATOR does not reorder the list returned by
            // getAllLayerStyles.
            sortedLayerStyles = new ArrayList<>(layerStyles);
            Collections.sort(sortedLayerStyles, LayersToolKit.Z_ORDER_COMPARATOR);

        } catch (final Exception e) {
			Log.e("4geo", e.getMessage());
        }
	}
	
	/**
	 * Получает отсортированные желаемым образом стили слоев.
	 * @return отсортированные желаемым образом стили слоев.
	 */
	public List<StyledLayer> getSortedByZOrderAllLayerStyles() {
		// Never returns null.
		if (sortedLayerStyles != null)
			return sortedLayerStyles;
		return Collections.emptyList();
	}
	
	/**
	 * Получает неотсортированные желаемым образом стили слоев.
	 * @return неотсортированные желаемым образом стили слоев.
	 */
	public List<StyledLayer> getAllLayerStyles() {
		if (layerStyles != null)
			return layerStyles;
		return Collections.emptyList();
	}

	/**
	 * Найти стиля слоев с указанным идентификатором.
	 * 
	 * @param layerId идентификатор слоя
	 * @return стиля слоев с указанным идентификатором
	 */
	public List<StyledLayer> getLayerStyles(final int layerId) {
		final List<StyledLayer> foundLayerStyles = new ArrayList<>(10);
		for (final StyledLayer layerStyle : getAllLayerStyles()) {
			if (layerStyle.getLayerId() == layerId) 
				foundLayerStyles.add(layerStyle);
        }
		return foundLayerStyles;
	}
}
