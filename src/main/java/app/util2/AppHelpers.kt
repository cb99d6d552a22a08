/*
 * Gathers stateless helpers in the AppHelpers companion, all exposed as @JvmStatic. The largest
 * group parses ISO-8601 duration text into a raw Long whose low bit picks the unit: 0 for
 * nanoseconds, 1 for milliseconds. parseIsoDuration sums component milliseconds through
 * plusSaturated and IoHelpers.scaleUnit, turns them and the fraction nanoseconds into raw form
 * with convertDuration and wrapRaw, and adds the two with DurationValue.plus. Byte helpers frame
 * arrays as 4-byte length-prefixed blocks (decodeBlocks reads back encodeBlocks output given the
 * same block count), xor and join buffers, and encode keys as URL-safe Base64. The rest post a
 * notification, read contacts, check a WorkManager enqueue limit, read a flatbuffer metadata list,
 * start coroutines, search flows and summarize a TLS session, sharing no mutable state beyond
 * constants.
 */
package app.util2

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import okhttp3.TlsVersion
import app.dialer.Contact
import dev.dradavan.app.R
import io.ktor.client.statement.HttpResponse
import androidx.emoji2.text.flatbuffer.MetadataList
import androidx.room.RoomSQLiteQuery
import androidx.work.Configuration
import androidx.work.impl.WorkContinuationImpl
import androidx.work.impl.WorkDatabase
import okhttp3.CipherSuite
import com.google.crypto.tink.subtle.EllipticCurves
import okhttp3.Handshake
import io.ktor.utils.io.ByteReadChannel
import androidx.savedstate.SavedStateRegistryOwner
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.resumeCancellableWith
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.coordinatorlayout.widget.CoordinatorLayout
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.charset.Charset
import java.security.GeneralSecurityException
import java.security.interfaces.ECPublicKey
import java.security.spec.ECPoint
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.experimental.xor
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.sign
import kotlin.reflect.KClass
import kotlin.reflect.typeOf
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.nanoseconds
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

/**
 * Leaves sizes, view measurement and byte codecs to subclasses as abstract members with no shared
 * state; the concrete helpers sit in the companion object.
 */
abstract class AppHelpers {

    abstract fun getFooterSize(): Int

    abstract fun measureViewWidth(view: View): Int

    abstract fun measureLayoutHeight(layout: CoordinatorLayout): Int

    abstract fun getMinBlockSize(): Int

    abstract fun isFractionValid(value: Float): Boolean

    abstract fun isViewAttached(view: View): Boolean

    abstract fun isPointInRange(value: Float, max: Float): Boolean

    abstract fun decodeInts(offset: Int, length: Int, bytes: ByteArray): Int

    abstract fun applyViewAlpha(view: View, alpha: Float): Boolean

    abstract fun setMarginPair(params: ViewGroup.MarginLayoutParams, start: Int, end: Int)

    abstract fun getMarginSum(params: ViewGroup.MarginLayoutParams): Int

    abstract fun getScaledValue(value: Int): Float

    abstract fun encodeRange(start: Int, end: Int, bytes: ByteArray): String

    abstract fun encodeChars(chars: CharSequence, bytes: ByteArray, offset: Int, length: Int): Int

    abstract fun getDefaultCount(): Int

    abstract fun getHeaderSize(): Int

    abstract fun getMaxBlockSize(): Int

