package ru.pellatec.impl.mapobjectinfocard;

/**
 * Обработчик состояний анимации карточки объекта.
 */
public interface BehaviorControllerListener {

    /**
     * Вызывается при прокрутке карточки.
     */
    void onGeoobjectInfoCardScroll(int dy);

    /**
     * Вызывается при начале прокрутки карточки вверх.
     */
    void onGeoobjectInfoCardStartedScrollUp();

    /**
     * Вызывается при начале сжатия карточки.
     */
    void onGeoobjectInfoCardContractingStarted();

    /**
     * Вызывается при окончании сжатия карточки.
     */
    void onGeoobjectInfoCardContracted();

    /**
     * Вызывается при начале минимального раскрытия карточки.
     *
     * @param visibleMapHeight высота карточки после минимального раскрытия.
     */
    void onGeoobjectInfoCardMinimumExpandingStarted(int visibleMapHeight);

    /**
     * Вызывается при окончании минимального раскрытия карточки.
     *
     * @param visibleMapHeight высота карточки после минимального раскрытия.
     */
    void onGeoobjectInfoCardMinimumExpandingEnded(int visibleMapHeight);

    /**
     * Вызывается при начале среднего раскрытия карточки.
     *
     * @param visibleMapHeight высота карточки после среднего раскрытия.
     */
    void onGeoobjectInfoCardMediumExpandingStarted(int visibleMapHeight);

    /**
     * Вызывается при окончании среднего раскрытия карточки.
     *
     * @param visibleMapHeight высота карточки после среднего раскрытия.
     */
    void onGeoobjectInfoCardMediumExpandingEnded(int visibleMapHeight);

    /**
     * Вызывается при начале максимального раскрытия карточки.
     *
     * @param visibleMapHeight высота карточки после максимального раскрытия.
     */
    void onGeoobjectInfoCardMaximumExpandingStarted(int visibleMapHeight);

}
