package pl.zalnozo.unifiedcamera.cameraapi.utils;

import android.view.View;

/**
 * Interface do klasy, który dodatkowo wykonakuje custom drawing.
 *
 */
public interface IDrawingView<T> {

    /**
     * Rotacja display'a
     *
     * @param angle - kąt, w stopniach
     */
    void setDisplayOrientation(int angle);

    /**
     * Ustawiamy cameraSizeCalulator
     */
    void setCameraSizeCalculator(BaseCameraSizeCalculator cameraSizeCalculator);

    /**
     * Ustawiamy content do rysowania na ekranie
     */
    void set(T t);

    /**
     * Force invalidate
     */
    void forceInvalidate();

    /**
     * Pobieramy widok z klasy
     */
    View getView();

    /**
     * Ustawia stan widoku na drawing
     * Uwaga: nie wykona to automatycznego odświeżenia widoku
     */
    void startDrawing();

    /**
     * Ustawia stan widoku na brak drawing
     * Uwaga: nie wykona to automatyczgo odświeżenia widoku
     */
    void stopDrawing();

    /**
     * Zmienia stan widoku na odwrotny
     * Uwaga: nie wykona automatycznego odświerzenia widoku
     */
    void changeMode();

    /**
     * Takes the same content type T as set, so one drawing view instance is bound to a single kind
     * of content.
     */
    void updateDraw(T data);
}
