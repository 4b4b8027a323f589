// Stand-in for Fotoapparat 2.x's WhenDoneListener (io.fotoapparat, not served).
package io.fotoapparat.result;

public interface WhenDoneListener<T> {
    void whenDone(T it);
}
