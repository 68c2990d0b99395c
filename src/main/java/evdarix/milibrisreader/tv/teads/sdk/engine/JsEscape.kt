package evdarix.milibrisreader.tv.teads.sdk.engine

object JsEscape {
    /*
        Escapes quotes, backslashes and line terminators for use inside a JS string literal
     */
    fun escape(string: String) : String {
        // U+2028 and U+2029 are escaped because older JS ends string literals at them. For
        // example, a"b becomes a\"b, and a newline becomes backslash n.
        val jsonStringPattern =  "[\"'\\\\\\n\\r\\u2028\\u2029]".toRegex()

        return jsonStringPattern.replace(string, transform = { matchResult ->
            val matchString = matchResult.value
            when (matchString) {
                "\"","'","\\"-> "\\" + matchString
                "\n" -> "\\n"
                "\r" -> "\\r"
                "\u2028" ->"\\u2028"
                "\u2029" -> "\\u2029"
                else -> matchString
            }
        })
    }
}
