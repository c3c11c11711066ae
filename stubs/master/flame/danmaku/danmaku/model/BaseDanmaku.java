// Stand-in for DanmakuFlameMaster (not served by any registry): plain Java in the library's package with only the members the app calls.
package master.flame.danmaku.danmaku.model;

/** One bullet comment: the fields the app fills in before DanmakuView.addDanmaku. */
public class BaseDanmaku {

    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_TOP = 5;

    private final int type;
    private long time;
    public CharSequence text;
    public int padding;
    public boolean isLive;
    public byte priority;
    public float textSize;
    public int textColor;
    public int borderColor;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
