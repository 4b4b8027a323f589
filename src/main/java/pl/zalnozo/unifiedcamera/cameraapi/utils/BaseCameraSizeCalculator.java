package pl.zalnozo.unifiedcamera.cameraapi.utils;

import android.media.CamcorderProfile;

import java.util.ArrayList;
import java.util.List;

import pl.zalnozo.unifiedcamera.cameraapi.camerawrapper.CameraWrapper;

/**
 * Kalkulator rozmiarów przechwytywanych i robionych obrazów.
 * Dopasowanie do rozmiaru ekranu.
 *
 */
public class BaseCameraSizeCalculator {

    /**
     * Minimalna wysokosc dolnego paska
     */
    protected int minBottomBarHeight = 0;

    protected CamcorderProfile camProfile;
    protected boolean newCameraApi;
    protected List<CameraWrapper.CameraSize> picturesSizes;
    protected List<CameraWrapper.CameraSize> previewSizes;
    protected CameraWrapper.CameraSize calculatedPictureSize;
    protected CameraWrapper.CameraSize calculatedPreviewSize;
    protected TempSize calculatedViewSize;
    protected int calculatedBottomOffset;

    /**
     * Konstruktor
     *
     * @param minBottomBarHeight - minimalna wysokosc dolnego paska
     */
    public BaseCameraSizeCalculator(int minBottomBarHeight) {
        this.minBottomBarHeight = minBottomBarHeight;
    }

    /**
     * This leaves minBottomBarHeight at 0, so calculateBottomOffset returns -1 only for a negative
     * offset.
     */
    public BaseCameraSizeCalculator() {
    }

    /**
     * znajduje najbardziej pasujący aspect ratio dla podanego w arguemnntach
     */
    private List<CameraWrapper.CameraSize> findBestAvailableRatio(List<CameraWrapper.CameraSize> supportedSizes, int widthCanvas, int heightCanvas) {
        // Ratios are height over width. For a 1920x1080 canvas (0.5625) and sizes 1600x1200,
        // 800x600, 1280x720, the 4:3 pair is grouped first, then 1280x720 (deviation 0) replaces
        // it. An empty input gives an empty list.
        double devicesAspectRatio = (double) heightCanvas / (double) widthCanvas;
        double prevDeviation = Double.MAX_VALUE;
        // Starting at 1000 keeps the first size out of the grouping branch.
        double prevAspectRatio = 1000;
        List<CameraWrapper.CameraSize> ratioSizes = new ArrayList<>();

        for (int i = 0; i < supportedSizes.size(); i++) {

            CameraWrapper.CameraSize size = supportedSizes.get(i);
            double sizeRatio = (double) size.height / (double) size.width;

            // chcemy sprawdzic czy aspect ratio dla danego rozmiaru nie jest taki sam.
            // To sa tak jakby identyczne pary jak np. 4:3 = 1600x1200, 800x600, 640x480
            // bierzemy aktualny ratio i odejmijemy go od poprzedniej, jezeli bedzie 0 zostawi on w tablicy
            if (Math.abs(prevAspectRatio - sizeRatio) < 0.05) {
                // Only the first size of a group sets the group's ratio; later sizes within 0.05
                // of it join without being measured against the canvas.
                ratioSizes.add(size);
            } else {
                // Mierzymy jak bardzo dany ratio odbiega od ratio urzadzenia
                double curComparison = devicesAspectRatio - sizeRatio;

                if (Math.abs(curComparison) < prevDeviation) {
                    prevDeviation = Math.abs(curComparison);
                    prevAspectRatio = sizeRatio;
                    ratioSizes.clear();
                    ratioSizes.add(size);
                }
            }
        }
        return ratioSizes;
    }

