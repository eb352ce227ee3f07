/*
 * Enumerates three categories, TAG, LOCATION and LANGUAGE, with no data.
 */
package `in`.beltenex.muetubepre.views.dialogs.radiotags

enum class RadioTagCategory {
    TAG,
    LOCATION,
    LANGUAGE
}
