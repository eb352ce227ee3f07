/*
 * Declares an empty interface with no members or behavior.
 */
package `in`.beltenex.muetubepre.database.j

interface DatabaseMarker
