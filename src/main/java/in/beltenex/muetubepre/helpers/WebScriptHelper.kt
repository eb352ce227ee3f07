/*
 * Builds the JavaScript snippets that the app runs in a web page, and supplies small locale,
 * device, URL and SQL helpers alongside them. A script template comes in as a string, and
 * injectPlaceholders or injectRadioPlaceholders swaps its >>NAME<< tokens for values. Free-text
 * values go through escapeScriptString first. Many methods read preferences through Prefs using
 * App.AppContext, so that context must exist before they are called. The URL parsers return an
 * empty string instead of throwing on input they can't match, and the two where-clause builders
 * produce SQL fragments that compare joined columns with LIKE.
 */
package `in`.beltenex.muetubepre.helpers

import android.content.res.Configuration
import android.os.Build
import android.util.Patterns
import android.webkit.URLUtil
import android.webkit.WebResourceResponse
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.config.AppConfig
import `in`.beltenex.muetubepre.utils.Prefs
import java.io.InputStream
import java.net.URI
import java.util.Locale
import java.util.MissingResourceException
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean
import `in`.beltenex.muetubepre.utils.toSharedPrefString
import `in`.beltenex.muetubepre.utils.toLowerEnglish
import `in`.beltenex.muetubepre.utils.toUpperEnglish

object WebScriptHelper {

    /**
     * The empty catch swallows any error thrown by the given code inside the page, so it never
     * reaches the caller of the script.
     */
    fun wrapInTryCatch(javaScriptFunction: String): String {
        return "try { $javaScriptFunction } catch (err) { }"
    }

    /**
     * The first argument goes after typeof, so it must be a bare name without brackets; the second
     * runs only if that name is a function when the script executes. The result starts with a
     * space so it can be appended to other script text.
     */
    fun wrapFunctionCall(javaScriptFunctionWithoutBrackets: String, javaScriptFunctionToExecue: String): String {
        return " if (typeof $javaScriptFunctionWithoutBrackets === 'function'){ $javaScriptFunctionToExecue }"
    }

    /**
     * Hour is expected in 0 to 23. In 12-hour mode, (0, 5) gives "12:05am", (12, 0) gives
     * "12:00pm" and (13, 30) gives "1:30pm", with no padding on the hour. In 24-hour mode, (9, 5)
     * gives "09:05".
     */
    fun formatTime(hour: Int, minute: Int): String {
        val minuteString = if (minute < 10) { "0$minute" } else { "$minute" }
        return if (FunctionHelper.uses12HourFormat()) {
            if (hour < 12) {
                if (hour == 0) { "12:${minuteString}am" }
                else { "$hour:${minuteString}am" }
            } else {
                if (hour == 12) { "12:${minuteString}pm" }
                else { "${hour - 12}:${minuteString}pm" }
            }
        } else {
            if (hour < 10) { "0$hour:$minuteString" }
            else { "$hour:$minuteString" }
        }
    }

    /**
     * isO3Country throws MissingResourceException when the country has no three-letter code; the
     * catch then returns the locale's own country code unchanged.
     */
    fun getIso3Country(): String {
        return try {
            Locale.getDefault().isO3Country
        } catch (exception: MissingResourceException) {
            Locale.getDefault().country
        }
    }

    fun getCountryName(): String {
        return Locale.getDefault().displayCountry
    }

    /**
     * The language comes from preference "lc304" and falls back to the device language; a missing
     * three-letter code falls back to the plain language code, as in getIso3Country.
     */
    fun getIso3Language(): String {
        return try {
            Locale(Prefs.getString(App.AppContext, "lc304", Locale.getDefault().language)).isO3Language
        } catch (ex: MissingResourceException) {
            Locale(Prefs.getString(App.AppContext, "lc304", Locale.getDefault().language)).language
        }
    }

    fun getSupportedAbis(): String {
        return Build.SUPPORTED_ABIS.joinToString(", ")
    }

