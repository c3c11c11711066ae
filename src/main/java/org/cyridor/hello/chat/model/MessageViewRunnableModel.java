/*
 * Mutable holder that pairs a View with a long timestamp and a count that starts at 1; callers
 * update the timestamp and count in place through the setters.
 */
package org.cyridor.hello.chat.model;

import android.view.View;

public class MessageViewRunnableModel {
    private View view;
    private long oldTimeMillis;
    //点赞总数
    private int zanCount = 1;
    public MessageViewRunnableModel(){

    }

    /**
     * Sets only the view and the timestamp; the count keeps its starting value of 1.
     */
    public MessageViewRunnableModel(View view,long oldTimeMillis){
        this.view = view;

        this.oldTimeMillis = oldTimeMillis;
    }
    public long getOldTimeMillis() {
        return oldTimeMillis;
    }

    public void setOldTimeMillis(long oldTimeMillis) {
        this.oldTimeMillis = oldTimeMillis;
    }

    public int getZanCount() {
        return zanCount;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

}
