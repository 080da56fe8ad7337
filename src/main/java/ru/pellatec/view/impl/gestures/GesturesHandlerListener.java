/*
 * Notifications GesturesHandler sends on scroll, fling and each zoom phase.
 */
package ru.pellatec.view.impl.gestures;

public interface GesturesHandlerListener
{
	public void onScroll();
	public void onFling();
	public void onZoom();
	public void onZoomStarted();
	public void onZoomEnded();
}
