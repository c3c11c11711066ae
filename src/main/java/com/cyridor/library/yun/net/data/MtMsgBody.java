/*
 * Defines the message bodies that carry media metadata (pictures, voice, short video, GIF),
 * together with the terminal identifiers imei, tid, aid and au that every body inherits. Small
 * value types (PlateInfo, GPS, and PictureInfo's Picture and Voice parts) are assembled through
 * builders. PictureInfo merges a picture part, a voice part and a GPS part into one flat record,
 * and a Pictures body holds a list of these records. Each concrete body implements setObjectKey,
 * which writes an uploaded file key into its file-name field. Pictures needs a non-empty ml before
 * that call.
 */
package com.cyridor.library.yun.net.data;

import com.cyridor.library.StringUtils;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.gps.TracingGpsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Mt 系统  消息体
 * 所有消息体需继承次实体类
 */
public abstract class MtMsgBody {
    /**
     * Pictures, Video and Gif constructors fill tid, aid and au. Voice sets only tid, and only
     * inside its setObjectKey. In this file, imei is set only through setImei.
     */
    protected String imei;
    /**
     * 业务终端id
     */
    protected String tid;
    protected String aid;
    protected String au;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAu() {
        return au;
    }

    public void setAu(String au) {
        this.au = au;
    }

    /**
     * Each subclass stores the key in a different place. Pictures writes it into its first
     * PictureInfo, Video and Gif write it into ok, and Voice writes it into ok and also rewrites
     * tid and ot.
     */
    public abstract void setObjectKey(String objectKey);

    /**
     * 车牌信息
     */
    public static class PlateInfo {
        /**
         * 车牌号
         */
        private String po;
        /**
         * 车牌颜色
         */
        private String cp;
        /**
         * 车牌分类
         */
        private String cn;
        /**
         * 车牌颜色
         */
        private String cc;

        public String getPo() {
            return po;
        }

        public void setPo(String po) {
            this.po = po;
        }

        /**
         * Stores the four values exactly as passed; no argument is checked for null.
         */
        public PlateInfo(String po, String cp, String cn, String cc) {
            this.po = po;
            this.cp = cp;
            this.cn = cn;
            this.cc = cc;
        }

        /**
         * cp, cn and cc are fixed when the builder is constructed, while po is not a constructor
         * argument. Callers must call setPo before create, or the PlateInfo gets a null po. One
         * builder can make several plates by changing po between create calls.
         */
        public static class PlateBuilder {

            /**
             * 车牌号
             */
            private String po;
            /**
             * 车牌颜色
             */
            private String cp;
            /**
             * 车牌分类
             */
            private String cn;
            /**
             * 车牌颜色
             */
            private String cc;

            public PlateBuilder(String cp, String cn, String cc) {
                this.cp = cp;
                this.cn = cn;
                this.cc = cc;
            }

            public String getPo() {
                return po;
            }

            public void setPo(String po) {
                this.po = po;
            }

            public PlateInfo create() {
                return new PlateInfo(this.po, this.cp, this.cn, this.cc);
            }
        }
    }

    /**
     * Holds a single GPS sample. The PictureInfo constructor reads its private fields directly,
     * which Java permits inside the same top-level class.
     */
    public static class GPS {

        private long T;//时间戳
        private double N;//纬度
        private double E;//经度
        private int V;//速度
        private int A;//海拔高度
        private int D;//方向角度

        public GPS(long time, double latitude, double longitude, int speed, int altitude, int bearing) {
            this.T = time;
            this.N = latitude;
            this.E = longitude;
            this.V = speed;
            this.A = altitude;
            this.D = bearing;
        }

        public static class GPSBuilder {
            private long T;//时间戳
            private double N;//纬度
            private double E;//经度
            private int V;//速度
            private int A;//海拔高度
            private int D;//方向角度

