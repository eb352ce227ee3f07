/*
 * Gets the time from an NTP pool server over UDP using the server's transmit timestamp, and passes
 * it through FunctionHelper.convertDate. Any failure, such as DNS or network errors, returns null.
 */
package `in`.beltenex.muetubepre.helpers

import org.apache.commons.net.ntp.NTPUDPClient
import org.apache.commons.net.ntp.TimeInfo
import java.net.InetAddress
import java.util.Date

suspend fun getUTCTime(): Date? {
    return try {
        val timeClient = NTPUDPClient()
        val inetAddress: InetAddress = InetAddress.getByName("2.android.pool.ntp.org")
        val timeInfo: TimeInfo = timeClient.getTime(inetAddress)
        val returnTime = timeInfo.message.transmitTimeStamp.time   //server time
        val date = Date(returnTime)
        FunctionHelper.convertDate(date)
    } catch (e: Exception) {
        null
    }
}
