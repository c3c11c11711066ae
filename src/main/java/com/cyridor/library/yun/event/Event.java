/*
 * Base for events carrying a list of int type codes and a UI-or-background notify flag, both taken
 * from an EventBuilder subclass. Its self() returns the concrete builder so chained calls keep
 * their type, and notifyOnUi defaults to false.
 */
package com.cyridor.library.yun.event;

import java.util.ArrayList;

public abstract class Event {

    protected final ArrayList<Integer> types;
    protected final boolean notifyOnUi;

    public Event(EventBuilder builder) {
        this.types = builder.types;
        this.notifyOnUi = builder.notifyOnUi;
    }

    public boolean contain(int type) {
        if (null != types && !types.isEmpty()) {
            return types.contains(type);
        }
        return false;
    }

    public abstract void notifyBeforeData();

    public static abstract class EventBuilder<T extends EventBuilder<T>> {

        private ArrayList<Integer> types = new ArrayList<>();
        private boolean notifyOnUi;

        /**
         * Duplicate codes are ignored, so the list holds each type once, in first-added order.
         */
        public T type(int type) {
            if (!types.contains(type)) {
                types.add(type);
            }
            return self();
        }

        public T notifyOnUi() {
            this.notifyOnUi = true;
            return self();
        }

        public T notifyOnBackground() {
            this.notifyOnUi = false;
            return self();
        }

        protected abstract T self();

    }
}
