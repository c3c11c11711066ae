/*
 * Message body holding a result code and a list of Frame records, each with a number T and three
 * strings; all members are plain getters and setters.
 */
package com.cyridor.library.yun.net.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 帧数据组
 */
public class FrameGroup extends MtMsgBody {
    private int doresult;
    /**
     * Starts as an empty list, so getResultlist stays non-null unless setResultlist is given null.
     */
    private List<Frame> resultlist = new ArrayList<>();

    public int getDoresult() {
        return doresult;
    }

    public void setDoresult(int doresult) {
        this.doresult = doresult;
    }

    public List<Frame> getResultlist() {
        return resultlist;
    }

    public void setResultlist(List<Frame> resultlist) {
        this.resultlist = resultlist;
    }

    /**
     * Frame is an inner, not static, class, so each instance needs an enclosing FrameGroup to be
     * created.
     */
    public class Frame {
        private long T;
        private String ok;
        private String ot;
        private String sz;

        public long getT() {
            return T;
        }

        public void setT(long t) {
            T = t;
        }

        public String getOk() {
            return ok;
        }

        public void setOk(String ok) {
            this.ok = ok;
        }

        public String getOt() {
            return ot;
        }

        public void setOt(String ot) {
            this.ot = ot;
        }

        public String getSz() {
            return sz;
        }

        public void setSz(String sz) {
            this.sz = sz;
        }
    }

    /**
     * The key passed in is ignored.
     */
    @Override
    public void setObjectKey(String key) {
        // 不需要处理
    }
}
