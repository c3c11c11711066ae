/*
 * Process-wide registry of event bridges. Registered bridges are kept in a list guarded by one
 * lock. handleEvent passes each incoming code, gt and content to every bridge whose contain
 * accepts the code, in registration order.
 */
package com.cyridor.library.yun.channel;

import com.cyridor.library.log.JMLog;

import java.util.ArrayList;
import java.util.List;

public final class Observable {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private volatile static Observable instance= null;

    private List<EventBridge> events = new ArrayList<>();
    private final Object lock = new Object();

    private Observable(){

    }

    public static  Observable getInstance(){
        if(instance == null){
            synchronized (Observable.class){
                if(instance == null){
                    instance = new Observable();
                }
            }
        }

        return instance;
    }

    /**
     * No duplicate check: a bridge registered twice is updated twice per event.
     */
    public void register(EventBridge event){
        if(event == null){
            return;
        }

        synchronized (lock){
            events.add(event);
        }
    }

    public void unregister(EventBridge event){
        if( events.isEmpty()|| event == null){
            JMLog.d("not exist");
            return;
        }

        synchronized (lock){
            // The bridge is cleared even when it was never registered; remove then drops only its
            // first occurrence.
            event.clear();
            events.remove(event);
        }
    }

    public void clear(){
        if(events.isEmpty()){
            return;
        }

        synchronized (lock){
            for(EventBridge item : events){
                item.clear();
            }
            events.clear();
        }
    }

    void handleEvent(int type,String gt,String content){
        if(events.isEmpty()){
            JMLog.d("no observer ");
            return;
        }
        synchronized (lock){
            for(EventBridge item : events){
                if(item.contain(type)){
                    item.update(type,gt,content);
                }
            }
        }
    }
}
