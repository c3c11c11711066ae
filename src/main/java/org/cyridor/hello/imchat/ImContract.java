package org.cyridor.hello.imchat;

import java.util.Map;

/**
 * Pairs a View callback interface with a Presenter interface that declares no methods.
 */
public interface ImContract {

    interface View {

        void error(String msg, int errorCode);

        void newMsg(String data, int msgType, Map<String, String> options);
    }

    interface Presenter {

    }

}
