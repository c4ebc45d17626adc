package com.zaltator.standin;

/** Stand-in endpoints: update check, announcements list, log collector, mark report, records (background jobs). */
class BackgroundApi implements StandInServer.Api {
    @Override
    public void register(StandInServer server) {
    }
}
