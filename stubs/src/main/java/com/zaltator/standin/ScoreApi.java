package com.zaltator.standin;

/** Stand-in endpoints: upload form, audio mark, poll, long link scoring (spoken answers). */
class ScoreApi implements StandInServer.Api {
    @Override
    public void register(StandInServer server) {
    }
}
