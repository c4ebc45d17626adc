package com.zaltator.standin;

/** Stand-in endpoints: areas, books, units, sets, the common package (learn tab). */
class LearnApi implements StandInServer.Api {
    @Override
    public void register(StandInServer server) {
    }
}
