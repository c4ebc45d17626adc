package com.zaltator.standin;

/** Stand-in endpoints: notices and their read state (messages). */
class MessageApi implements StandInServer.Api {
    @Override
    public void register(StandInServer server) {
    }
}
