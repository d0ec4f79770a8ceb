/*
 * Declares the chunk source for DASH playback. A Factory builds one for a period and a chosen set
 * of adaptation set indices, and updateManifest later gives an existing source a new manifest for
 * a given period index.
 */
package com.google.android.exoplayer2.source.dash;

import e4.h_2;

import java.util.List;

import u4.j_2;

import x4.d0_2;
import x4.z_2;

/** A DASH {@link h_2}. */
public interface DashChunkSource extends h_2 {

  /** Factory for {@link DashChunkSource}s. */
  interface Factory {

    DashChunkSource createDashChunkSource(
        z_2 dataSource,
        g4.b_2 manifest,
        int periodIndex,
        int[] adaptationSetIndices,
        j_2 trackSelection,
        int trackType,
        long elapsedRealtimeOffsetMs,
        boolean enableEventMessageTrack,
        List closedCaptionFormats,
        e_2.c_2 playerEmsgCallback,
        d0_2 transferListener);
  }

  void updateManifest(g4.b_2 newManifest, int periodIndex);
}
