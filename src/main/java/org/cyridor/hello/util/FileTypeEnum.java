/*
 * String constants that name four media kinds; the annotation itself is kept only in source code.
 */
package org.cyridor.hello.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FileTypeEnum {
    String GIF = "gif";
    String STATIC_IMAGE = "static_image";
    String AUDIO = "audio";
    String VIDEO = "video";
}
