package pl.zalnozo.mrreceipt.utils.camera

import io.fotoapparat.parameter.f_2

import java.util.Collections

// Each selector ignores the sizes it is offered and picks the largest of the given collection.
class ResolutionSelectorHelper {
    /**
     * Throws NoSuchElementException when sizes is empty; ties on e keep the first such element in
     * iteration order.
     */
    fun getPreviewSize(sizes: Collection<f_2>): Iterable<f_2>.() -> f_2 = { Collections.max(sizes) { o1, o2 -> o1.e.compareTo(o2.e) } }

    fun highestPhotoResolution(list: Collection<f_2>): Iterable<f_2>.() -> f_2 = { Collections.max(list) { o1, o2 -> o1.e.compareTo(o2.e) } }

    fun highestResolution(list: Collection<f_2>): Iterable<f_2>.() -> f_2 = { Collections.max(list) { o1, o2 -> o1.e.compareTo(o2.e) } }
}