            /**
             * Copies the six values from the TracingGpsInfo once. Later changes to that object do
             * not reach this builder or the GPS it creates.
             */
            public GPSBuilder(TracingGpsInfo gps) {
                this.T = gps.getTime();
                this.N = gps.getLat();
                this.E = gps.getLon();
                this.V = gps.getSpeed();
                this.A = gps.getAltitude();
                this.D = gps.getBearing();
            }

            public GPS create() {
                return new GPS(this.T, this.N, this.E, this.V, this.A, this.D);
            }

        }
    }

    /**
     * Flat record that mixes picture, voice and GPS fields with the plate list cl. The constructor
     * fills only the picture, voice and GPS fields. cam, cl and ot stay null until their setters
     * are called.
     */
    public static class PictureInfo {
        /**
         * cam: 抓拍点位
         */
        private String cam;
        /**
         * 车牌信息
         */
        private List<PlateInfo> cl;
        /**
         * ok: 图片文件名，上传后返回
         */
        private String ok;
        /**
         * sz:图片文件大小
         */
        private String sz;
        /**
         * st:拍摄时间戳
         */
        private long st;
        /**
         * ft: 上传文件的后缀名
         */
        private String ft;
        /**
         * ot: 原始文件后辍名
         */
        private String ot;
        /**
         * pw:图片宽度
         */
        private int pw;
        /**
         * ph:图片高度
         */
        private int ph;
        /**
         * stm:上传时间戳
         */
        private long stm;
        /**
         * afu:录音文件上传后返回名称
         */
        private String afu;
        /**
         * aft:录音文件后缀名
         */
        private String aft;
        /**
         * asz:录音文件大小
         */
        private long asz;
        /**
         * avl:录音时长
         */
        private int avl;
        /**
         * avt:录音文件文本
         */
        private String avt;
        /**
         * avtg:录音文本结果。
         */
        private String avtg;

        /**
         * 抓拍点GPS
         */
        private long T;//时间戳
        private double N;//纬度
        private double E;//经度
        private int V;//速度
        private int A;//海拔高度
        private int D;//方向角度

        /**
         * Carries the image fields into PictureInfo. Its constructor has no stm argument, so stm
         * is non-zero only when it is set through PictureBuilder.create.
         */
        public static class Picture {
            private String ok;
            private String sz;
            private long st;
            private String ft;
            private int pw;
            private int ph;
            private long stm;

            public Picture(String ok, String sz, long st, String ft, int pw, int ph) {
                this.ok = ok;
                this.sz = sz;
                this.st = st;
                this.ft = ft;
                this.pw = pw;
                this.ph = ph;
            }

            public static class PictureBuilder {

                private String ok;
                private String sz;
                private long st;
                private String ft;
                private int pw;
                private int ph;
                private long stm;

                /**
                 * ok, pw, ph and stm start as null or 0 and are filled by chained setters.
                 * Example: new PictureBuilder(sz, st, ft).setPw(1920).setPh(1080).create() yields
                 * pw 1920, ph 1080, a null ok and stm 0.
                 */
                public PictureBuilder(String sz, long st, String ft) {

                    this.sz = sz;
                    this.st = st;
                    this.ft = ft;
                }

                public String getOk() {
                    return ok;
                }

                public long getSt() {
                    return st;
                }

                public void setSt(long st) {
                    this.st = st;
                }

                public PictureBuilder setOk(String ok) {
                    this.ok = ok;
                    return this;
                }

                public int getPw() {
                    return pw;
                }

                public PictureBuilder setPw(int pw) {
                    this.pw = pw;
                    return this;
                }

                public long getStm() {
                    return stm;
                }

                public PictureBuilder setStm(long stm) {
                    this.stm = stm;
                    return this;
                }

                public int getPh() {
                    return ph;
                }

                public PictureBuilder setPh(int ph) {
                    this.ph = ph;
                    return this;
                }

