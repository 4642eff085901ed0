/*
 * Holds regular expressions for channel and user IDs, IP-based and domain URLs, and domain names,
 * and checks whole strings against them.
 */
package com.rz.gms.utils

import java.util.regex.Pattern

object RegexMatches {
    const val CHANNEL_PATTERN = "^[a-zA-Z0-9!#\$%&()+\\-:,;<=>?@^_{}|~,]{1,64}\$"
    const val USERID_PATTERN = "^[a-zA-Z0-9!#\$%&()+\\-:,;<=>?@^_{}|~,]{1,64}\$"
    /**
     * Requires the http or https scheme, four dot-separated numbers from 0 to 255, and an optional
     * port.
     */
    const val IP_PATTERN =
        "^https?:\\/\\/(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])(:\\d+)?\$"

    const val DOMAIN_NAME_PATTERN =
        "^(?=^.{3,255}\$)[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+\$"

    const val URL_PATTERN = "^https?:\\/\\/(([a-z0-9]+|[a-z0-9]+[a-z0-9\\-_]*[a-z0-9]+)\\.)+([a-z]+)(:\\d+)?$"

    fun matches(pattern: String?, content: String?): Boolean {
        return Pattern.matches(pattern, content)
    }

    @JvmStatic
    fun main(args: Array<String>) {
        // Prints false, since the empty string lacks the scheme.
        println("RegexMatches.main " + Pattern.matches(URL_PATTERN,""))
    }
}
