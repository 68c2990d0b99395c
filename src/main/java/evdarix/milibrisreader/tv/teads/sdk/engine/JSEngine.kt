/*
 * Contract for a JavaScript engine: sending, evaluating, adding bridges and closing.
 */
package evdarix.milibrisreader.tv.teads.sdk.engine

import tv.teads.sdk.engine.bridges.BridgeInterface

interface JSEngine {
    suspend fun send(jsCall: JsCall): Any?
    fun close()
    fun addBridge(name: String, bridgeInterface: BridgeInterface)
    fun evaluate(jsCall: JsCall)
}
