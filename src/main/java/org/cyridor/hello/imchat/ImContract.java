/*
 * Declares view callbacks for message errors and new messages, plus an empty presenter contract.
 */
package org.cyridor.hello.imchat;

import java.util.Map;

public interface ImContract {

    interface View {

        void error(String msgId, int type);

        void newMsg(String msgId, int type, Map<String, String> bundle);
    }

    interface Presenter {

    }

}