    companion object {
        /**
         * Returns at once when there is no connection or the editor already has hint text;
         * otherwise it follows view.parent links and stops at the first ancestor that is not a
         * View, including null at a detached root.
         */
        @JvmStatic
        fun walkParents(connection: InputConnection?, info: EditorInfo, view: View) {
            if (connection == null || info.hintText != null) return
            var parent: ViewParent? = view.parent
            while (parent is View) {
                parent = (parent as View).parent
            }
        }

        // Adds two millisecond values, saturating at the infinite bounds
        @JvmStatic
        fun plusSaturated(a: Long, b: Long): Long {
            // Both finite operands lie strictly inside ±MAX_MILLIS, so a + b cannot wrap before
            // the clamp; 5 + 7 gives 12, while (MAX_MILLIS - 1) + 5 clamps to MAX_MILLIS. A finite
            // a with a bound b returns b, and a bound a keeps a unless the next branch applies.
            var result = a
            if (a != MAX_MILLIS && a != -MAX_MILLIS) {
                if (b != MAX_MILLIS && b != -MAX_MILLIS) {
                    result = a + b
                    result = result.coerceIn(-MAX_MILLIS, MAX_MILLIS)
                } else {
                    result = b
                }
            } else if ((b <= -MAX_MILLIS || b >= MAX_MILLIS) && (b xor a) < 0L) {
                result = 9223372036854759646L
            }
            return result
        }

        /**
         * Accepts an optional sign, 'P', an optional days component, then after 'T' any of hours,
         * minutes and seconds in that order, where only seconds may carry a fraction; 'Y', 'W' and
         * a month 'M' before 'T' all throw. Each component count may carry its own sign, and the
         * result uses the raw encoding of DurationValue.
         */
        @JvmStatic
        fun parseIsoDuration(string: String): Long {
            if (string.isEmpty()) {
                throw IllegalArgumentException("The string is empty")
            }
            val firstChar = string[0]
            val negative = firstChar == '-'
            // Index after an optional leading sign
            val offset = if (firstChar == '-' || firstChar == '+') 1 else 0
            if (string.length <= offset) {
                throw IllegalArgumentException("No components")
            }
            // 'P' must follow the optional sign, and "P" on its own is rejected just after.
            if (string[offset] != 'P') {
                throw IllegalArgumentException("")
            }
            var index = offset + 1
            if (index == string.length) {
                throw IllegalArgumentException("")
            }
            // inTimePart flips once at 'T', lastUnit enforces component order, result collects
            // whole milliseconds and totalNanos holds the seconds fraction.
            var inTimePart = false
            var lastUnit: DurationUnit? = null
            var totalNanos = 0L
            var result = 0L
            while (index < string.length) {
                val c = string[index]

                // 'T' is accepted once and only when more text follows, so "PT", "P1DT" and a
                // second 'T' all throw.
                if (c == 'T') {
                    if (!inTimePart) {
                        index++
                        if (index != string.length) {
                            inTimePart = true
                            continue
                        }
                    }
                    throw IllegalArgumentException("")
                }

                val bounds = DurationBounds.DEFAULT
                var pos = index
                var sign = 1
                // A sign on a component is read only when bounds.hasSign allows it.
                if (bounds.hasSign) {
                    if (c == '+') {
                        pos = index + 1
                    } else if (c == '-') {
                        pos = index + 1
                        sign = -1
                    }
                }
                // Leading zeros are skipped before the overflow check, so "PT0005S" reads 5, and a
                // run of zeros still counts as digits for the empty-component check below.
                while (pos < string.length && string[pos] == '0') pos++

                var value = 0L
                var overflowed = false
                while (pos < string.length && string[pos] in '0'..'9') {
                    val digit = string[pos] - '0'
                    // Stops once appending the digit would pass Long.MAX_VALUE; at value
                    // 922337203685477580 only a last digit up to 7 fits.
                    if (value > bounds.maxHigh || value == bounds.maxHigh && digit > bounds.maxLow) {
                        overflowed = true
                        break
                    }
                    value = value * 10 + digit
                    pos++
                }
                if (overflowed) {
                    // After an overflow the rest of the digits are consumed, and the count is
                    // replaced with bounds.limitValue below.
                    while (pos < string.length && string[pos] in '0'..'9') pos++
                }
                val prefix = if (c == '+' || c == '-') 1 else 0
                // Throws when nothing follows the number, since a unit letter is required, or when
                // not even a zero was read after the optional sign, as in "PTS" or "PT-S".
                if (pos == string.length || pos == index + prefix) {
                    throw IllegalArgumentException("")
                }
                if (overflowed) value = bounds.limitValue

                // For "PT1.5S" the window after '.' reads "5", pads it to micros 500000, finds no
                // more digits so nanos pads to 0, and then requires 'S'.
                if (string[pos] == '.') {
                    val fractionStart = pos + 1
                    // The first window holds up to six fraction digits. The next up to nine go to
                    // nanos.
                    pos += 7
                    val microsLimit = minOf(pos, string.length)
                    var microsEnd = fractionStart
                    var micros = 0
                    while (microsEnd < microsLimit) {
                        val ch = string[microsEnd]
                        if (ch !in '0'..'9') break
                        micros = micros * 10 + (ch - '0')
                        microsEnd++
                    }
                    // Padding scales the digits read to exactly six places: ".25" reads 25 and
                    // becomes 250000.
                    repeat(6 - (microsEnd - fractionStart)) { micros *= 10 }
                    val nanosLimit = minOf(microsEnd + 9, string.length)
                    pos = microsEnd
                    var nanos = 0
                    while (pos < nanosLimit) {
                        val ch = string[pos]
                        if (ch !in '0'..'9') break
                        nanos = nanos * 10 + (ch - '0')
                        pos++
                    }
                    repeat(9 - (pos - microsEnd)) { nanos *= 10 }
                    // Digits past the fifteenth are skipped without effect; then the fraction
                    // needs at least one digit and must be followed directly by 'S', so "PT1.S"
                    // and "PT1.5M" throw.
                    while (pos < string.length && string[pos] in '0'..'9') pos++
                    if (pos == fractionStart || pos == string.length || string[pos] != 'S') {
                        throw IllegalArgumentException("")
                    }
                    val fractionUnit = DurationUnit.SECONDS
                    val fraction = (micros.toLong() * 1000000000 + nanos).toDouble()
                    // The factor is chosen by the ordinal of fractionUnit, SECONDS, the fourth
                    // DurationUnit constant, giving 1e-06: micros 500000 times 1e9 times 1e-06 is
                    // 5e8 nanoseconds.
                    val factor = when (fractionUnit.ordinal) {
                        0 -> 1e-15
                        1 -> 1e-12
                        2 -> 1e-09
                        3 -> 1e-06
                        4 -> 6e-05
                        5 -> 0.0036
                        6 -> 0.0864
                        else -> throw IllegalStateException("Unknown unit: $fractionUnit")
                    }
                    val scaled = fraction * factor
                    if (scaled.isNaN()) {
                        throw IllegalArgumentException("Cannot round NaN value.")
                    }
                    // The fraction takes the component's sign, so "PT-1.5S" yields -1000 ms in
                    // result and -500000000 ns here.
                    totalNanos = Math.round(scaled) * sign
                }

                // Reading the unit at pos works on both paths, since the fraction branch leaves
                // pos on its 'S'.
                val unit = when (string[pos]) {
                    'D' -> DurationUnit.DAYS
                    'H' -> DurationUnit.HOURS
                    'M' -> DurationUnit.MINUTES
                    'S' -> DurationUnit.SECONDS
                    else -> null
                }
                if (unit == null) {
                    throw IllegalArgumentException("Unknown duration unit short name: " + string[pos])
                }

                // DurationUnit ordinals grow from NANOSECONDS to DAYS, so each new unit must be
                // strictly smaller than the last: "PT1M1H" and "PT1S1S" both throw.
                if (lastUnit != null && lastUnit.compareTo(unit) <= 0) {
                    throw IllegalArgumentException("Unexpected order of duration components")
                }

                // Days are valid only before 'T', and as the only date component they assign
                // result rather than add to it.
                if (unit == DurationUnit.DAYS) {
                    if (inTimePart) {
                        throw IllegalArgumentException("")
                    }
                    result = IoHelpers.scaleUnit(value, unit) * sign
                } else {
                    if (!inTimePart) {
                        throw IllegalArgumentException("")
                    }
                    // Hours, minutes and seconds accumulate in milliseconds with saturation, so
                    // "PT1H30M" gives 3600000 + 1800000 = 5400000.
                    result = plusSaturated(
                        result,
                        IoHelpers.scaleUnit(value, unit) * sign
                    )
                    if (result == 9223372036854759646L) {
                        throw IllegalArgumentException("")
                    }
                }

                lastUnit = unit
                index = pos + 1
            }

            // Milliseconds become raw nanoseconds when they fit under MAX_NANOS and raw
            // milliseconds otherwise; for "PT1.5S" raw 2000000000 plus raw 1000000000 gives raw
            // 3000000000, which is 1.5e9 ns shifted left.
            var duration = DurationValue.plus(
                convertDuration(result, DurationUnit.MILLISECONDS),
                convertDuration(totalNanos, DurationUnit.NANOSECONDS)
            )
            // Negation acts on the value above the unit bit and keeps that bit, so raw 3000000000
            // becomes -3000000000; the positive infinite value is left as it is.
            if (negative && duration != DurationValue.INFINITE) {
                duration = (-(duration shr 1) shl 1) + (duration.toInt() and 1)
            }

            return duration
        }

        /**
         * Maps a count of unit to the raw encoding: a count that fits within MAX_NANOS as
         * nanoseconds becomes nanos shl 1, so convertDuration(1000, MILLISECONDS) is 2000000000;
         * larger counts go to milliseconds with the low bit set.
         */
        @JvmStatic
        fun convertDuration(duration: Long, unit: DurationUnit): Long {
            val nanos = DurationUnit.NANOSECONDS.toTimeUnit()
            val targetUnit = unit.toTimeUnit()
            val converted = targetUnit.convert(MAX_NANOS, nanos)

            return if (-converted <= duration && duration <= converted) {
                nanos.convert(duration, targetUnit) shl 1
            } else if (unit >= DurationUnit.MILLISECONDS) {
                // coerceAtLeast keeps abs away from Long.MIN_VALUE, whose absolute value stays
                // negative; the magnitude is scaled to milliseconds with saturation and the sign
                // restored.
                val durationSign = duration.sign.toLong()
                wrapRaw(IoHelpers.scaleUnit(abs(duration.coerceAtLeast(-Long.MAX_VALUE)), unit) * durationSign)
            } else {
                // Sub-millisecond units out of nanosecond range are truncated to whole
                // milliseconds and clamped to ±MAX_MILLIS, whose raw forms are the infinite
                // values.
                wrapRaw(DurationUnit.MILLISECONDS.toTimeUnit().convert(duration, targetUnit).coerceIn(-MAX_MILLIS, MAX_MILLIS))
            }
        }

        @JvmStatic
        fun View.setViewTag(tag: SavedStateRegistryOwner) {
            // A keyed tag keeps the owner apart from the view's single untagged slot set by
            // setTag(Object).
            setTag(2131231313, tag)
        }

        /**
         * Reads big-endian directory records of 16 bytes (tag, skipped field, unsigned offset,
         * skipped field), finds the one tagged META_TABLE_TAG, then scans that table's 12-byte
         * entries for either accepted tag and parses a little-endian MetadataList at table offset
         * plus entry offset. A missing table, no accepted entry or more than 100 records throws
         * IOException.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun readMetaTable(buffer: MappedByteBuffer): MetadataList {
            // The duplicate shares content but has its own position and byte order, so the
            // caller's buffer is not moved.
            val byteBuffer = buffer.duplicate()
            byteBuffer.order(ByteOrder.BIG_ENDIAN)

            // Skips the 4-byte leading field before the unsigned 16-bit record count.
            byteBuffer.position(byteBuffer.position() + 4)

            val tableCount = byteBuffer.short.toInt() and 0xFFFF
            if (tableCount > 100) throw IOException("Cannot read metadata.")

            // Skips the 6 bytes between the count and the first record.
            byteBuffer.position(byteBuffer.position() + 6)

            var metaOffset = -1L
            for (i in 0 until tableCount) {
                val tableType = byteBuffer.int
                byteBuffer.position(byteBuffer.position() + 4)
                // The 0xffffffff mask reads the offset as an unsigned 32-bit value.
                val tableOffset = byteBuffer.int.toLong() and 0xffffffffL
                byteBuffer.position(byteBuffer.position() + 4)
                if (META_TABLE_TAG == tableType) {
                    metaOffset = tableOffset
                    break
                }
            }

            if (metaOffset != -1L) {
                // The table offset is absolute, so the skip is measured from the current position.
                val skip = (metaOffset - byteBuffer.position()).toInt()
                byteBuffer.position(byteBuffer.position() + skip)
                // Skips 12 bytes of the table header to reach its unsigned entry count.
                byteBuffer.position(byteBuffer.position() + 12)
                val entryCount = byteBuffer.int.toLong() and 0xffffffffL
                var i = 0
                while (i < entryCount) {
                    val entryTag = byteBuffer.int
                    val entryOffset = byteBuffer.int.toLong() and 0xffffffffL
                    // The third int of each entry is read only to step to the next entry.
                    byteBuffer.int
                    if (1164798569 != entryTag && 1701669481 != entryTag) {
                        i++
                        continue
                    }
                    byteBuffer.position((entryOffset + metaOffset).toInt())
                    // The payload is parsed in little-endian order, unlike the directory.
                    byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                    return MetadataList.getRootAsMetadataList(byteBuffer)
                }
            }
            throw IOException("Cannot read metadata.")
        }

        /**
         * Reverses encodeBlocks: each block is a 4-byte big-endian length then that many bytes,
         * and exactly blockCount blocks must fill the message. Bytes 00 00 00 02 0A 0B 00 00 00 00
         * with blockCount 2 give [0A 0B] and an empty block; a third expected block, a negative
         * length or a leftover byte throws.
         */
        @JvmStatic
        @Throws(IllegalArgumentException::class)
        fun decodeBlocks(blockCount: Int, message: ByteArray): ArrayList<ByteArray> {
            val blocks = ArrayList<ByteArray>()
            var pos = 0
            for (i in 0 until blockCount) {
                if (pos + 4 > message.size) {
                    throw IllegalArgumentException("truncated message: missing length prefix for block $i")
                }
                // ByteBuffer.wrap starts reading at pos, and its default big-endian order matches
                // encodeBlocks.
                val length = ByteBuffer.wrap(message, pos, 4).int
                pos += 4
                if (length < 0 || pos + length > message.size) {
                    throw IllegalArgumentException("truncated message: block $i declares length $length but not enough bytes remain")
                }
                blocks.add(message.copyOfRange(pos, pos + length))
                pos += length
            }
            if (pos != message.size) {
                throw IllegalArgumentException("message has ${message.size - pos} trailing bytes after $blockCount expected blocks")
            }
            return blocks
        }

        /**
         * Sets slots from start up to, but not including, end to null; an index outside the array
         * throws.
         */
        @JvmStatic
        fun Array<Any?>.clearRange(
            start: Int,
            end: Int
        ) {
            for (i in start until end) {
                this[i] = null
            }
        }

        /**
         * The point is written uncompressed and Base64-encoded without padding, so a P-256 point
         * of 65 bytes becomes 87 characters.
         */
        @JvmStatic
        fun encodePublicKey(key: ECPublicKey): String {
            return encodeBase64(IoHelpers.encodeEcPoint(1, 1, key.w))
        }

        /**
         * Creates the channel on first use, then posts one high-priority error notification whose
         * tap and first action open the install URL and whose second action sends a broadcast to
         * the receiver class named by string. Posting reuses ORBOT_NOTIFICATION_ID, so a repeat
         * call replaces the shown notification instead of adding another.
         */
        @JvmStatic
        fun createOrbotNotification(context: Context) {
            val appContext = context.applicationContext
            val notificationManager = appContext.getSystemService(NotificationManager::class.java)!!

            // The lookup by id keeps an existing channel, and any settings the user changed on it,
            // from being created again.
            if (notificationManager.getNotificationChannel(ORBOT_NOTIFICATION_CHANNEL_ID) == null) {
                val channel = NotificationChannel(
                    ORBOT_NOTIFICATION_CHANNEL_ID,
                    appContext.getString(R.string.orbot_channel_name),
                    NotificationManager.IMPORTANCE_HIGH
                )
                channel.description = appContext.getString(R.string.orbot_channel_description)
                notificationManager.createNotificationChannel(channel)
            }

            val installUrl = "https://play.google.com/store/apps/details?id=org.torproject.android"
            // FLAG_IMMUTABLE satisfies the mutability flag Android requires on PendingIntents, and
            // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing intent.
            val installPending = PendingIntent.getActivity(
                appContext,
                0,
                Intent(Intent.ACTION_VIEW, Uri.parse(installUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val message = appContext.getString(R.string.orbot_required_message)
            val builder = NotificationCompat.Builder(appContext, ORBOT_NOTIFICATION_CHANNEL_ID)
            builder.setSmallIcon(R.drawable.ic_orbot_notification)
            builder.setContentTitle(appContext.getString(R.string.orbot_required_title))
            builder.setContentText(message)
            val style = NotificationCompat.BigTextStyle()
            style.bigText(message)
            builder.setStyle(style)
            builder.setContentIntent(installPending)
            builder.addAction(0, appContext.getString(R.string.orbot_install), installPending)
            val dismissTitle = appContext.getString(R.string.orbot_dismiss)
            // Request code ORBOT_NOTIFICATION_ID keeps this broadcast PendingIntent distinct from
            // the install one, and the extra carries the id of the notification it belongs to.
            builder.addAction(
                0, dismissTitle,
                PendingIntent.getBroadcast(
                    appContext,
                    ORBOT_NOTIFICATION_ID,
                    Intent().setClassName(appContext, "dev.dradavan.app.NotificationDismissReceiver")
                        .putExtra("dev.dradavan.app.EXTRA_NOTIFICATION_ID", ORBOT_NOTIFICATION_ID),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            // Auto-cancel removes the notification on tap, and only-alert-once keeps a repost
            // under the same id from sounding again.
            builder.setAutoCancel(true)
            builder.setOnlyAlertOnce(true)
            builder.setCategory(Notification.CATEGORY_ERROR)
            builder.setPriority(NotificationCompat.PRIORITY_HIGH)
            val notification: Notification = builder.build()

            try {
                NotificationManagerCompat.from(appContext)
                    .notify(ORBOT_NOTIFICATION_ID, notification)
            } catch (e: SecurityException) {
                // Posting is not permitted; the notification is skipped.
            }
        }

        /**
         * Creates a coroutine running block on receiver that reports to completion, wraps it with
         * the interceptor from completion's context, and starts it by resuming with Unit; it
         * returns once started, without waiting for the result. If creating or starting throws,
         * completion receives the failure and the exception is also rethrown to the caller.
         */
        @JvmStatic
        @OptIn(InternalCoroutinesApi::class)
        fun <R, T> launchAndAwait(
            block: suspend R.() -> T,
            receiver: R,
            completion: Continuation<T>
        ) {
            try {
                val intercepted = block.createCoroutineUnintercepted(receiver, completion)
                    .intercepted()
                intercepted.resumeCancellableWith(Result.success(Unit))
            } catch (th: Throwable) {
                completion.resumeWith(Result.failure(th))
                throw th
            }
        }

        /**
         * Largest nanosecond magnitude kept in nanosecond form; beyond it raw values switch to
         * milliseconds.
         */
        private const val MAX_NANOS: Long = 4611686018426999999L

        /**
         * The millisecond bound treated as infinite; it is Long.MAX_VALUE shr 1, so wrapRaw of it
         * still fits in a Long.
         */
        private const val MAX_MILLIS: Long = 4611686018427387903L

        /**
         * Directory tag compared against each record in readMetaTable.
         */
        private const val META_TABLE_TAG: Int = 1835365473

        private const val ORBOT_NOTIFICATION_CHANNEL_ID = "orbot-required"

        /**
         * Serves both as the notification id and as the request code of the dismiss broadcast.
         */
        const val ORBOT_NOTIFICATION_ID = 4802

        /**
         * Copies each char into a new array of the same length; inside apply, this is the array,
         * so the source string is named this@toCharArray.
         */
        @JvmStatic
        fun String.toCharArray(): CharArray {
            return CharArray(this.length).apply {
                for (i in indices) {
                    this[i] = this@toCharArray[i]
                }
            }
        }

        /**
         * Writes each block as a 4-byte big-endian length then its bytes; no blocks give an empty
         * array and an empty block adds only 00 00 00 00.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun encodeBlocks(vararg blocks: ByteArray): ByteArray {
            val encoded = ByteArrayOutputStream()
            for (block in blocks) {
                val blockLen = block.size
                encoded.write(ByteBuffer.allocate(4).putInt(blockLen).array())
                encoded.write(block)
            }
            return encoded.toByteArray()
        }

        /**
         * Reads length bytes from x and y at their positions and writes their xor to output,
         * advancing all three buffers; every bound is checked before any byte moves, so a rejected
         * call leaves the buffers unchanged.
         */
        @JvmStatic
        @Throws(IllegalArgumentException::class)
        fun xorBuffers(output: ByteBuffer, x: ByteBuffer, y: ByteBuffer, length: Int) {
            if (length < 0 || x.remaining() < length || y.remaining() < length || output.remaining() < length) {
                throw IllegalArgumentException("That combination of buffers, offsets and length to xor result in "
                        + "out-of-bond accesses.")
            }

            for (i in 0 until length) output.put(x.get() xor y.get())
        }

        /**
         * Returns a new array of length bytes where byte i is x[xOffset + i] xor y[yOffset + i].
         */
        @JvmStatic
        @Throws(IllegalArgumentException::class)
        fun xorBytes(
            xOffset: Int,
            x: ByteArray,
            yOffset: Int,
            y: ByteArray,
            length: Int
        ): ByteArray {
            // Comparing size - length against the offset avoids the int overflow that offset +
            // length could hit.
            if (length < 0 || x.size - length < xOffset || y.size - length < yOffset) {
                throw IllegalArgumentException("That combination of buffers, offsets and length to xor result in "
                        + "out-of-bond accesses.")
            }

            return ByteArray(length) { x[it + xOffset] xor y[it + yOffset] }
        }

        /**
         * Requires equal sizes; [0x0F, 0xF0] xor [0xFF, 0xFF] is [0xF0, 0x0F].
         */
        @JvmStatic
        infix fun ByteArray.xor(
            other: ByteArray
        ): ByteArray {
            if (size != other.size) throw IllegalArgumentException("The lengths of x and y should match.")

            return xorBytes(0, this, 0, other, size)
        }

        @JvmStatic
        fun toByteChannel(content: ByteArray): ByteReadChannel {
            // The channel reads the array itself, so the bytes are not copied here.
            return ByteReadChannel(content, 0, content.size)
        }

        /**
         * True when the length slots from offset equal other element by element under ==, which
         * calls equals and matches null to null; a length that differs from other.size returns
         * false before any slot is read.
         */
        @JvmStatic
        fun matchesList(
            array: Array<Any?>,
            offset: Int,
            length: Int,
            other: List<*>
        ): Boolean {
            if (length != other.size) return false
            for (i in 0 until length) {
                if (array[offset + i] != other[i]) return false
            }
            return true
        }

        /**
         * Formats array[offset] through array[offset + length - 1] as "[a, b]", giving "[]" for
         * length 0; the initial capacity is only a size hint.
         */
        @JvmStatic
        fun rangeToString(array: Array<Any?>, offset: Int, length: Int, owner: Collection<*>): String {
            val builder = StringBuilder(length * 3 + 2)
            builder.append("[")
            for (i in 0 until length) {
                if (i > 0) builder.append(", ")
                val element = array[offset + i]
                // An element that is owner itself prints as a marker, since formatting owner would
                // format its own elements again without end.
                if (element === owner) {
                    builder.append("(this Collection)")
                } else {
                    builder.append(element)
                }
            }
            return builder.append("]").toString()
        }

        /**
         * Returns up to 5000 contacts sorted by display name without regard to case, one entry per
         * distinct phone number; a missing permission, a null cursor or any exception during the
         * query gives an empty list.
         */
        @JvmStatic
        fun readContactPhones(context: Context): List<Contact> {
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
                return emptyList()
            }

            // display_name and data1 are the name and number columns of ContactsContract phone
            // rows, read below by index 0 and 1.
            val projection = arrayOf("display_name", "data1")

            return runCatching {
                context.contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    null,
                    null,
                    "display_name COLLATE NOCASE ASC"
                )?.use { cursor ->
                    val seenNumbers = HashSet<String>()
                    buildList(10) {
                        // The size check comes first, so no further row is read once 5000 entries
                        // are built; rows with a null name or number are skipped.
                        while (size < 5000 && cursor.moveToNext()) {
                            val name = cursor.getString(0) ?: continue
                            val number = cursor.getString(1) ?: continue
                            val trimmed = number.trim()
                            // Deduplicate on digits and '+' only
                            val digits = StringBuilder()
                            for (ch in trimmed) {
                                if (Character.isDigit(ch) || ch == '+') {
                                    digits.append(ch)
                                }
                            }
                            // Only the first row for a number key is kept, so "+1 (23) 4" and
                            // "+1234" count once, under the name that sorts first; the stored
                            // number is the trimmed text, not the key.
                            if (seenNumbers.add(digits.toString())) {
                                add(Contact(name, trimmed))
                            }
                        }
                    }
                }
            }.getOrNull() ?: emptyList()
        }

        /**
         * Reverses encodeBase64 with the same flags; malformed input makes Base64.decode throw
         * IllegalArgumentException.
         */
        @JvmStatic
        fun decodeBase64(string: String): ByteArray {
            return Base64.decode(string, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }

        /**
         * Output uses the URL-safe alphabet with '-' and '_', drops '=' padding and has no line
         * breaks.
         */
        @JvmStatic
        fun encodeBase64(input: ByteArray): String {
            return Base64.encodeToString(input, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }

        /**
         * Counts requests with content URI triggers across the continuation and its parents, and
         * when there are any, adds the stored work specs that have such triggers and a state
         * outside the listed ones. If the sum exceeds configuration.contentUriTriggerWorkersLimit
         * it throws; with a limit of 8, 6 stored and 3 new make 9, which throws.
         */
        @JvmStatic
        fun enforceContentUriTriggerLimit(
            workDatabase: WorkDatabase,
            configuration: Configuration,
            continuation: WorkContinuationImpl
        ) {
            // An explicit stack walks the parent chain without recursion.
            val pending = mutableListOf(continuation)
            var newWorkersCount = 0
            while (pending.isNotEmpty()) {
                val current = pending.removeLast()
                newWorkersCount += current.work.count { request ->
                    request.workSpec.constraints.contentUriTriggers.isNotEmpty()
                }
                current.parents?.let { pending.addAll(it) }
            }

            // With no new triggered request the total cannot rise, so the database is not read.
            if (newWorkersCount == 0) return

            val query = RoomSQLiteQuery.acquire(
                "Select COUNT(*) FROM workspec WHERE LENGTH(content_uri_triggers)<>0 AND state NOT IN (2, 3, 5)", 0
            )
            // Room rejects this blocking query inside a suspending transaction, and the assertion
            // throws in that case.
            workDatabase.assertNotSuspendingTransaction()
            val cursor = workDatabase.query(query, null)
            var liveWorkersCount = 0
            // The cursor is closed and the query released back to Room even when reading fails; an
            // empty result leaves the count at 0.
            try {
                if (cursor.moveToFirst()) {
                    liveWorkersCount = cursor.getInt(0)
                }
            } finally {
                cursor.close()
                query.release()
            }

            val contentUriTriggerWorkersLimit = configuration.contentUriTriggerWorkersLimit
            val totalCount = newWorkersCount + liveWorkersCount
            // Only a total strictly above the limit throws, so reaching the limit exactly is
            // allowed.
            if (totalCount > contentUriTriggerWorkersLimit) {
                throw IllegalArgumentException(
                    "Too many workers with contentUriTriggers are enqueued:\n" +
                            "contentUriTrigger workers limit: $contentUriTriggerWorkersLimit;\n" +
                            "already enqueued count: $liveWorkersCount;\n" +
                            "current enqueue operation count: $newWorkersCount.\n" +
                            "To address this issue you can: \n" +
                            "1. enqueue less workers or batch some of workers with content uri triggers together;\n" +
                            "2. increase limit via Configuration.Builder.setContentUriTriggerWorkersLimit;\n" +
                            "Please beware that workers with content uri triggers immediately occupy slots in " +
                            "JobScheduler so no updates to content uris are missed."
                )
            }
        }

        /**
         * Always throws EOFException and so never returns normally.
         */
        @JvmStatic
        fun failDiscardWrite(count: Int, size: Int) {
            throw EOFException("Unable to discard $count bytes: only $size available for writing")
        }

        /**
         * Completes the Job in the response's coroutine context; complete() moves it to completing
         * while its children still run to their end.
         */
        @JvmStatic
        fun HttpResponse.flushPipeline() {
            // The !! throws when the context holds no Job, and the cast throws when that Job is
            // not a CompletableJob.
            val job = coroutineContext[Job]!!
            (job as CompletableJob).complete()
        }

        /**
         * Joins the parts in order into one new array; the total is checked part by part so it
         * cannot pass Int.MAX_VALUE, and parts of 3 and 2 bytes give 5 bytes with the second part
         * at offset 3.
         */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun concatBytes(vararg part: ByteArray): ByteArray {
            var total = 0
            for (chunk in part) {
                if (total > Int.MAX_VALUE - chunk.size) {
                    throw GeneralSecurityException("exceeded size limit")
                }
                total += chunk.size
            }
            val result = ByteArray(total)
            var offset = 0
            for (chunk in part) {
                chunk.copyInto(result, offset)
                offset += chunk.size
            }
            return result
        }

        /**
         * Read-side counterpart of failDiscardWrite, likewise always throwing EOFException.
         */
        @JvmStatic
        fun failDiscardRead(count: Int, size: Int) {
            throw EOFException("Unable to discard $count bytes: only $size available for reading")
        }

        // Raw encoding with the low bit set
        @JvmStatic
        fun wrapRaw(millis: Long): Long {
            // Shifts the count up one bit and sets the low bit marking milliseconds, so wrapRaw(5)
            // is 11.
            return (millis shl 1) + 1L
        }

        // Collects the flow until the predicate accepts a value and returns that value, or null
        @JvmStatic
        suspend fun firstMatching(flow: Flow<Any?>, predicate: suspend (Any?) -> Boolean): Any? {
            // Each call uses its own collector, and the catch accepts only the exception carrying
            // that collector, so an abort from another nested search is rethrown. The result is
            // null when nothing matches, the same as when the matched value is null.
            val found = Ref.ObjectRef<Any?>()
            val collector = ScopeContinuation(predicate, 0, found)
            try {
                flow.collect(collector)
            } catch (e: EscapeException) {
                if (e.owner !== collector) {
                    throw e
                }
            }
            return found.element
        }

        /**
         * Builds an OkHttp Handshake from a finished SSLSession: a null cipher suite or protocol
         * throws IllegalStateException, the null cipher suites and protocol "NONE" throw
         * IOException, and missing certificate arrays become empty lists.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun readTlsInfo(session: SSLSession): Handshake {
            val cipherSuiteName = session.cipherSuite ?: throw IllegalStateException("cipherSuite == null")
            if (cipherSuiteName == "TLS_NULL_WITH_NULL_NULL" || cipherSuiteName == "SSL_NULL_WITH_NULL_NULL") {
                throw IOException("cipherSuite == $cipherSuiteName")
            }
            val cipherSuite = CipherSuite.forJavaName(cipherSuiteName)
            val protocol = session.protocol ?: throw IllegalStateException("tlsVersion == null")
            if ("NONE" == protocol) {
                throw IOException("tlsVersion == NONE")
            }
            val tlsVersion = TlsVersion.forJavaName(protocol)
            // getPeerCertificates throws SSLPeerUnverifiedException when the peer was not
            // authenticated, and that case is taken as having no peer certificates.
            val peerCertificates = try {
                session.peerCertificates?.let { listOf(*it) } ?: emptyList()
            } catch (e: SSLPeerUnverifiedException) {
                emptyList()
            }
            val localCertificates = session.localCertificates?.let { listOf(*it) } ?: emptyList()

            return Handshake.get(
                tlsVersion,
                cipherSuite,
                peerCertificates,
                localCertificates
            )
        }

    }
}

// The number format of ISO-8601 duration components: a sign may lead, and a count past
// Long.MAX_VALUE saturates to it.
private class DurationBounds(val hasSign: Boolean, val maxHigh: Long, val maxLow: Int, val limitValue: Long) {
    companion object {
        /**
         * maxHigh and maxLow are the quotient and remainder of Long.MAX_VALUE by 10, which lets
         * the digit loop stop before value * 10 + digit would exceed it.
         */
        val DEFAULT = DurationBounds(true, Long.MAX_VALUE / 10, (Long.MAX_VALUE % 10).toInt(), Long.MAX_VALUE)
    }
}

/**
 * Both members hand their work to platform and library calls and hold no state.
 */
private object IoHelpers {
    // A count of the unit in whole milliseconds, saturating like TimeUnit does.
    fun scaleUnit(value: Long, unit: DurationUnit): Long = unit.toTimeUnit().toMillis(value)

    // The uncompressed (format 1) encoding of a point on P-256 (curve 1), as Web Push sends keys.
    fun encodeEcPoint(curve: Int, format: Int, point: ECPoint): ByteArray =
        EllipticCurves.pointEncode(
            EllipticCurves.CurveType.NIST_P256,
            EllipticCurves.PointFormatType.UNCOMPRESSED, point)
}

// Sums of raw durations (nanoseconds with low bit 0, milliseconds with low bit 1), through the
// public Duration arithmetic.
private object DurationValue {
    /**
     * Raw positive infinity, wrapRaw(MAX_MILLIS), which equals Long.MAX_VALUE; its negation is the
     * negative infinity.
     */
    const val INFINITE: Long = (4611686018427387903L shl 1) + 1L

    /**
     * Decodes both raw values, adds them as Durations and re-encodes: a finite sum within
     * ±MAX_NANOS nanoseconds stays in nanosecond form, and a larger one goes to milliseconds with
     * the low bit set. Raw 2000000000 plus raw 1000000000 decode to 1 s and 0.5 s and give raw
     * 3000000000.
     */
    fun plus(a: Long, b: Long): Long {
        val sum = toDuration(a) + toDuration(b)
        if (sum.isInfinite()) return if (sum.isPositive()) INFINITE else -INFINITE
        val nanos = sum.inWholeNanoseconds
        return if (nanos in -4611686018426999999L..4611686018426999999L) nanos shl 1 else (sum.inWholeMilliseconds shl 1) + 1L
    }

    /**
     * The low bit picks the unit and the arithmetic shift right recovers the signed count, so raw
     * 11 is 5 ms and raw -4 is -2 ns.
     */
    private fun toDuration(raw: Long) = if (raw and 1L == 0L) (raw shr 1).nanoseconds else (raw shr 1).milliseconds
}

// Ends a collection early; it carries the collector that threw it.
private class EscapeException(val owner: Any) : CancellationException("Flow was aborted")

// Keeps the first value the predicate accepts in found, then stops the flow.
private class ScopeContinuation(
    val predicate: suspend (Any?) -> Boolean,
    val unused: Int,
    val found: Ref.ObjectRef<Any?>
) : FlowCollector<Any?> {
    /**
     * A rejected value returns normally so collection goes on; an accepted one is stored before
     * the throw, so firstMatching can read it after catching.
     */
    override suspend fun emit(value: Any?) {
        if (predicate(value)) {
            found.element = value
            throw EscapeException(this)
        }
    }
}
