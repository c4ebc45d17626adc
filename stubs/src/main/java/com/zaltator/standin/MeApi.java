package com.zaltator.standin;

/** Stand-in endpoints: user info changes, areas, policy URLs, feedback (me tab and web pages). */
class MeApi implements StandInServer.Api {
    @Override
    public void register(StandInServer server) {
    }
}
