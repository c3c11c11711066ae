/*
 * Single callback that receives a JsonUtils.Result when one is delivered.
 */
package org.cyridor.hello.chat.interfaces;

import org.cyridor.commonlibrary.json.JsonUtils;

public interface NetWorkInterface {
    void onResult(JsonUtils.Result result);
}
