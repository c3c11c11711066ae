/*
 * Declares an empty Rtmp class in the rtmp package.
 */
package com.cyridor.library.liveStream.rtmp;

public class Rtmp {
}