                /**
                 * stm is assigned after construction because Picture's constructor takes no stm
                 * parameter; dropping this line would leave stm at 0.
                 */
                public Picture create() {
                    Picture picture = new Picture(this.ok, this.sz, this.st, this.ft, this.pw, this.ph);
                    picture.stm = this.stm;
                    return picture;
                }
            }
        }

        /**
         * Separate from the outer MtMsgBody.Voice body. afu is not a constructor argument, so
         * setAfu must be called before this part is passed to PictureInfo, or afu is copied as
         * null.
         */
        public static class Voice {
            private String afu;
            private String aft;
            private long asz;
            private int avl;
            private String avt;
            private String avtg;

            public Voice(String aft, long asz, int avl, String avt, String avtg) {
                this.aft = aft;
                this.asz = asz;
                this.avl = avl;
                this.avt = avt;
                this.avtg = avtg;

            }

            public String getAfu() {
                return afu;
            }

            public void setAfu(String afu) {
                this.afu = afu;
            }
        }

        public String getCam() {
            return cam;
        }

        public void setCam(String cam) {
            this.cam = cam;
        }

        /**
         * Returns the cl field itself. It is null until setList is called, because the constructor
         * never fills it.
         */
        public List<PlateInfo> getList() {
            return cl;
        }

        public void setList(List<PlateInfo> cl) {
            this.cl = cl;
        }

        public String getOk() {
            return ok;
        }

        public void setOk(String ok) {
            this.ok = ok;
        }

        public String getSz() {
            return sz;
        }

        public void setSz(String sz) {
            this.sz = sz;
        }

        public long getSt() {
            return st;
        }

        public void setSt(long st) {
            this.st = st;
        }

        public String getFt() {
            return ft;
        }

        public void setFt(String ft) {
            this.ft = ft;
        }

        public int getPw() {
            return pw;
        }

        public void setPw(int pw) {
            this.pw = pw;
        }

        public int getPh() {
            return ph;
        }

        public void setPh(int ph) {
            this.ph = ph;
        }

        public String getAfu() {
            return afu;
        }

        public void setAfu(String afu) {
            this.afu = afu;
        }

        public String getAft() {
            return aft;
        }

        public void setAft(String aft) {
            this.aft = aft;
        }

        public long getAsz() {
            return asz;
        }

        public void setAsz(long asz) {
            this.asz = asz;
        }

        public int getAvl() {
            return avl;
        }

        public void setAvl(int avl) {
            this.avl = avl;
        }

        public String getAvt() {
            return avt;
        }

        public void setAvt(String avt) {
            this.avt = avt;
        }

        public String getAvtg() {
            return avtg;
        }

        public void setAvtg(String avtg) {
            this.avtg = avtg;
        }

        public long getT() {
            return T;
        }

        public void setT(long time) {
            this.T = time;
        }

        public double getN() {
            return N;
        }

        public void setN(double latitude) {
            this.N = latitude;
        }

        public double getE() {
            return E;
        }

        public void setE(double longitude) {
            this.E = longitude;
        }

        public int getV() {
            return V;
        }

        public void setV(int speed) {
            this.V = speed;
        }

        public int getA() {
            return A;
        }

        public void setA(int altitude) {
            this.A = altitude;
        }

        public int getD() {
            return D;
        }

        public void setD(int bearing) {
            this.D = bearing;
        }

        public String getOt() {
            return ot;
        }

        public void setOt(String ot) {
            this.ot = ot;
        }

        public long getStm() {
            return stm;
        }

        public void setStm(long stm) {
            this.stm = stm;
        }

