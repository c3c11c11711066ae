package org.cyridor.hello.cropper.compress;

/**
 * check whether the pictures need to be compressed
 */
public interface CompressionPredicate {
    /**
     * Whether the image needs to be compressed, this can be used to filter gif
     *
     * @param path the path of image
     * @return the boolean result
     */
    boolean apply(String path);
}
