/*
 * Runs subtitle decoding over fixed pools of 10 input buffers and 2 output buffers. A caller takes
 * an input with c(), fills it, and returns it with d(); queued inputs are ordered by h and then by
 * arrival. Each b() call decodes queued inputs whose h is at or before positionUs, until one
 * yields an output or the queue runs out. Output buffers return to their pool through m(), and
 * flush sends every input back to its pool.
 */
package subtitle;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

import l4.p;
import l4.q_2;
import l4.t_2;
import l4.u_2;
import y4.a_2;

abstract class SubtitleDecoder implements q_2 {

    private final ArrayDeque availableInputBuffers;
    private final ArrayDeque availableOutputBuffers;
    private final PriorityQueue queuedInputBuffers;
    private InputBuffer currentInputBuffer;
    private long nextSequenceNumber;
    private long positionUs;

    public SubtitleDecoder() {
        availableInputBuffers = new ArrayDeque();
        for (int i = 0; i < 10; i++) {
            availableInputBuffers.add(new InputBuffer());
        }
        availableOutputBuffers = new ArrayDeque();
        for (int i = 0; i < 2; i++) {
            availableOutputBuffers.add(new OutputBuffer());
        }
        queuedInputBuffers = new PriorityQueue();
    }

    @Override
    public void a(long positionUs) {
        this.positionUs = positionUs;
    }

    @Override
    public t_2 c() {
        // Only one input may be out at a time, so it must be queued before another is taken.
        a_2.g(currentInputBuffer == null);
        if (availableInputBuffers.isEmpty()) return null;
        return currentInputBuffer = (InputBuffer) availableInputBuffers.pollFirst();
    }

    @Override
    public void d(Object inputBuffer) {
        queueInputBuffer((t_2) inputBuffer);
    }

    @Override
    public void flush() {
        nextSequenceNumber = 0;
        positionUs = 0;
        while (!queuedInputBuffers.isEmpty()) {
            releaseInputBuffer((InputBuffer) queuedInputBuffers.poll());
        }
        if (currentInputBuffer != null) {
            releaseInputBuffer(currentInputBuffer);
            currentInputBuffer = null;
        }
    }

    @Override
    public u_2 b() {
        if (availableOutputBuffers.isEmpty()) {
            return null;
        }
        // b() does nothing while both output buffers are out, which keeps inputs queued until one
        // is released.
        while (!queuedInputBuffers.isEmpty() && ((InputBuffer) queuedInputBuffers.peek()).h <= positionUs) {
            InputBuffer inputBuffer = (InputBuffer) queuedInputBuffers.poll();
            // An input with j() set yields an output marked with e(4) without being decoded.
            if (inputBuffer.j()) {
                u_2 outputBuffer = (u_2) availableOutputBuffers.pollFirst();
                outputBuffer.e(4);
                releaseInputBuffer(inputBuffer);
                return outputBuffer;
            }
            decode(inputBuffer);
            if (isSubtitleReady()) {
                p subtitle = getSubtitles();
                // When subtitles are ready but the input has i() set, no output is produced and
                // the input is only released.
                if (!inputBuffer.i()) {
                    u_2 outputBuffer = (u_2) availableOutputBuffers.pollFirst();
                    outputBuffer.n(inputBuffer.h, subtitle, Long.MAX_VALUE);
                    releaseInputBuffer(inputBuffer);
                    return outputBuffer;
                }
            }
            releaseInputBuffer(inputBuffer);
        }
        return null;
    }

    @Override
    public void release() {
    }

    public void queueInputBuffer(t_2 inputBuffer) {
        // Only the buffer handed out by c() may be queued; one with i() set goes straight back to
        // the pool without a sequence number.
        a_2.a(inputBuffer == currentInputBuffer);
        if (inputBuffer.i()) {
            releaseInputBuffer(currentInputBuffer);
        } else {
            // Sequence numbers keep arrival order among inputs with equal h, and flush resets them
            // to 0.
            currentInputBuffer.sequenceNumber = nextSequenceNumber++;
            queuedInputBuffers.add(currentInputBuffer);
        }
        currentInputBuffer = null;
    }

    protected abstract void decode(t_2 inputBuffer);

    protected abstract p getSubtitles();

    protected abstract boolean isSubtitleReady();

    private void releaseInputBuffer(InputBuffer inputBuffer) {
        inputBuffer.f();
        availableInputBuffers.add(inputBuffer);
    }

    protected void releaseOutputBuffer(u_2 outputBuffer) {
        outputBuffer.f();
        availableOutputBuffers.add(outputBuffer);
    }

    private final class OutputBuffer extends u_2 {
        @Override
        public final void m() {
            releaseOutputBuffer(this);
        }
    }

    private static final class InputBuffer extends t_2 implements Comparable {
        private long sequenceNumber;

        @Override
        public int compareTo(Object o) {
            InputBuffer other = (InputBuffer) o;
            // Buffers with j() set sort after all others; for example, two others with the same h
            // and sequence numbers 3 and 5 come out as 3, then 5.
            if (j() != other.j()) {
                return j() ? 1 : -1;
            }
            long delta = h - other.h;
            if (delta == 0) {
                delta = sequenceNumber - other.sequenceNumber;
                if (delta == 0) {
                    return 0;
                }
            }
            return delta > 0 ? 1 : -1;
        }
    }
}