    /**
     * Glowna funkcja który przeliczy rozmiary podglądu i zdjęcia na ekranie.
     *
     * @param width  - szerokość widoku
     * @param height - wysokość widoku
     */
    public void calculate(int width, int height) {
        /**
         * Rozmiar zdjecia po odpowiednim dopasowaniu
         */
        CameraWrapper.CameraSize pictureSize;

        /**
         * Rozmiar podglądu przed wyliczeniem różnymi sposobami
         */
        CameraWrapper.CameraSize previewSize;
        // The picture and preview size setters must run first. An empty picture list, or no
        // preview size with both edges between 480 and 1500, makes getMaxSize throw
        // IndexOutOfBoundsException.
        TempSize fixedViewSize;
        // obraz w poziomie?
        boolean isLandscape;

        // Ustawiamy największy dostępny rozmiar zdjęcia
        pictureSize = this.getMaxSize(this.picturesSizes);

        // potrzebny eventualny transpose gdy orientacja aparatu
        // nie zgada sie z orientacja activity
        if (pictureSize.width > pictureSize.height && width > height) {
            // Landscape only when both the largest picture and the view are wider than tall. In
            // every other case width and height are swapped, so a 1080x1920 view is filtered as
            // 1920x1080.
            isLandscape = true;
        } else {
            isLandscape = false;
            int tempwidth = width;
            width = height;
            height = tempwidth;
        }

        // ograniczamy rozdzielcosc
        List<CameraWrapper.CameraSize> previewSizesFilter = filterSizesWithRange(this.previewSizes, 1500, 480);

        // zostawiamy rozmiary o zblizonym stosunku bokow
        List<CameraWrapper.CameraSize> previewSizesFilterFinal = filterSizesWithRatio(previewSizesFilter, width, height);

        // dobieramy ten o maksymalnjaej wielkosci 
        previewSize = this.getMaxSize(previewSizesFilterFinal);

        // musimy teraz dostosować rozmairy podglądu tak 
        // aby pasował do standardowych rozmiarów ekranów telefonów

        fixedViewSize = fitSizeWithDisplay(previewSize, width, height, false);

        // Zapisz rozmiary
        this.calculatedPictureSize = pictureSize;
        // Picture and preview sizes are stored as the camera reports them; only the view size is
        // turned back to the view's orientation.
        this.calculatedPreviewSize = previewSize;

        if (isLandscape) {
            this.calculatedViewSize = fixedViewSize;
        } else {
            // Undoes the earlier swap: a fitted 1920x1080 becomes 1080x1920.
            this.calculatedViewSize = new TempSize(fixedViewSize.getHeight(), fixedViewSize.getWidth());
        }
    }

    /**
     * Wylicza rozmiar i poziomego paska na dole
     *
     * @param viewSize     - real rozmiar ktory dostał viewWindow uzywany do rysowania
     * @param screenWidth  - real szerokosc ekranu
     * @param screenHeight -real wysokosc ekranu
     */
    protected int calculateBottomOffset(TempSize viewSize, int screenWidth, int screenHeight) {
        // po dostosowaniu rozmiarow podgladu teraz trzeba wyliczyc
        // ile miejsca zostalo na pasek dolny
        int longEdgeFrame;
        int longEdgeView;
        int bottomOffset;

        // The view size must be in the same orientation as the screen, since the long edge of each
        // is taken from the same axis.
        if (screenWidth > screenHeight) {
            longEdgeFrame = screenWidth;
            longEdgeView = viewSize.getWidth();
        } else {
            longEdgeFrame = screenHeight;
            longEdgeView = viewSize.getHeight();
        }

        // For example, a 1080x1920 screen with a 1080x1440 view gives 480; with minBottomBarHeight
        // 500 the result is -1.
        bottomOffset = longEdgeFrame - longEdgeView;

        // jezeli zostanie za malo miejsca na pasek, zwracamy -1
        if (bottomOffset < this.minBottomBarHeight) {
            return -1;
        }
        return bottomOffset;
    }

    /**
     * Zawęzamy rozmiary dopuszczalne przez kamerę do takich, które mają długość
     * krawędzi mniejsze niż maxSize i większe niż minSize
     *
     * @param sizes   - przefiltrowane rozmairy
     * @param maxSize - maksymalny rozmiar
     * @param minSize - minimalny rozmiar
     * @return lista z rozmiarami
     */
    protected List<CameraWrapper.CameraSize> filterSizesWithRange(List<CameraWrapper.CameraSize> sizes, int maxSize, int minSize) {
        // Works on a copy, so the caller's list is unchanged. Bounds are inclusive: 1280x720 and
        // 640x480 stay, 1920x1080 and 320x240 go.
        List<CameraWrapper.CameraSize> filteredList = new ArrayList<>(sizes);

        for (int i = 0; i < filteredList.size(); i++) {
            CameraWrapper.CameraSize size = filteredList.get(i);

            if (size.width > maxSize || size.height > maxSize || size.width < minSize || size.height < minSize) {
                filteredList.remove(size);
                // Stepping back keeps the element that shifted into this index from being skipped.
                i--;
            }
        }
        return filteredList;
    }

