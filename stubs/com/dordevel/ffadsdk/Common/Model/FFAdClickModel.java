// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.Common.Model;

import org.json.JSONObject;

/** Click data of a brand ad: its template JSON and the touch coordinates of the click. */
public class FFAdClickModel {
    private final JSONObject json;
    private float downX = -999, downY = -999, upX = -999, upY = -999;

    public FFAdClickModel(JSONObject json) {
        this.json = json;
    }

    public void setClickXY(float downX, float downY, float upX, float upY) {
        this.downX = downX;
        this.downY = downY;
        this.upX = upX;
        this.upY = upY;
    }
}
