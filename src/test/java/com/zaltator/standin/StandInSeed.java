package com.zaltator.standin;

/** For tests that start from the stand-in's seed: puts its state back. */
public final class StandInSeed {
    private StandInSeed() {
    }

    /** The seeded notices, with their read state as the seed has it. */
    public static void resetNotices() {
        MessageApi.reset();
    }
}