        /**
         * Each of the three parts may be null, and a null part leaves its fields at their
         * defaults. Example: a picture with a null gps and a null voice gives T, N, E, V, A and D
         * all 0, and afu, aft, avt and avtg null.
         */
        public PictureInfo(Picture picture, GPS gps, Voice voice) {
            if (null != picture) {
                this.ok = picture.ok;
                this.sz = picture.sz;
                this.st = picture.st;
                this.ft = picture.ft;
                this.pw = picture.pw;
                this.ph = picture.ph;
                this.stm = picture.stm;
            }
            if (null != voice) {
                this.afu = voice.afu;
                this.aft = voice.aft;
                this.asz = voice.asz;
                this.avl = voice.avl;
                this.avt = voice.avt;
                this.avtg = voice.avtg;
            }

            if (null != gps) {
                this.T = gps.T;
                this.N = gps.N;
                this.E = gps.E;
                this.V = gps.V;
                this.A = gps.A;
                this.D = gps.D;
            }
        }


    }

    /**
     * 图片信息
     */
    public static class Pictures extends MtMsgBody {
        /**
         * pt:消息类型
         */
        private int pt;
        /**
         * ml:图片信息列表
         */
        private ArrayList<PictureInfo> ml;

        /**
         * Returns the list itself, so changes made through it change this body.
         */
        public ArrayList<PictureInfo> getMl() {
            return ml;
        }

        public void setMl(ArrayList<PictureInfo> ml) {
            this.ml = ml;
        }

        /**
         * Sets the inherited tid, aid and au, and leaves imei null.
         */
        public Pictures(String tid, String aid, String au, int pt, ArrayList<PictureInfo> ml) {
            this.tid = tid;
            this.aid = aid;
            this.au = au;
            this.pt = pt;
            this.ml = ml;
        }

        /**
         * 按后缀名把 objectKey 设到第一张图片的图片名或录音名
         */
        @Override
        public void setObjectKey(String objectKey) {
            // Writes the key into the first entry of ml only; any further entries are untouched.
            try {
                // An empty ml makes get(0) throw IndexOutOfBoundsException, which this catch does
                // not handle. A null ml throws NullPointerException, which is caught below.
                PictureInfo info = this.ml.get(0);
                // A null key leaves the picture unchanged.
                if (null != objectKey) {
                    // endsWith is case-sensitive, so "x.JPG" matches neither branch and is
                    // ignored. "dir/x.webp" sets ok.
                    if (objectKey.endsWith(".jpg") || objectKey.endsWith(".webp")) {
                        info.setOk(objectKey);
                    }
                    // A key that ends with none of the three suffixes, such as "x.mp4", changes
                    // nothing.
                    if (objectKey.endsWith(".amr")) {
                        info.setAfu(objectKey);
                    }
                }
            } catch (NullPointerException npe) {
                // Only NullPointerException is caught. It is printed, and the body keeps whatever
                // values it had.
                npe.printStackTrace();
            }

        }

        /**
         * Of the fields, only tid is left out of the constructor, so it stays null unless setTid
         * is chained before create.
         */
        public static class PicturesBuilder {
            /**
             * pt:消息类型
             */
            private int pt;
            /**
             * ml:图片信息列表
             */
            private ArrayList<PictureInfo> ml;
            /**
             * 业务终端id
             */
            private String tid;
            private String aid;
            private String au;

            public PicturesBuilder(int pt, String aid, String au, ArrayList<PictureInfo> ml) {
                this.pt = pt;
                this.ml = ml;
                this.aid = aid;
                this.au = au;
            }

            public String getTid() {
                return tid;
            }

            public PicturesBuilder setTid(String tid) {
                this.tid = tid;
                return this;
            }

            public String getAid() {
                return aid;
            }

            public PicturesBuilder setAid(String aid) {
                this.aid = aid;
                return this;
            }

            public String getAu() {
                return au;
            }

            public PicturesBuilder setAu(String au) {
                this.au = au;
                return this;
            }

            public int getPt() {
                return pt;
            }

            public PicturesBuilder setPt(int pt) {
                this.pt = pt;
                return this;
            }

            public ArrayList<PictureInfo> getMl() {
                return ml;
            }

            public PicturesBuilder setMl(ArrayList<PictureInfo> ml) {
                this.ml = ml;
                return this;
            }

