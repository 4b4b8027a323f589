package pl.zalnozo.unifiedcamera.cameraapi.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import pl.zalnozo.unifiedcamera.cameraapi.camerawrapper.CameraWrapper;

/**
 * Nakładka rysowana na podglądzie kamery.
 *
 */
public abstract class PreviewDrawer<T> {

    /**
     * Kontekst z Activity
     */
    protected Context context;

    /**
     * widok do którego będą rysowane elementy
     */
    protected View view;

    /**
     * Rozmiar ekranu podglądu
     */
    protected CameraWrapper.CameraSize previewSize;

    /**
     * Inicjalizacja
     */
    public PreviewDrawer(Context context) {
        // The context is held for the drawer's whole lifetime.
        this.context = context;
    }

    /**
     * Wywołuje rysowanie dla konkretnego element
     */
    public abstract void drawOnView(Canvas canvas);

    /**
     * Ustawia baseView do którego podłaczyliśmy kontener
     *
     * @param view - widok do którego podłaczyliśmy
     */
    public void setBaseView(View view) {
        // Until this is called, view is null and getView returns null.
        this.view = view;
    }

    /**
     * Ustawia rozmiar podglądu
     *
     * @param previewSize - wymiar ekranu
     */
    public void setPreviewSize(CameraWrapper.CameraSize previewSize) {
        // Until this is called, previewSize is null, and getPreviewSize returns whatever size was
        // set last.
        this.previewSize = previewSize;
    }

    /**
     * Rotacja display'a
     *
     * @param angle - kąt, w stopniach
     */
    public abstract void setDisplayOrientation(int angle);

    /**
     * Ustawiamy content do rysowania na ekranie
     */
    public abstract void set(T t);

    /**
     * Force invalidate
     */
    public abstract void forceInvalidate();

    /**
     * Informacja o zmianie rozmiarów widoku
     */
    public abstract void onChanged(int l, int t, int r, int b);

    /**
     * Pobieramy widok z klasy
     */
    public View getView() {
        return view;
    }

    public CameraWrapper.CameraSize getPreviewSize() {
        return previewSize;
    }
}
