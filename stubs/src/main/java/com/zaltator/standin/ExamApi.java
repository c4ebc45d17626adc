package com.zaltator.standin;

/** Stand-in endpoints: sets' structure, score sync and detail (exam). */
class ExamApi implements StandInServer.Api {
    @Override
    public void register(StandInServer server) {
    }
}
