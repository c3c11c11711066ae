/*
 * Groups two callback contracts: Message starts recording or quits for a channel id, and View
 * records or stops.
 */
package org.cyridor.hello.service;

public interface ServiceChannelView {

    static public interface Message {
        public void startRecord();
        public void quitRecord(String channelId);
    }

    static public interface View {

        public void record();
        public void stopRecord();
    }
}
