package com.octo.android.robospice.persistence.retrofit2.converter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Interface declaring conversion methods of Retrofit results to/from cache.
 */
public interface RetrofitResponseConverter {

    /**
     * UTF-8 is a charset every Java platform must support, so this lookup cannot fail when the
     * interface is loaded. Fields declared in an interface are constants shared by every
     * implementation.
     */
    public final static Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    /**
     * Save the object of specified type to output stream provided.
     * 
     * @param object
     *            object to be serialized.
     * @param clazz
     *            type of object to be serialized.
     * @param outputStream
     *            stream to write object into.
     * @throws IOException
     *             in case of I/O problem while serializing.
     */
    void saveObject(Object object, Class<?> clazz, OutputStream outputStream) throws IOException;

    /**
     * Restore an object of specified type from given input stream.
     * 
     * @param inputStream
     *            stream to read the object from.
     * @param clazz
     *            type of object to be restored.
     * @return object restored <br/>
     */
    Object restoreObject(InputStream inputStream, Class<?> clazz);
}
