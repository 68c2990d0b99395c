/*
 * Checks the text SDKRuntimeError.toJson builds. Quotes, backslashes, line breaks and the two
 * Unicode line separators in the message come out escaped inside a single-quoted string, and a
 * null component id drops that field.
 */
package evdarix.milibrisreader.tv.teads.sdk.core.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SDKRuntimeErrorTest {

    @Test
    public void toJsonEscapesTheMessageForJavaScript() {
        SDKRuntimeError error = new SDKRuntimeError(SDKRuntimeErrorType.MEDIA_FILE_TIMEOUT,
                "it's \"late\"\\\n\r\u2028\u2029", 3);

        assertEquals("{ id : 102, message : 'it\\'s \\\"late\\\"\\\\\\n\\r\\u2028\\u2029', componentId : 3  }", error.toJson());
    }

    @Test
    public void toJsonLeavesOutANullComponentId() {
        assertEquals("{ id : 900, message : 'x'  }",
                new SDKRuntimeError(SDKRuntimeErrorType.UNDEFINED_ERROR, "x", null).toJson());
    }
}
