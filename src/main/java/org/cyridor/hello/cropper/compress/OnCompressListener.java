/*
 * Callbacks for the start of a compression, its output file, or its failure.
 */
package org.cyridor.hello.cropper.compress;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
