package com.zaltator.standin;

/** Stand-in endpoints: system config, the announcement file (core). */
class SystemApi implements StandInServer.Api {
    @Override
    public void register(StandInServer server) {
    }
}