            /**
             * Passes the builder's list itself, so the built body and the builder share one ml.
             */
            public Pictures create() {
                return new Pictures(this.tid, this.aid, this.au, this.pt, this.ml);
            }


        }


    }


    /**
     * 语音信息
     */
    public static class Voice extends MtMsgBody {

        /**
         * 后缀名
         */
        private String ft;
        /**
         * 源文件名
         */
        private String ot;
        /**
         * 文件名
         */
        private String ok;
        /**
         * 文件大小
         */
        private String sz;
        /**
         * 时长
         */
        private int vl;
        /**
         * 时间戳
         */
        private long st;
        /**
         * sosid:sos标识
         */
        private String sosid;
        /**
         * Raw List with no element type. It is set only through setList and is never filled by the
         * constructor.
         */
        private List list;

        /**
         * 语音信息
         *
         * @param ft String
         * @param sz String
         * @param vl int
         * @param st long
         */
        public Voice(String ft, String sz, int vl, long st) {
            // Leaves tid, aid, au, ok, ot, sosid and list unset. setObjectKey later supplies ok,
            // tid and ot.
            this.ft = ft;
            this.sz = sz;
            this.vl = vl;
            this.st = st;
        }

        public String getFt() {
            return ft;
        }

        public void setFt(String ft) {
            this.ft = ft;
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

        public int getVl() {
            return vl;
        }

        public void setVl(int vl) {
            this.vl = vl;
        }

        public long getSt() {
            return st;
        }

        public void setSt(long st) {
            this.st = st;
        }

        public String getSosid() {
            return sosid;
        }

        public void setSosid(String sosid) {
            this.sosid = sosid;
        }

        public List getList() {
            return list;
        }

        public void setList(List list) {
            this.list = list;
        }

        /**
         * 设置文件名和终端id，ot 按 socket TAG_MSG 的云SDK类型取值
         */
        @Override
        public void setObjectKey(String objectKey) {
            // Beyond storing the key, this call overwrites tid and ot on every call. tid comes
            // from MtNetUtil's current terminal id, or "" when StringUtils reports it empty. ot
            // stays "m" unless socket TAG_MSG exists and its yunSDK is 2, which gives "a", or 3, which
            // gives "b".
            setOk(objectKey);
            tid = StringUtils.isEmpty(MtNetUtil.getInstance().getTid()) ? "" : MtNetUtil.getInstance().getTid();
            // "m" is what remains when getSocket(MtNetUtil.TAG_MSG) returns null or yunSDK is neither 2 nor 3.
            ot = "m";
            MtNetUtil.SocketConfig socket = MtNetUtil.getInstance().getSocket(MtNetUtil.TAG_MSG);
            if (null != socket) {
                if (socket.getYunSDK() == 2) {
                    ot = "a";
                } else if (socket.getYunSDK() == 3) {
                    ot = "b";
                }
            }

        }

    }

    /**
     * 短视频
     **/
    public static class Video extends MtMsgBody {

        /**
         * 帧率
         */
        private int fr;
        /**
         * 宽
         */
        private int pw;
        /**
         * 高
         */
        private int ph;
        /**
         * 时长
         */
        private int vl;
        /**
         * 音频时长
         */
        private int at;
        /**
         * 后缀名
         */
        private String ft;
        /**
         * 源文件名
         */
        private String ot;
        /**
         * 文件名
         */
        private String ok;
        /**
         * 文件大小
         */
        private String sz;
        /**
         * 时间戳
         */
        private long st;
        private int pt;
        /**
         * 视频GPS信息
         */
        private List gps;

