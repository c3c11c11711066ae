/*
 * Question-and-answer callbacks; EventQn passes each content string unparsed.
 */
package com.cyridor.library.yun.channel;

import java.util.List;

public interface ObserverQn {

    void answer(String url);

    void refuse(String content);

    void over(String content);

    void online(List<String> userIds);

}
