/*
 * Callbacks a record mode sends its host: panel button taps, recording start with longPress
 * telling a hold from a tap, recording end, and exit requests.
 */
package org.cyridor.hello.chat.record;

public interface IRecordingActionListener {
    void onClickRoadReport();

    void onClickReportViolation();

    void onClickRecord();

    void onRoadConditionsReport();


    void onReportInfringe();





    /**
     *  请求退出驾驶模式
     */
    void onRequestExitDriverMode();
    /**
     * 告诉界面开始录制
     */
    void onStartRecord(boolean longPress);
    /**
     * 告诉界面录制结束
     */
    void onRecordOver();

    void onCertificatedAccident();

    void onGift();
    void onProblem();
    void onAnchorPraise(boolean longPress);


}
