package com.zaltator.standin;

/** Stand-in endpoints: log in, register, codes, devices, tickets, passwords (account jobs). */
class AccountApi implements StandInServer.Api {
    @Override
    public void register(StandInServer server) {
    }
}
