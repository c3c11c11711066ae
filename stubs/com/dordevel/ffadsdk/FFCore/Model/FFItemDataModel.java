// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.FFCore.Model;

/** One ad item of a placement's template: type 0 brand, 1 network (union), 2 DSP. */
public class FFItemDataModel {
    private int adType;
    private String code;
    private String style;
    private String iconText;
    private Union union;

    public int getAdType() { return adType; }

    public String getCode() { return code; }

    public String getStyle() { return style; }

    public String getIconText() { return iconText; }

    public Union getUnion() { return union; }

    /** The ad network of a type-1 item. */
    public static class Union {
        private String sn;
        private String unAppId;
        private String unAdId;

        public String getSn() { return sn; }

        public String getUnAppId() { return unAppId; }

        public String getUnAdId() { return unAdId; }
    }
}
