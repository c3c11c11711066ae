/*
 * Gives an input stream to read, and the path it belongs to.
 */
package org.cyridor.hello.cropper.compress;

import java.io.IOException;
import java.io.InputStream;

/**
 * input
 */

public interface InputStreamProvider {
    InputStream open() throws IOException;

    String getPath();
}
