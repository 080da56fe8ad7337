package ru.pellatec.mapactivity;

import android.view.WindowManager;

/**
 * Основной класс приложения, позволяющий запрашивать и изменять общее состояние приложения такое, как,
 * например, ориентация, режим слежения за позицией и т.д.
 * Этот класс работает только до тех пор, пока жив хотя бы один экземпляр {@link MapActivity}.
 */
public class MapState {

    /**
     * Only the last registered activity is kept. Every method does nothing while none is
     * registered.
     */
    private static MapActivity instance;

    private MapState() {
    }

    /**
     * A later registration replaces the earlier one.
     */
    static synchronized void registerActivity(MapActivity instance) {
        MapState.instance = instance;
    }

    /**
     * Не дает системе выключать экран, пока зарегистрированный экземпляр {@link MapActivity} жив.
     */
    public static synchronized void keepScreenOn() {
        if (instance != null) {
            instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Возвращает поведение экрана по-умолчанию.
     */
    public static synchronized void dontKeepScreenOn() {
        if (instance != null) {
            instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * @param orientation
     *            устанавливаемая ориентация.
     */
    public static synchronized void changeOrientationPreference(String orientation) {
        if (instance != null) {
            instance.getOrientationManager().setOrientation(orientation);
        }
    }

    /**
     * @param enabled
     *            <code>true&nbsp;&mdash; <i>So that</i> включает компас, показывающий
     *            текущее направление.<br>
     *            <code>false&nbsp;&mdash; <i>So that</i> отключает компас.
     */
    public static synchronized void changeCompassPreference(Boolean enabled) {
        if (instance != null) {
            if (enabled) {
                instance.getCompassManager().enable();
            } else {
                instance.getCompassManager().disable();
            }
        }
    }

    /**
     * @param enable
     *            <code>true&nbsp;&mdash; <i>So that</i> при слежении за позицией
     *            используется градус поворота Gps устройства.<br>
     *            <code>false&nbsp;&mdash; <i>So that</i> отключает использование поворота Gps.
     */
    public static void changeGpsRotatePreference(Boolean enable) {
        if (instance != null) {
            if (enable) {
                instance.getLocationManager().followRotate();
            } else {
                instance.getLocationManager().dontFollow();
            }
        }
    }
}
