package `in`.beltenex.muetubepre.models

/**
 * Row and column bounds all default to 0.
 */
class SpecialThanksWordSearchItem {
    var name: String = ""
    var reason: String = ""
    var fromRow: Int = 0
    var fromColumn: Int = 0
    var toRow: Int = 0
    var toColumn: Int = 0
}
