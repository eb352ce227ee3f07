package `in`.beltenex.muetubepre

/** Pref keys the main service reads at start. */
object PrefKeys {
    fun storedKey(): String = "storedKey"
}
