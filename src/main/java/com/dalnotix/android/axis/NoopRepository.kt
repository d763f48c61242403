package com.dalnotix.android.axis

/**
 * Declares no members, so it compiles only while every DalnotixRepository member has a default
 * body.
 */
class NoopRepository : DalnotixRepository {

}
