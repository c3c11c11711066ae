package org.cyridor.hello.view;

import androidx.core.content.FileProvider;

/**
 * A subclass gives this provider its own class name, so it can be declared in the manifest apart
 * from other FileProvider entries.
 */
public class UploadFileProvider extends FileProvider{
}
