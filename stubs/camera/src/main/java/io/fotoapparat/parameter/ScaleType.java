// Stand-in for Fotoapparat 2.x's ScaleType (io.fotoapparat, not served): how the preview fits its view.
package io.fotoapparat.parameter;

public enum ScaleType {
    CenterCrop, CenterInside
}
