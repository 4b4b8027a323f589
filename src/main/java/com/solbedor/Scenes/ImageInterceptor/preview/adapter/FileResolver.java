/*
 * Looks up a file for a size given as a string.
 */
package com.solbedor.Scenes.ImageInterceptor.preview.adapter;

import java.io.File;

public interface FileResolver
{
    File resolveFile(String size);
}
