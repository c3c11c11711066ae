/*
 * Moves a LoopView by a given offset in shrinking steps, one per run. Each call shifts
 * totalScrollY by a tenth of the distance still left and sends message 1000 to the view's handler.
 * When nothing is left, it cancels the scheduled task and sends 3000.
 */
package org.cyridor.hello.chat.sweepstake;

final class SmoothScrollTimerTask implements Runnable {

    final LoopView loopview;
    int realTotalOffset, realOffset;
    int offset;

    SmoothScrollTimerTask(LoopView loopview, int offset) {
        this.loopview = loopview;
        this.offset = offset;
        this.realTotalOffset = Integer.MAX_VALUE;
        this.realOffset = 0;
    }

    @Override
    public final void run() {

            // Integer.MAX_VALUE marks the first run; the remaining distance is taken from offset
            // only then.
            if(realTotalOffset == Integer.MAX_VALUE){
                realTotalOffset = offset;
            }
            //把要滚动的范围细分成10小份，按10小份单位来重绘
            realOffset = (int)((float)realTotalOffset * 0.1F);
            // Truncation gives 0 once less than 10 is left, so the step is forced to 1 in the
            // offset's direction. For example, offset 25 moves 2, 2, 2, then 1 per run until 0.
            if(realOffset == 0){
                if(realTotalOffset < 0){
                    realOffset = -1;
                }else{
                    realOffset = 1;
                }
            }

            if(Math.abs(realTotalOffset) <= 0){
                loopview.cancelFuture();
                loopview.handler.sendEmptyMessage(3000);
            }else{
                loopview.totalScrollY = loopview.totalScrollY + realOffset;

                loopview.handler.sendEmptyMessage(1000);

                realTotalOffset = realTotalOffset - realOffset;

            }
    }
}
