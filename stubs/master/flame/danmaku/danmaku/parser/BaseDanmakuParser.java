// Stand-in for DanmakuFlameMaster (not served by any registry): plain Java in the library's package with only the members the app calls.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

/** Supplies the starting danmakus of a DanmakuView. */
public abstract class BaseDanmakuParser {

    protected abstract IDanmakus parse();
}
