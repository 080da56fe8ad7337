package ru.pellatec.impl.photo;

import android.widget.ImageView;

/**
 * Supplies page views for PhotoPagerAdapter.
 */
public interface PhotoPagerListener {
    /**
     * Создать изображение для страницы и заполнить его имеющимся изображением.
     */
    ImageView onImageLoaded(int position);
}
