package com.zaltator.standin;

/** Stand-in endpoints: homework list, struct, info, rank (task tab). */
class TaskApi implements StandInServer.Api {
    @Override
    public void register(StandInServer server) {
    }
}
