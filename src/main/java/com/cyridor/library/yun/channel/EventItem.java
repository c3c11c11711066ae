/*
 * Immutable record of one event queued on the Scheduler: its type code, a gt, a text payload and
 * whether it targets the UI or the background. It can be created only through its Builder.
 */
package com.cyridor.library.yun.channel;

final class EventItem {
    static final int FOR_UI =1;
    static final int FOR_BACKGROUND =2;

    final int eventType;
    final String gt;
    final String msg;
    final int forWho;

    private EventItem(Builder builder) {
        this.eventType = builder.eventType;
        this.gt = builder.gt;
        this.msg = builder.msg;
        this.forWho = builder.forWho;
    }

   static class Builder {
        private int eventType;
        private String gt;
        private String msg;
        /**
         * Items target the UI unless forBackground is called; the last of forUi and forBackground
         * wins.
         */
        private int forWho = FOR_UI;

        Builder eventType(int eventType) {
            this.eventType = eventType;
            return this;
        }

        Builder gt(String gt) {
            this.gt = gt;
            return this;
        }

        Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        Builder forUi() {
            forWho = FOR_UI;
            return this;
        }

        Builder forBackground() {
            forWho = FOR_BACKGROUND;
            return this;
        }

        EventItem build() {
            return new EventItem(this);
        }
    }
}
