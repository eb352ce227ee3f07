/*
 * Class with no members or state; only its type identifies it.
 */
package `in`.beltenex.muetubepre.e

class PlaceholderEvent
