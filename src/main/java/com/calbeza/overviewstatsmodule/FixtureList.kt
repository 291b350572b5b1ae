/*
 * Holds a mutable list of fixtures, exposed as a JVM field and through getFixtures.
 */
package com.calbeza.overviewstatsmodule

class FixtureList {
    @JvmField val fixtures: MutableList<Fixture> = mutableListOf()

    fun addFixture(fixture: Fixture, sortValue: Double?) {
    }

    fun getFixtures(): List<Fixture> {
        return fixtures
    }
}
