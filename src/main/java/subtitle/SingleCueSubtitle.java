/*
 * Holds one cue list that begins at time zero: negative times see no cues, and there is exactly
 * one event, at index 0.
 */
package subtitle;

import java.util.Collections;
import java.util.List;

import l4.p;
import y4.a_2;

final class SingleCueSubtitle implements p {

    private final List cues;

    public SingleCueSubtitle(List cues) {
        this.cues = cues;
    }

    @Override
    public int a(long timeUs) {
        return timeUs < 0 ? 0 : -1;
    }

    @Override
    public long b(int index) {
        a_2.a(index == 0);
        return 0;
    }

    @Override
    public List c(long timeUs) {
        return timeUs >= 0 ? cues : Collections.emptyList();
    }

    @Override
    public int d() {
        return 1;
    }
}
