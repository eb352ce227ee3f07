/*
 * Holds four mutable strings for a custom ad entry, each initially empty.
 */
package `in`.beltenex.muetubepre.models

class CustomAdObject {
    var iso3C = ""
    var customUrl = ""
    var backupUrl = ""
    var chain = ""
}
