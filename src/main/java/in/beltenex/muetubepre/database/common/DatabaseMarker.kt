package `in`.beltenex.muetubepre.database.common

/**
 * Marker interface
 */
internal interface DatabaseMarker