        /**
         * Arguments are stored as given. Unlike Voice, ot here comes from the caller and is not
         * derived from the socket configuration.
         */
        public Video(String tid, String aid, String au, int pt, String ft, int pw, int ph, int fr, int at, String ok, String ot, String sz, int vl,
                     long st, List gps
        ) {
            this.tid = tid;
            this.aid = aid;
            this.au = au;
            this.pt = pt;
            this.ft = ft;
            this.pw = pw;
            this.ph = ph;
            this.fr = fr;
            this.at = at;
            this.ok = ok;
            this.ot = ot;
            this.sz = sz;
            this.vl = vl;
            this.st = st;
            this.gps = gps;
        }

        @Override
        public void setObjectKey(String objectKey) {
            // Only ok changes; tid and ot keep the values given at construction.
            setOk(objectKey);
        }

        /**
         * The builder has no setters for tid, pw, ph, fr, at or ot, so create passes null or 0 for
         * them. Callers who need those values set them on the built Video through its own setters.
         */
        public static class VideoBuilder {
            /**
             * 业务终端id
             */
            private String tid;
            private String aid;
            private String au;
            /**
             * 帧率
             */
            private int fr;
            /**
             * 宽
             */
            private int pw;
            /**
             * 高
             */
            private int ph;
            /**
             * 时长
             */
            private int vl;
            /**
             * 音频时长
             */
            private int at;
            /**
             * 后缀名
             */
            private String ft;
            /**
             * 源文件名
             */
            private String ot;
            /**
             * 文件名
             */
            private String ok;
            /**
             * 文件大小
             */
            private String sz;
            private long st;
            private int pt;
            /**
             * 视频GPS信息
             */
            private List gps;

            public String getOk() {
                return ok;
            }

            public void setOk(String ok) {
                this.ok = ok;
            }

            /**
             * Neither tid nor ok is a constructor parameter. ok can be supplied through setOk
             * before create.
             */
            public VideoBuilder(int pt, String aid, String au, String sz, int vl, long st, String ft, List gps) {
                this.pt = pt;
                this.au = au;
                this.aid = aid;
                this.gps = gps;
                this.ok = ok;
                this.sz = sz;
                this.vl = vl;
                this.st = st;
                this.ft = ft;
            }


            /**
             * Arguments follow the Video constructor's positional order. A field added to both
             * classes has to be inserted at the same position here.
             */
            public Video create() {
                return new Video(this.tid, this.aid, this.au, this.pt, this.ft, this.pw, this.ph, this.fr, this.at, this.ok, this.ot, this.sz, this.vl, this.st, this.gps);
            }
        }

        public int getPt() {
            return pt;
        }

        public void setPt(int pt) {
            this.pt = pt;
        }

        public String getFt() {
            return ft;
        }

        public void setFt(String ft) {
            this.ft = ft;
        }

        public int getPw() {
            return pw;
        }

        public void setPw(int pw) {
            this.pw = pw;
        }

        public int getPh() {
            return ph;
        }

        public void setPh(int ph) {
            this.ph = ph;
        }

        public int getFr() {
            return fr;
        }

        public void setFr(int fr) {
            this.fr = fr;
        }

        public int getAt() {
            return at;
        }

        public void setAt(int at) {
            this.at = at;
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

        public int getVl() {
            return vl;
        }

        public void setVl(int vl) {
            this.vl = vl;
        }

        public long getSt() {
            return st;
        }

        public void setSt(long st) {
            this.st = st;
        }

        public List getGps() {
            return gps;
        }

        /**
         * Accepts only an ArrayList, while the field and getGps use the wider List type.
         */
        public void setGps(ArrayList gps) {
            this.gps = gps;
        }
    }


    /**
     * Gif 信息
     */
    public static class Gif extends MtMsgBody {

        /**
         * 后缀名
         */
        private String ft;
        /**
         * 源文件名
         */
        private String ot;
        /**
         * 帧率
         */
        private int fr;
        /**
         * 宽
         */
        private int pw;
        /**
         * 高
         */
        private int ph;
        /**
         * 时长
         */
        private int vl;
        /**
         * 音频时长
         */
        private int at;
        /**
         * 文件名
         */
        private String ok;
        /**
         * 文件大小
         */
        private String sz;
        private long st;
        /**
         * GPS信息
         */
        private List gps;

