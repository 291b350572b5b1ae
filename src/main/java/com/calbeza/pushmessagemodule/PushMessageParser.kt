package com.calbeza.pushmessagemodule

import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.PushMessageDelegate
import com.calbeza.gen6.net.Delimiter
import com.calbeza.gen6.net.StreamMessage
import kotlin.jvm.internal.Ref
import logging.EntryType
import logging.LogLevel
import logfields.LogFieldFactory

/**
 * Each instance registers itself with the data factory when it is built, so constructing one is
 * enough to start receiving stream messages.
 */
class PushMessageParser : PushMessageDelegate {

    var listener: MessageListener? = null
    private var received = false

    init {
        GlobalState.getDataFactory().addDelegate(this)
    }

    /**
     * Writes src at offset, then one delimiter byte, advancing offset by src.size + 1; dest must
     * have room for both.
     */
    private fun appendBytes(dest: ByteArray, offset: Ref.IntRef, src: ByteArray, delimiter: Byte) {
        System.arraycopy(src, 0, dest, offset.element, src.size)
        offset.element += src.size
        dest[offset.element++] = delimiter
    }

    /**
     * Byte 0 is never read; a record begins at a record delimiter and its fields are split by
     * field delimiters.
     */
    override fun onMessageReceived(message: StreamMessage) {
        received = true

        // 1. Initial checks
        if (message.data.size <= 1) {
            // A payload of one byte or less has nothing after the skipped first byte.
            return
        }

        var currentMessage: PushMessage? = null
        var start = -1
        var sendMessage = false
        val data = message.data

        var fieldIndex = 0

        // 2. Index-based loop for more control.
        var i = 1
        while (i < data.size) {
            val char = data[i]

            // Rule 1 & Start: Handle RECORD_DELIM
            if (char == Delimiter.RECORD_DELIM.code) {
                // A new record delimiter flushes the record built so far before starting the next
                // one.
                if (currentMessage != null) {
                    val field = MessageField.entries.find { it.index == fieldIndex }
                    if (field != null && i > start + 1) {
                        storeField(currentMessage, field, String(data.copyOfRange(start + 1, i), Charsets.UTF_8))
                    }
                    listener?.onMessage(currentMessage)
                }
                // Start a new message object
                currentMessage = PushMessage()
                // Reset state for the new message
                fieldIndex = 0
                // Start the substring counter from the *end* of this delimiter
                start = i
            } else if (char == Delimiter.FIELD_DELIM.code) {
                // Mark that we have crossed a field boundary
                if (start != -1) {
                    // Boundaries seen before the first record delimiter are ignored because start
                    // is still -1.
                    sendMessage = true
                }
            }

            // Rule 3: End of loop

            if (i + 1 >= data.size && start != i) {
                // Treats the last byte as the end of a field; bumping i makes copyOfRange include
                // it and makes i equal data.size below. Example: [x, RS, 'a', FS, 'A'] gives
                // messageId "a" and action A.
                sendMessage = true;
                i++
            }

            // Rule 2: Field Boundary Crossed
            if (sendMessage) {
                // A field boundary with no open record carries nothing to store.
                if (currentMessage == null) {
                    // Reset the boundary marker and continue scanning
                    sendMessage = false
                    i++
                    continue
                }

                // 3. Determine the field type based on the count of preceding FIELD_DELIMs.
                val field = MessageField.entries.find { it.index == fieldIndex }

                if (field != null) {
                    // Ensure substring boundaries are correct (start + 1 correctly places us after the delimiter)
                    val newMessage = String(data.copyOfRange(start + 1, i), Charsets.UTF_8)

                    // 4. Map the field to the property of the PushMessage object.
                    when (field) {
                        MessageField.id -> currentMessage!!.messageId = newMessage
                        // valueOf throws IllegalArgumentException for any code other than A, D or
                        // U, and the exception leaves this method.
                        MessageField.action -> currentMessage!!.action = MessageAction.valueOf(newMessage)
                        MessageField.impactId -> currentMessage!!.impactId = newMessage
                        MessageField.type -> currentMessage!!.messageType = newMessage
                        MessageField.subject -> currentMessage!!.subject = newMessage
                        MessageField.expiryTime -> currentMessage!!.expiryTime = newMessage
                        MessageField.numTemplates -> currentMessage!!.template = newMessage
                    }

                    // Increment field count *after* processing the current field
                    fieldIndex++
                    start = i
                } else {
                    // Fields past index 6 are logged and not stored.
                    GlobalState.getLogger().log(
                        "Unknown Field index",
                        LogLevel.WARN,
                        LogFieldFactory.create("Index", fieldIndex.toString()),
                        entryType = EntryType.PUSH_MESSAGE_CONNECTION_ENTRY
                    )
                }

                // The final record is emitted only here, since no record delimiter follows it.
                if (i == data.size) {
                    listener?.onMessage(currentMessage)
                }

                // Reset the boundary marker and continue scanning
                sendMessage = false
            }

            // 5. Advance the loop index
            i++
        }

    }

    private fun storeField(message: PushMessage, field: MessageField, value: String) {
        when (field) {
            MessageField.id -> message.messageId = value
            MessageField.action -> message.action = MessageAction.valueOf(value)
            MessageField.impactId -> message.impactId = value
            MessageField.type -> message.messageType = value
            MessageField.subject -> message.subject = value
            MessageField.expiryTime -> message.expiryTime = value
            MessageField.numTemplates -> message.template = value
        }
    }

    override fun onMessageSent(message: StreamMessage) {
        // No-op
    }

    override fun onInfoReceived(info: AttributeBlock) {
        // No-op
    }


    /**
     * Nothing is sent when there is no session token.
     */
    fun sendCommand() {
        val sessionToken = CookieStoreManager.getInstance().getSessionToken()
        if (sessionToken != null) {
            val sessionTokenBytes = sessionToken.toByteArray(Charsets.UTF_8)
            val command = "getMessage".toByteArray(Charsets.UTF_8)
            val platformNameBytes = "SPTBK".toByteArray()
            val platformVersionBytes =
                GlobalState.getLazyHandlerTwo().getPlatformVersion().toByteArray(Charsets.UTF_8)

            // Calculate total size needed for the byte array
            val totalSize = sessionTokenBytes.size + command.size + platformNameBytes.size + platformVersionBytes.size + 3
            val byteArray = ByteArray(totalSize)
            // IntRef lets appendBytes advance one shared offset across calls.
            var offset = Ref.IntRef()
            offset.element = 0

            // Append each byte array to the main byte array
            appendBytes(byteArray, offset, command, Delimiter.RECORD_DELIM.code)
            appendBytes(byteArray, offset, sessionTokenBytes, Delimiter.FIELD_DELIM.code)
            appendBytes(byteArray, offset, platformNameBytes, Delimiter.FIELD_DELIM.code)

            // Copy platform version bytes without adding a trailing delimiter
            System.arraycopy(
                platformVersionBytes,
                0,
                byteArray,
                offset.element,
                platformVersionBytes.size
            )

            val commandString = byteArray.toString(Charsets.UTF_8)
            // Send the command
            GlobalState.getDataFactory().publishMessage("command", commandString)
        }
    }

}
