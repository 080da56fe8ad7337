/*
 * Delegates bitmap creation to a switchable strategy that starts as the plain factory.
 * changeStrategy affects only bitmaps created afterwards. isRegualarFactory checks by identity
 * whether the plain factory is active.
 */
package ru.pellatec.view.impl.render;

public class DefaultBitmapFactory implements BitmapFactory {
    public final BitmapFactory circleBitmapFactory = new CircleBufferedBitmapFactory();
    public final BitmapFactory renderedBitmapFactory = new RenderedBitmapFactory();

    private BitmapFactory factory = renderedBitmapFactory;

    @Override
    public RenderedBitmap createBitmap(int width, int height) {
        return factory.createBitmap(width, height);
    }

    public void changeStrategy(BitmapFactory factory) {
        this.factory = factory;
    }

    public boolean isRegualarFactory() {
        return factory == renderedBitmapFactory;
    }
}