        /**
         * Exposed through getFramePoint and setFramePoint. Neither the constructor nor GifBuilder
         * fills it, so it stays null until set.
         */
        private List<String> frgps;
        private int pt;

        public List<String> getFramePoint() {
            return frgps;
        }

        public void setFramePoint(List<String> frgps) {
            this.frgps = frgps;
        }

        public int getPt() {
            return pt;
        }

        public void setPt(int pt) {
            this.pt = pt;
        }

        public String getFt() {
            return ft;
        }

        public void setFt(String ft) {
            this.ft = ft;
        }

        public int getPw() {
            return pw;
        }

        public void setPw(int pw) {
            this.pw = pw;
        }

        public int getPh() {
            return ph;
        }

        public void setPh(int ph) {
            this.ph = ph;
        }

        public int getFr() {
            return fr;
        }

        public void setFr(int fr) {
            this.fr = fr;
        }

        public int getAt() {
            return at;
        }

        public void setAt(int at) {
            this.at = at;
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

        public int getVl() {
            return vl;
        }

        public void setVl(int vl) {
            this.vl = vl;
        }

        public long getSt() {
            return st;
        }

        public void setSt(long st) {
            this.st = st;
        }

        public List getGps() {
            return gps;
        }

        public void setGps(ArrayList gps) {
            this.gps = gps;
        }

        /**
         * The parameter ou fills the field ot; the other arguments go to fields with the same
         * names.
         */
        public Gif(String tid, String aid, String au, int pt, String ft, int pw, int ph,
                   int fr, int at, String ok, String ou, String sz, int vl,
                   long st, List gps) {
            this.tid = tid;
            this.aid = aid;
            this.au = au;
            this.pt = pt;
            this.ft = ft;
            this.pw = pw;
            this.ph = ph;
            this.fr = fr;
            this.at = at;
            this.ok = ok;
            this.ot = ou;
            this.sz = sz;
            this.vl = vl;
            this.st = st;
            this.gps = gps;
        }

        @Override
        public void setObjectKey(String objectKey) {
            // As in Video, only ok changes, and tid and ot are left as constructed.
            setOk(objectKey);
        }

        /**
         * Behaves like VideoBuilder. tid, pw, ph, fr, at and ot have no builder setters, so they
         * reach the Gif as null or 0.
         */
        public static class GifBuilder {
            /**
             * 业务终端id
             */
            private String tid;
            private String aid;
            private String au;
            /**
             * 帧率
             */
            private int fr;
            /**
             * 宽
             */
            private int pw;
            /**
             * 高
             */
            private int ph;
            /**
             * 时长
             */
            private int vl;
            /**
             * 音频时长
             */
            private int at;
            /**
             * 后缀名
             */
            private String ft;
            /**
             * 源文件名
             */
            private String ot;
            /**
             * 文件名
             */
            private String ok;
            /**
             * 文件大小
             */
            private String sz;
            private long st;
            private int pt;
            /**
             * GPS信息
             */
            private List gps;

            public String getOk() {
                return ok;
            }

            public void setOk(String ok) {
                this.ok = ok;
            }

            public GifBuilder(int pt, String aid, String au, String sz, int vl, long st, String ft, List gps) {
                this.pt = pt;
                this.au = au;
                this.aid = aid;
                this.gps = gps;
                this.ok = ok;
                this.sz = sz;
                this.vl = vl;
                this.st = st;
                this.ft = ft;
            }

            /**
             * Argument order must match the Gif constructor, whose eleventh parameter ou receives
             * this builder's ot.
             */
            public Gif create() {
                return new Gif(this.tid, this.aid, this.au, this.pt, this.ft, this.pw, this.ph, this.fr, this.at, this.ok, this.ot, this.sz, this.vl, this.st, this.gps);
            }
        }
    }


}
