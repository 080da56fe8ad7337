package ru.pellatec.impl.mapobjectinfocard;

import android.graphics.Rect;
import android.view.View;

import ru.pellatec.R;
import ru.pellatec.system.ViewToolkit;

/**
 * Computes the top margin, in pixels measured in the content view, at which the info card's top
 * part sits for each of its three sizes.
 */
public final class MapObjectInfoCardSizesCalculator {

	private final MapObjectInfoCard infoCard;

	public static final float LAUNCH_MENU_INFO_CARD_FACTOR = 0.33f;

	final static float MEDIUM_INFO_CARD_FACTOR = 0.7f;

	private final View topImage;
	private final View content;

	/**
	 * Static, so the choice set by useLaunchMenuMinimumHeightFactor applies to every calculator
	 * until useDefaultMinimumHeightFactor resets it.
	 */
	private static boolean useLaunchMenu;

	public MapObjectInfoCardSizesCalculator(MapObjectInfoCard infoCard, View content)
	{
		this.infoCard = infoCard;
		this.topImage = infoCard.getView().findViewById(R.id.top_image_not_expanded);
		this.content = content;
	}

	/**
	 * Will get place's that would be fine to put maximum (fullscreen) Top part of search results card
	 * @return num od pixels from top to top margin
	 */
	public int getMaximumMargin()
	{
		if (useLaunchMenu)
		{
			return getMarginAsPercentOfHeight(LAUNCH_MENU_INFO_CARD_FACTOR);
		}
		// Places the card so that its content height plus the top image fills the view from the
		// bottom; a result below zero means they do not fit.
		return content.getHeight() - (infoCard.getContentHeight() + getTopImageHeight());
	}

	public int getTopImageHeight()
	{
		View contentView = infoCard.getActivity()
			.findViewById(android.R.id.content);
		// Measures the image as it would be drawn inside the activity's content view.
		return ViewToolkit.getHeightOfFullyDrawnView(topImage, contentView);
	}

	/**
	 * Will get palce's that would be fine to put half-screen size Top part of search results card
	 * @return num od pixels from top to top margin
	 */
	public int getMediumMargin()
	{
		return getMarginAsPercentOfHeight(MEDIUM_INFO_CARD_FACTOR);
	}

	/**
	 * Will get place's that would be fine to put minimum (collapsed) Top part of search results card
	 * @return num od pixels from top to top margin
	 */
	public int getMinimumMargin()
	{
    	// A factor of 1 reserves the whole visible height, so the margin is usually near or below
    	// zero when the visible frame is as tall as the content view.
    	return getMarginAsPercentOfHeight(1);
    }

    private int getMarginAsPercentOfHeight(float heightFactor)
    {
	    Rect visibleRect = new Rect();

		infoCard.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
	    // Example: a visible frame 1000 px high with factor 0.7 gives 700; with content 1100 px
	    // high and a 100 px top image the margin is 1100 - (700 + 100) = 300.
	    int margin = (int)(visibleRect.height() * heightFactor);

	    return content.getHeight() - (margin + getTopImageHeight());
    }

	public static void useLaunchMenuMinimumHeightFactor()
	{
		useLaunchMenu = true;
	}

	public static void useDefaultMinimumHeightFactor()
	{
		useLaunchMenu = false;
	}
}
