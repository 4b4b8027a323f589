/* Stand-in for the maker's native image library (libpsp-native), which the crop screen and the
 * document camera load once OpenCV is up: the Bradley binarization it served is done in Java by
 * NativeBradleyWrapper, so nothing here is called. */