    /**
     * Either check is enough, so a string the WEB_URL pattern accepts without a scheme, such as
     * "example.com", still passes.
     */
    fun isValidUrl(url: String): Boolean {
        return URLUtil.isValidUrl(url) || Patterns.WEB_URL.matcher(url).matches()
    }

    /**
     * Declares global JS variables for user, device and app state. String values go between single
     * quotes exactly as read, and booleans and numbers go in unquoted. The opened-count defaults
     * to 1 when the preference is unset.
     */
    fun buildUserInfoScript(): String {
        var internalJavaScript = ""
        internalJavaScript += "var userCustomId = '" + "cid302".toSharedPrefString("") + "';"
        internalJavaScript += "var userToken = '" + "fbt21".toSharedPrefString("") + "';"
        internalJavaScript += "var userHasPaid = " + "uhp232".toSharedPrefBoolean(false) + ";"
        internalJavaScript += "var userPurchaseOrderId = '" + "poid232".toSharedPrefString("") + "';"
        internalJavaScript += "var userIso3countryCode = '" + getIso3Country() + "';"
        internalJavaScript += "var userIso3LanguageCode = '" + getIso3Language() + "';"
        internalJavaScript += "var userManufacturer = '" + Build.MANUFACTURER + "';"
        internalJavaScript += "var userModel = '" + Build.MODEL + "';"
        internalJavaScript += "var userAndroidOS = " + Build.VERSION.SDK_INT + ";"
        internalJavaScript += "var userCurrentAppVersion = '" + FunctionHelper.getAppVersionName() + "';"
        internalJavaScript += "var userAppOpenedCount = " + Prefs.getInt(App.AppContext, "nottahbo222", 1) + ";"
        internalJavaScript += "var userIsTablet = " + FunctionHelper.isTablet() + ";"
        internalJavaScript += "var userIsDarkMode = " + FunctionHelper.isDarkMode() + ";"
        internalJavaScript += "var userPlayStoreAvailable = " + FunctionHelper.isPlayStoreInstalled() + ";"
        internalJavaScript += "var supportedABIS = '" + getSupportedAbis() + "';"
        return WebScriptHelper.wrapInTryCatch(internalJavaScript)
    }

    fun getLocalizedText(locale: Locale, id: Int): String {
        val configuration: Configuration = App.AppContext.resources.configuration
        // The copy is changed, not the live configuration, so the lookup uses the given locale
        // while the app's own locale stays as it is.
        val newConfiguration = Configuration(configuration)
        newConfiguration.setLocale(locale)
        return App.AppContext.createConfigurationContext(newConfiguration).getText(id).toString()
    }

    fun buildVideoScript(videoID :String) : String{
        // Only the domain and video-id tokens are filled, with the domain read from the preference
        // under AppConfig.dnisTag.
        return WebScriptHelper.injectPlaceholders(Prefs.getString(App.AppContext,"standardVideoURL"),
            Prefs.getString(App.AppContext,AppConfig.dnisTag,""),videoID)
    }

    fun resolveStringResource(identifier: String): String {
        try {
            // The name is looked up among the platform's "android" strings, not the app's. An
            // unknown name gives id 0, getString throws, and the identifier itself is returned.
            val identifierValue = App.AppContext.getString(App.AppContext.resources.getIdentifier(identifier, "string", "android"))
            return identifierValue
        } catch (exception: Exception) {
            return identifier
        }
    }

    fun createTextResponse(data: InputStream): WebResourceResponse? { return WebResourceResponse("text/plain", "UTF-8", data) }

