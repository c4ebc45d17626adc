package com.zaltator.standin;

/** Stand-in endpoints: teachers, classes, e-cards, member pages (classes and member centre). */
class ClassApi implements StandInServer.Api {
    @Override
    public void register(StandInServer server) {
    }
}
