/*
 * Keeps one process-wide list of views that want message callbacks, each view matched either by
 * integer type or by individual message id. addRegister creates or reuses the Observer for a view
 * and appends types or ids; removeRegister drops that view's whole Observer. sendCb and errorCb
 * walk the list in registration order, notify only the first Observer that matches and remove the
 * id from it. Every instance method locks the same private object, so registration and dispatch
 * never interleave, and the view callbacks run while that lock is held, on the caller's thread.
 */
package org.cyridor.hello.imchat.immanager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.cyridor.hello.imchat.ImContract;

/**
 * 注册类型消息或者特定消息(方式一, 方式二).
 * 触发函数:sendCb/errorCb,由它们清理已回调的特定消息.
 */
public class ImMsgContainer {
    /**
     * Order matters: dispatch stops at the first match, so an Observer registered earlier wins
     * over a later one for the same type or id.
     */
    private ArrayList<Observer> mList=new ArrayList<>();

    /**
     * Guards mList; instance methods lock on this object, while getInstance locks on the class.
     */
    private final Object lock = new Object();

    /**
     * volatile so the double-checked creation in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ImMsgContainer instance;

    private ImMsgContainer() {
    }

    public static ImMsgContainer getInstance() {
        if (instance == null) {
            synchronized (ImMsgContainer.class) {
                if (instance == null) {
                    instance = new ImMsgContainer();
                }
            }
        }
        return instance;
    }

    /**
     * Reuses the view's Observer if one exists (found with equals) and appends each type, keeping
     * duplicates: registering 8 twice leaves [8, 8], which dispatch treats like [8] because it
     * uses contains. With no types it still registers the view.
     */
    public void addRegister(ImContract.View view, int... types) {
        synchronized (lock) {
            if (view != null) {
                //已注册则复用, 并追加类型
                Observer register = null;
                if (!mList.isEmpty()) {
                    for (Observer observer : mList) {
                        if (observer.view != null && observer.view.equals(view)) {
                            register = observer;
                            break;
                        }
                    }
                }
                if (register == null) {
                    register = new Observer();
                    register.view = view;
                    mList.add(register);
                }

                if (types != null && types.length > 0) {
                    for (int type : types) {
                        register.types.add(type);
                    }
                }
            }
        }
    }

    /**
     * Adds an Observer with no types or ids unless the view already has one; an existing Observer
     * is left unchanged, so this never clears earlier registrations.
     */
    public void addRegister(ImContract.View view) {
        synchronized (lock) {
            if (view != null) {
                //防止重复注册
                boolean isExist=false;
                if (!mList.isEmpty()) {
                    for (Observer observer : mList) {
                        if (observer.view != null && observer.view.equals(view)) {
                            isExist=true;
                            break;
                        }
                    }
                }
                if (!isExist) {
                    Observer register = new Observer();
                    register.view = view;
                    mList.add(register);
                }
            }
        }
    }

    /**
     * Same as the int overload but appends message ids; an id stays until sendCb or errorCb
     * delivers it or the view is removed.
     */
    public void addRegister(ImContract.View view, String... msgs) {
        synchronized (lock) {
            if (view != null) {
                //已注册则复用, 并追加消息
                Observer register = null;
                if (!mList.isEmpty()) {
                    for (Observer observer : mList) {
                        if (observer.view != null && observer.view.equals(view)) {
                            register = observer;
                            break;
                        }
                    }
                }
                if (register == null) {
                    register = new Observer();
                    register.view = view;
                    mList.add(register);
                }

                if (msgs != null && msgs.length > 0) {
                    register.msgs.addAll(Arrays.asList(msgs));
                }
            }
        }
    }

    /**
     * Removes the view's Observer with all its types and ids; returning at once is needed because
     * continuing the for-each loop after remove would throw ConcurrentModificationException.
     */
    public void removeRegister(ImContract.View view) {
        synchronized (lock) {
            if (view != null && !mList.isEmpty()) {
                for (Observer observer : mList) {
                    if (observer.view != null && observer.view.equals(view)) {
                        mList.remove(observer);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Delivers a success to the first Observer whose types or ids match. For example, with A
     * registered for type 8 and B for id x, a call with (x, 8) reaches only A, and x stays in B. A
     * null msgId or an empty list does nothing, and an event with no match is dropped.
     */
    public void sendCb(String msgId, int type, Map<String, String> bundle) {
        synchronized (lock) {
            if (msgId != null && !mList.isEmpty()) {
                for (Observer observer : mList) {
                    if (observer.types.contains(type) || observer.msgs.contains(msgId)) {
                        // Removing the id first means a later event with the same id no longer
                        // matches this Observer by id, though it can still match by type.
                        observer.msgs.remove(msgId);
                        observer.view.newMsg(msgId, type, bundle);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Handles failures with the same first-match rule and id removal as sendCb.
     */
    public void errorCb(String msgId, int type) {
        synchronized (lock) {
            if (msgId != null && !mList.isEmpty()) {
                for (Observer observer : mList) {
                    if (observer.types.contains(type) || observer.msgs.contains(msgId)) {
                        observer.msgs.remove(msgId);
                        observer.view.error(msgId, type);
                        break;
                    }
                }
            }
        }
    }

    /**
     * One entry per view; types and msgs are the two ways an event can match it.
     */
    private class Observer {
        ImContract.View view;

        List<Integer> types = new ArrayList<>();

        List<String> msgs =new ArrayList<>();
    }
}
