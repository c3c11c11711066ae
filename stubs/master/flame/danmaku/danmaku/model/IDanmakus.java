// Stand-in for DanmakuFlameMaster (not served by any registry): plain Java in the library's package with only the members the app calls.
package master.flame.danmaku.danmaku.model;

/** A set of danmakus, as returned by a parser. */
public interface IDanmakus {
}
