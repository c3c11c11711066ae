// Stand-in for PLDroidPlayer (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/** Player options by name; the stand-in player keeps them but decodes nothing. */
public class AVOptions {

    private final Map<String, Integer> integers = new HashMap<>();

    public void setInteger(String key, int value) {
        integers.put(key, value);
    }
}
