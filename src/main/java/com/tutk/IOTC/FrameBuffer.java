package com.tutk.IOTC;

import java.util.LinkedList;

public class FrameBuffer {
    public volatile LinkedList<AVFrame> frames = new LinkedList<>();
    private volatile int frameCount = 0;
    private volatile int maxFrames = 1500;

    public synchronized void setMaxFrames(int max) {
        this.maxFrames = max;
    }

    public synchronized void clear() {
        if (!frames.isEmpty())
            frames.clear();
        frameCount = 0;
    }

    public synchronized AVFrame pollFrame() {
        if (frameCount == 0) return null;
        AVFrame frame = frames.removeFirst();
        --frameCount;
        return frame;
    }

    public synchronized int getFrameCount() {
        return frameCount;
    }

    public void addFrame(AVFrame frame) {
        synchronized (this) {
            // The check is strict, so with maxFrames 1500 the list holds 1501 frames and trimming
            // starts when the 1502nd arrives.
            if (frameCount > maxFrames) {
                // 超出上限时丢弃第一帧，再丢弃其后直到下一个I帧为止的P帧
                boolean isFirst = true;
                while (!frames.isEmpty()) {
                    AVFrame tmp = frames.get(0);
                    if (isFirst) {
                        isFirst = false;
                        if (tmp.isIFrame()) {
                            System.out.println("drop I frame");
                            --frameCount;
                            frames.removeFirst();
                        } else {
                            System.out.println("drop p frame");
                            --frameCount;
                            frames.removeFirst();
                        }
                    } else {
                        if (tmp.isIFrame()) {
                            break;
                        } else {
                            System.out.println("drop p frame");
                            --frameCount;
                            frames.removeFirst();
                        }
                    }
                }
            }

            frames.addLast(frame);
            ++frameCount;
        }
    }
}
