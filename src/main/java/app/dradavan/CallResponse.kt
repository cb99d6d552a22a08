package app.dradavan

import app.signaling.PeerInfo
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Outcome of the /signal rendezvous (SignalClient calls it SignalOutcome): ActiveState (no answer),
 * IdleState (declined) or Paired (the other side's PeerInfo). A frame is told apart by its content:
 * {"declined": true} is a decline, any other object is the peer's PeerInfo.
 */
abstract class CallResponse {
    companion object {
        /** No frame came: the call was not answered. */
        @JvmStatic
        val Pending: CallResponse get() = ActiveState.INSTANCE

        @JvmStatic
        fun serializer(): KSerializer<CallResponse> = OutcomeSerializer
    }

    private object OutcomeSerializer : KSerializer<CallResponse> {
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("dev.dradavan.signaling.SignalOutcome")

        override fun deserialize(decoder: Decoder): CallResponse {
            val json = (decoder as JsonDecoder).json
            val frame = decoder.decodeJsonElement().jsonObject
            if ("declined" in frame) {
                return if (frame["declined"]?.jsonPrimitive?.booleanOrNull == true) IdleState.INSTANCE else ActiveState.INSTANCE
            }
            return Paired(json.decodeFromJsonElement(PeerInfo.serializer(), frame))
        }

        override fun serialize(encoder: Encoder, value: CallResponse) {
            val json = (encoder as JsonEncoder).json
            encoder.encodeJsonElement(
                when (value) {
                    is Paired -> json.encodeToJsonElement(PeerInfo.serializer(), value.peer)
                    is IdleState -> JsonObject(mapOf("declined" to JsonPrimitive(true)))
                    else -> throw SerializationException("no answer is sent as no frame")
                }
            )
        }
    }
}
