package com.huawei.accessory.bluetooth.protocol.entity.link;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the payload pieces of one split link message until its end frame arrives.
 */
public class FrameBuffer {
    private final List<byte[]> frames = new ArrayList<>();

    private boolean complete = true;

    public void addFrame(byte[] frame) {
        frames.add(frame);
    }

    public byte[] getFrame(int index) {
        if (index < 0 || index >= frames.size()) {
            return null;
        }
        return frames.get(index);
    }

    public int getFrameCount() {
        return frames.size();
    }

    /**
     * Drops the pieces; an empty buffer counts as complete, so the next start frame begins cleanly.
     */
    public void clear() {
        frames.clear();
        complete = true;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    /**
     * True when no message is half received.
     */
    public boolean hasEndFrame() {
        return complete;
    }
}
