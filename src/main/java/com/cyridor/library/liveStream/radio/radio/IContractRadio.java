/*
 * Defines the contract between a radio screen and its presenter. View receives tips, recording
 * prompts, like results, changes to the voice list and rank counters. Presenter starts and ends
 * recordings, sends likes and loads rank data, on top of the lifecycle methods it inherits from
 * BasePresenter.
 */
package com.cyridor.library.liveStream.radio.radio;

import com.cyridor.library.yun.channel.bean.VoiceInfo;

import java.util.List;

import org.cyridor.commonlibrary.aty.BasePresenter;

public interface IContractRadio {

    interface View {
        void showTip(String tip);

        /**
         * RadioP passes its current record-time constant here: DEFAULT_RECORD_TIME, or
         * LONG_RECORD_TIME during startLongRecord.
         */
        void showRecordView(int duration);

        void dismissRecordView();

        void earlyFinishRecord();

        void likeSucc();

        void likeFail();

        void radioName(String val);

        void changeCurr(VoiceInfo item);

        void init(List<VoiceInfo> list);

        void add(List<VoiceInfo> list);

        void add(VoiceInfo item);

        void remove(VoiceInfo item);

        void removeAll(List<VoiceInfo> list);

        void helpSum(int sum);

        void newRoad(int newRoad);

        void dayUpload(int upload);

        void likeNum(int num);

        void upload(int upload);

        void dayRank(int rank);

        void monthRank(int rank);

        void freshOver();
    }

    interface Presenter extends BasePresenter {
        void startLongRecord(boolean pauseAl);

        void startRecord(boolean pauseAl);

        void recordOver();

        void like(String accountId, String msgID);

        void initData();
    }

}
