/*
 * Holds a runtime error and writes it as a JavaScript-style object literal with unquoted keys.
 */
package evdarix.milibrisreader.tv.teads.sdk.core.model

import evdarix.milibrisreader.tv.teads.sdk.engine.JsEscape

data class SDKRuntimeError(
    val id: SDKRuntimeErrorType,
    val message: String,
    val componentId: Int?
) {

    /**
     * Example: (MEDIA_FILE_TIMEOUT, "late", null) gives { id : 102, message : 'late'  }, with the
     * componentId entry present only when it is non-null.
     */
    fun toJson(): String {
        return "{ " +
                "id : ${id.code}" +
                ", message : \'${JsEscape.escape(message)}\'" +
                (componentId?.let { ", componentId : $componentId" } ?: "") +
                "  }"
    }

}
