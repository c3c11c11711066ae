package com.cyridor.library.voice.player;

/**
 * 音频可视化的转换类：把 Visualizer 捕获的 FFT 数据换算成分贝值。
 * <p>
 * FFT 数据的排列：fft[0] 为直流分量实部，fft[1] 为奈奎斯特频率实部，
 * 之后每两个字节为一个频点的实部与虚部。
 */
public class AudioVisualConverter {

    /**
     * 平均幅值大于该值时才换算为分贝
     */
    private static final int RATIO = 1;

    /**
     * 将一段 FFT 数据转换为分贝值
     *
     * @param fft Visualizer 回调的波谱数据
     * @return 分贝值，幅值过小时为 0
     */
    public int getVoiceSize(byte[] fft) {
        // 直流与奈奎斯特分量各只有实部
        double sum = Math.abs(fft[0]) + Math.abs(fft[1]);
        int count = 2;
        for (int i = 2; i + 1 < fft.length; i += 2) {
            sum += Math.hypot(fft[i], fft[i + 1]);
            count++;
        }
        double amplitude = sum / count;
        double db = 0;
        if (amplitude > RATIO) {
            db = 20 * Math.log10(amplitude);
        }
        return (int) db;
    }
}
