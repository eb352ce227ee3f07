package `in`.beltenex.muetubepre.activities.radioPlayer.stations.live

import java.net.URLConnection

/**
 * The station's own description from the icy-* headers of its stream: [name] from icy-name,
 * [details] from icy-description (or icy-genre when there is no description).
 */
class ShoutcastInfo(val name: String?, val details: String?, val metadataInterval: Int, val contentType: String?) {

    companion object {
        /** Null when the server sent no icy header at all. */
        fun parse(connection: URLConnection): ShoutcastInfo? {
            val name = connection.getHeaderField("icy-name")
            val description = connection.getHeaderField("icy-description")
            val genre = connection.getHeaderField("icy-genre")
            // A missing or non-numeric icy-metaint gives 0, meaning the stream carries no metadata
            // blocks.
            val metaint = connection.getHeaderField("icy-metaint")?.trim()?.toIntOrNull() ?: 0
            // A metadata interval on its own counts as an icy header.
            if (name == null && description == null && genre == null && metaint == 0) return null
            return ShoutcastInfo(name, description ?: genre, metaint, connection.contentType)
        }
    }
}
