/*
 * Sizes chosen per image; ORIGINAL uploads the captured file itself.
 */
package com.solbedor.Scenes.ImageInterceptor;

public enum ImageSize {
    ORIGINAL, LARGE, MEDIUM, SMALL
}
