// Stand-in for PLDroidPlayer (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {

    void onPrepared(int preparedTime);
}