    /**
     * Szukamy wszystkich rozmiarów z tym samym aspectRatio
     *
     * @param sizes      - przekazane rozmiary do przefiltrowania
     * @param viewWidth  - szerokosc widoku
     * @param viewHeight - wysokosc widoku
     * @return - przefiltrowana lista rozmiarów
     */
    protected List<CameraWrapper.CameraSize> filterSizesWithRatio(List<CameraWrapper.CameraSize> sizes, int viewWidth, int viewHeight) {
        // For a 1920x1080 view (0.5625), 1280x720 stays and 640x480 (0.75) is removed.
        double aspectRatioDevice = (double) viewHeight / (double) viewWidth;

        List<CameraWrapper.CameraSize> filteredList = new ArrayList<>(sizes);

        for (int i = 0; i < filteredList.size(); i++) {
            CameraWrapper.CameraSize size = filteredList.get(i);

            double aspectRatioSize = (double) size.height / (double) size.width;

            // Sprawdz czy rozmiar ma mniej wiecej ten sam stosunek boków co aspectRatioDevice
            if (Math.abs(aspectRatioDevice - aspectRatioSize) > 0.05) {
                filteredList.remove(size);
                i--;
            }
        }
        if (filteredList.isEmpty()) {
            // If no size is within 0.05, the nearest ratio group is chosen from the unfiltered
            // input instead.
            return findBestAvailableRatio(sizes, viewWidth, viewHeight);
        }
        return filteredList;
    }

    /**
     * Skaluje rozmiar tak, aby wypełnił widok.
     *
     * @param supportedSize - rozmiar z dostepna macierza
     * @param viewWidth     - szerokosc wiewdoku
     * @param viewHeight    - wysokosc wiewdoku
     * @param ignoreHeight  - czy skalowac tylko wedlug wysokosci
     * @return finalnie dopasowana macierz
     */
    protected TempSize fitSizeWithDisplay(CameraWrapper.CameraSize supportedSize, int viewWidth, int viewHeight, boolean ignoreHeight) {
        // For a 1280x720 preview in a 1920x1200 view the ratios are 1.5 and about 1.667. The
        // larger one gives 2133x1200, which covers the view and overflows its width.
        double widthRatio = (double) viewWidth / (double) supportedSize.width;
        double heightRatio = (double) viewHeight / (double) supportedSize.height;

        // Wylicze ile wiecej preview size musi sie "ruszyc" w poziomie lub w pionie, aby to dobrze dopasowac
        double ratio = heightRatio;
        // bierzemy wiekszy ze wspolczynnikow, aby podglad wypelnil widok
        if (!ignoreHeight) {
            // With ignoreHeight true only the height ratio applies, so the width may fall short of
            // the view.
            if (widthRatio > ratio) {
                ratio = widthRatio;
            }
        }

        // The casts truncate, so 2133.3 becomes 2133.
        return new TempSize((int) ((double) supportedSize.width * ratio), (int) ((double) supportedSize.height * ratio));
    }

    /**
     * Wybiera największy rozmiar z listy
     *
     * @return największy rozmiar
     */
    protected CameraWrapper.CameraSize getMaxSize(List<CameraWrapper.CameraSize> cameraSizes) {
        // Throws IndexOutOfBoundsException on an empty list.
        CameraWrapper.CameraSize maxSize = cameraSizes.get(0);

        for (int i = 1; i < cameraSizes.size(); i++) {
            CameraWrapper.CameraSize size = cameraSizes.get(i);
            // A size replaces the current one only if neither edge is smaller, so the result
            // depends on order: for 1280x720 then 1024x768, 1280x720 is kept.
            if (maxSize.width <= size.width && maxSize.height <= size.height) {
                maxSize = size;
            }
        }

        return maxSize;
    }

    public CameraWrapper.CameraSize getCalculatedPictureSizeWrapper() {
        return calculatedPictureSize;
    }

    public CameraWrapper.CameraSize getCalculatedPreviewSizeWrapper() {
        return calculatedPreviewSize;
    }

    public TempSize getCalculatedViewSize() {
        return calculatedViewSize;
    }

    public int getCalculatedBottomOffset() {
        return this.calculatedBottomOffset;
    }

    protected CameraWrapper.CameraSize getMinSize(List<CameraWrapper.CameraSize> cameraSizes) {
        CameraWrapper.CameraSize minSize = cameraSizes.get(0);

        for (int i = 1; i < cameraSizes.size(); i++) {
            CameraWrapper.CameraSize size = cameraSizes.get(i);
            // A size must be strictly smaller on both edges to replace the current one.
            if (minSize.width > size.width && minSize.height > size.height) {
                minSize = size;
            }
        }

        return minSize;
    }

    public void setNewCameraApi(boolean newCameraApi) {
        this.newCameraApi = newCameraApi;
    }

    public void setPicturesSizes(List<CameraWrapper.CameraSize> picturesSizes) {
        this.picturesSizes = picturesSizes;
    }

    public void setCamProfile(CamcorderProfile camProfile) {
        this.camProfile = camProfile;
    }

    public void setPreviewSizes(List<CameraWrapper.CameraSize> previewSizes) {
        this.previewSizes = previewSizes;
    }

    public static class TempSize {
        private int width;
        private int height;

        /**
         * Leaves width and height at 0.
         */
        public TempSize() {
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public TempSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public TempSize(CameraWrapper.CameraSize cameraSize) {
            this.width = cameraSize.width;
            this.height = cameraSize.height;
        }
    }

}
