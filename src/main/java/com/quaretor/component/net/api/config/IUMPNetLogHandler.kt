/*
 * Defines a logging contract for network traffic, where implementers supply output for text,
 * key/value pairs, JSON, throwables and stack traces, and the no-message overload routes a fixed
 * separator line through print(tag, log). The companion pretty-prints JSON in a single character
 * scan, tracking nesting depth and adding a newline plus getSpaceOrTab indentation after openings
 * and commas and before closings. Implementations can call formatJson before printing, as the JSON
 * overload does.
 */
package com.quaretor.component.net.api.config

interface IUMPNetLogHandler {
    fun print(tag: String, log: String)

    fun print(tag: String, key: String, value: String)

    fun print(tag: String) {
        print(tag, "--------------------")
    }

    fun json(tag: String, json: String)

    fun print(tag: String, throwable: Throwable)

    fun print(tag: String, stackTrace: Array<StackTraceElement>)

    companion object {
        // Works on characters only and never parses, so the input is not validated; null returns
        // "". Example: {"a":1} becomes {, newline, one tab, "a": 1, newline, }.
        fun formatJson(json: String?): String {
            if (json == null) {
                return ""
            }

            val result = StringBuilder()
            // Current nesting depth, which is the number of tabs written after each inserted
            // newline.
            var number = 0
            var key = 0.toChar()
            // Character handled in the previous iteration
            var lastKey = 0.toChar()
            val jsonLength = json.length
            var i = 0
            while (i < jsonLength) {
                key = json[i]
                when (key) {
                    '[' -> {
                        number++
                        if (json[i + 1] == ']') {
                            result.append(key)
                        } else {
                            result.run {
                                append(key)
                                append("\n")
                                append(getSpaceOrTab(number))
                            }
                        }
                    }

                    '{' -> {
                        number++
                        result.run {
                            append(key)
                            append("\n")
                            append(getSpaceOrTab(number))
                        }
                    }

                    ',' -> result.run {
                        append(key)
                        append("\n")
                        append(getSpaceOrTab(number))
                    }

                    '}' -> {
                        // Depth drops before indenting so the closing brace lines up with the line
                        // that opened the object.
                        number--
                        result.run {
                            append("\n")
                            append(getSpaceOrTab(number))
                        }
                        result.append(key)
                    }

                    ']' -> {
                        number--
                        // An empty array "[]" stays on one line
                        if (lastKey != '[') {
                            result.run {
                                append("\n")
                                append(getSpaceOrTab(number))
                            }
                        }
                        result.append(key)
                    }

                    ':' -> if (i > 0 && json[i - 1] == '"') {
                        result.run {
                            append(key)
                            append(" ")
                        }
                    } else {
                        result.append(key)
                    }

                    else -> result.append(key)
                }
                i++
                lastKey = key
            }

            return result.toString()
        }

        // Returns tabNum tab characters, so zero or a negative count gives an empty string.
        fun getSpaceOrTab(tabNum: Int): String {
            val sbTab = StringBuffer()
            for (i in 0 until tabNum) {
                sbTab.append('\t')
            }
            return sbTab.toString()
        }

    }
}
