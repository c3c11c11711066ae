/*
 * Callbacks for an audio clip's start, stop and completion, by Uri.
 */
package org.cyridor.hello.imchat.chatdetail.util;

import android.net.Uri;

public interface IAudioPlayListener {

    void onStart(Uri uri);

    void onStop(Uri uri);

    void onComplete(Uri uri);
}