    fun extractDomain(url: String) : String {
        try {
            val siteAddress = URI(url)
            var host: String = siteAddress.host
            if (host.startsWith("m.")) {
                host = host.substring(2)
            }
            if (host.startsWith("www.")) {
                host = host.substring(4)
            }
            if (host.endsWith(".com")) {
                host = host.substring(0, host.length - 4)
            }
            if (host.endsWith(".co.uk")) {
                host = host.substring(0, host.length - 6)
            }
            if (host.endsWith(".org")) {
                host = host.substring(0, host.length - 4)
            }
            if (host.endsWith(".net")) {
                host = host.substring(0, host.length - 4)
            }
            return host.uppercase(Locale.getDefault())
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Only audio and video elements present when the script runs are paused.
     */
    fun getPauseMediaScript(): String { return "let elementsToCheck = (Array.prototype.slice.call(document.getElementsByTagName('audio'))).concat(Array.prototype.slice.call(document.getElementsByTagName('video')));Array.from(elementsToCheck ).forEach(element => {element.pause();});" }

    fun extractVideoId(url: String?): String {
        var urlParameter = ""
        if (url == null) return ""
        try {
            // The "feature=" parameter carrying the dotted domain form is removed before parsing.
            val cleanedURL = url.replace("feature=" + insertDomainDot(Prefs.getString(App.AppContext,AppConfig.dnisTag,"")), "")
            if (cleanedURL.contains(".be/")) {
                val parts = cleanedURL.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val lastSegment = parts[parts.size - 1]
                urlParameter = lastSegment.split("&|\\#|\\?".toRegex())[0]
            } else {
                // The parameter name comes from preference "vURLParameter", and the URL is split
                // at that name followed by "=".
                val aroundParameter = cleanedURL.split((Prefs.getString(App.AppContext,"vURLParameter") + "=").toRegex()
                ).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Everything after the parameter name is cut at the first &, #, ? or /, so only
                // the id itself remains. A URL without the parameter makes aroundParameter[1] throw, and the
                // empty result below is returned.
                val parts2 = aroundParameter[1].split("&|\\#|\\?|\\/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                urlParameter = parts2[0]
            }

        } catch (e: Exception) {
        }
        return urlParameter
    }

    fun extractListId(url: String?): String {
        var urlParameter = ""
        if (url == null) return ""
        try {
            // The id is the text after the first "list=", up to &, #, ? or /, so
            // "...?list=PL1&index=2" gives "PL1". Without "list=", parts[1] throws and "" is
            // returned.
            val parts = url.split(("list" + "=").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val parts2 = parts[1].split("&|\\#|\\?|\\/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            urlParameter = parts2[0]
        } catch (e: Exception) {
        }
        return urlParameter
    }

    /**
     * Each token is replaced only when its argument is non-null, so tokens for omitted arguments
     * stay in the script. Ids, the search query and the playlist name are escaped; seconds,
     * play-next, index, time string and the booleans are inserted as given.
     */
    fun injectPlaceholders(javaScript: String, domain: String? = null, videoId: String? = null, videoSeconds: String? = null, playlistId: String? = null, playlistPlayNext: String? = null, playlistIndex: String? = null, videoTimeString: String? = null, searchQuery: String? = null, channelId: String? = null, boolValue: Boolean? = null, addToPlaylistName: String? = null, darkMode: Boolean? = null): String {
        var internalJavaScript =javaScript

        // An empty domain skips the whole block, including the >>MUETUBE_IS_ALLOWED<< token, which
        // takes App.isAppReady().
        if (domain!=null && domain.isNotEmpty()) {
            internalJavaScript = internalJavaScript.replace(">>MUETUBE_IS_ALLOWED<<".toRegex(), App.isAppReady().toString())
            internalJavaScript = internalJavaScript.replace(">>PROPER_MUETUBE_DOMAIN<<".toRegex(), formatDomainCase(domain!!))
            internalJavaScript = internalJavaScript.replace(">>LOWER_MUETUBE_DOMAIN<<".toRegex(), domain!!.toLowerEnglish())
            internalJavaScript = internalJavaScript.replace(">>UPPER_MUETUBE_DOMAIN<<".toRegex(), domain!!.toUpperEnglish())
            internalJavaScript = internalJavaScript.replace(">>SHORTENED_MUETUBE_DOMAIN<<".toRegex(), insertDomainDot(domain!!))
        }


        if (videoId!=null) {
            // This uses plain-text replace, and the escaping keeps quotes in the id from closing
            // the surrounding JS string.
            internalJavaScript = internalJavaScript.replace(">>MUETUBE_VIDEO_ID<<", escapeScriptString(videoId!!))
        }

        if (videoSeconds!=null) {
            internalJavaScript = internalJavaScript.replace(">>MUETUBE_VIDEO_SECONDS<<".toRegex(), videoSeconds!!)
        }

        if (playlistId!=null) {
            internalJavaScript = internalJavaScript.replace(">>MUETUBE_PLAYLIST_ID<<", escapeScriptString(playlistId!!))
        }

        if (playlistPlayNext!=null) {
            internalJavaScript = internalJavaScript.replace(">>MUETUBE_PLAYLIST_PLAYNEXT<<".toRegex(), playlistPlayNext!!)
        }

        if (playlistIndex!=null) {
            internalJavaScript = internalJavaScript.replace(">>MUETUBE_PLAYLIST_INDEX<<".toRegex(), playlistIndex!!)
        }

        if (videoTimeString!=null) {
            internalJavaScript = internalJavaScript.replace(">>MUETUBE_VIDEO_TIME_STRING<<".toRegex(), videoTimeString!!)
        }


        if (searchQuery!=null) {
            internalJavaScript = internalJavaScript.replace(">>MUETUBE_SEARCH_QUERY<<", escapeScriptString(searchQuery!!))
        }

        if (channelId!=null) {
            internalJavaScript = internalJavaScript.replace(">>MUETUBE_CHANNEL_ID<<", escapeScriptString(channelId!!))
        }

        if (boolValue!=null) {
            internalJavaScript = internalJavaScript.replace(">>MUETUBE_BOOLEAN<<".toRegex(), boolValue!!.toString())
        }

        if (addToPlaylistName!=null) {
            internalJavaScript = internalJavaScript.replace(">>MUETUBE_ADD_TO_PLAYLIST_NAME<<", escapeScriptString(addToPlaylistName!!))
        }

        if (darkMode!=null) {
            internalJavaScript = internalJavaScript.replace(">>MUETUBE_DARK_MODE<<".toRegex(), darkMode!!.toString())
        }

        return internalJavaScript
    }

    private fun escapeScriptString(value: String): String {
        val builder = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '\\' -> builder.append("\\\\")
                '\'' -> builder.append("\\'")
                '"' -> builder.append("\\\"")
                '`' -> builder.append("\\`")
                '$' -> builder.append("\\\$")
                '\n' -> builder.append("\\n")
                '\r' -> builder.append("\\r")
                '<', '>', '\u2028', '\u2029' -> builder.append(String.format(Locale.ROOT, "\\u%04x", c.code))
                else -> if (c < ' ') {
                    builder.append(String.format(Locale.ROOT, "\\u%04x", c.code))
                } else {
                    builder.append(c)
                }
            }
        }
        return builder.toString()
    }

    /**
     * Both values are inserted with no escaping.
     */
    fun injectRadioPlaceholders(javaScript: String, radioServer: String? = null, encodedQuery: String? = null): String {
        var internalJavaScript =javaScript

        if (radioServer!=null) {
            internalJavaScript = internalJavaScript.replace(">>MUETUBE_RADIO_SERVER<<".toRegex(), radioServer!!)
        }

        if (encodedQuery!=null) {
            internalJavaScript = internalJavaScript.replace(">>MUETUBE_RADIO_ENCODED_QUERY<<".toRegex(), encodedQuery!!)
        }

        return internalJavaScript
    }



    /**
     * Only names of exactly 7 characters change: a dot goes before the last two, so "abcdefg"
     * becomes "abcde.fg". Other lengths are returned as given.
     */
    fun insertDomainDot(domainName: String): String {
        var formattedDomain = domainName
        if (domainName.length == 7) {
            formattedDomain = domainName.substring(0, 5) + "." + domainName.substring(5, 7)
        }
        return formattedDomain
    }

    /**
     * For example, "abcdefg" becomes "AbcDefg"; names of any other length are returned unchanged.
     */
    fun formatDomainCase(domainName: String): String {
        var internalJavaScript = domainName
        if (domainName.length == 7) {
            // Capitalise the first and fourth letters, lowercase the rest
            internalJavaScript = internalJavaScript.mapIndexed { i, c -> if (i == 0 || i == 3) { c.uppercaseChar() } else { c.lowercaseChar() } }.joinToString("")
        }
        return internalJavaScript
    }

    fun normalizeDomain(domain: Any): String {
        var internalJavaScript = ""
        try {
            internalJavaScript = domain.toString().trim()
            // "https" is removed before "http" so that no stray "s" is left behind. Each step
            // removes every match in the string, not only at its ends.
            internalJavaScript = internalJavaScript.replace("https".toRegex(), "")
            internalJavaScript = internalJavaScript.replace("http".toRegex(), "")
            internalJavaScript = internalJavaScript.replace(":".toRegex(), "")
            internalJavaScript = internalJavaScript.replace("/".toRegex(), "")
            internalJavaScript = internalJavaScript.replace("m.".toRegex(), "")
            internalJavaScript = internalJavaScript.replace("www.".toRegex(), "")
            internalJavaScript = internalJavaScript.replace(".com".toRegex(), "")
            internalJavaScript = internalJavaScript.replace(".co.uk".toRegex(), "")
            internalJavaScript = internalJavaScript.replace(" ".toRegex(), "")
        } catch (e: Exception) {
            //  doNothing
        }

        return internalJavaScript
    }
    
    /**
     * Needs at least one column, or the substring below goes out of range. With ids id1 and id2
     * and columns a and b, the result is ((a || ' ' || b) LIKE 'id1') OR ((a || ' ' || b) LIKE
     * 'id2'). Single quotes in ids are doubled for SQL.
     */
    fun buildPlaylistWhereClause(listOfPlaylistIds: MutableList<String>, searchableColumns: MutableList<String>): String {
        var whereClause = "("

        // An empty id list still produces a single clause
        val listToSearch = if (listOfPlaylistIds.isEmpty()) {
                listOf("")
            } else {
                listOfPlaylistIds
            }

        listToSearch.forEach {
            whereClause +="("
            searchableColumns.forEach{
                    column -> whereClause += column+" || ' ' || "
            }
            // Drop the trailing column separator
            whereClause = whereClause.substring(0, whereClause.length - 10)
            // The separator " || ' ' || " is 11 characters, so cutting 10 leaves one trailing
            // space, which trim removes.
            whereClause = whereClause.trim()
            whereClause += ") LIKE '${it.replace("'", "''")}') OR ("
        }

        // Drop the trailing " OR (" joiner
        whereClause = whereClause.substring(0, whereClause.length - 5)
        return whereClause
    }

    /**
     * Every distinct space-separated word must appear somewhere in the joined columns, because the
     * conditions are ANDed and each word is wrapped in %. Empty input returns "", so the caller
     * must handle a missing clause.
     */
    fun buildSearchWhereClause(searchWordsString: String, searchableColumns: MutableList<String>): String {
        if (searchWordsString.isEmpty()) {
                return ""
        }
        var whereClause = "("

        // distinct keeps a repeated word from adding the same condition twice.
        searchWordsString.split(" ").distinct().forEach {
            whereClause += "("
            searchableColumns.forEach{
                    column -> whereClause += column+" || ' ' || "
            }
            // Drop the trailing column separator
            whereClause = whereClause.substring(0, whereClause.length - 10)
            whereClause = whereClause.trim()
            whereClause += ") LIKE '%${it.replace("'", "''")}%') AND ("
        }

        // Drop the trailing " AND (" joiner
        whereClause = whereClause.substring(0, whereClause.length - 6)
        return whereClause
    }
}
