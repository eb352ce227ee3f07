package `in`.beltenex.muetubepre.database.genres

/**
 * DAO of genre_table. No job reads or writes the table yet, so it declares no queries; the
 * database still creates the table and lists this DAO among its required converters.
 */
interface GenreDao
