// Stand-in: the minified name under which utils/EncUtils.kt reads kotlin.text.Charsets (b = UTF_8).
package i2

import java.nio.charset.Charset

object d_2 {
    @JvmField
    val b: Charset = Charsets.UTF_8
}
