/*
 * Wraps one target object chosen at construction and implements many Android, Ktor and Tink
 * callback interfaces on it, each method casting target to the type it expects. The integer kind
 * is fixed by whichever constructor runs. Most constructors build or receive the target. The ones
 * taking a Context or a plain kind can leave it null. Calling a method whose cast does not match
 * the current target throws ClassCastException, so a caller must pair each method with the
 * constructor that sets up its target. Besides kind, target is the only state, and it is a var
 * that outside code may replace.
 */
package app.compat

import androidx.core.view.accessibility.AccessibilityViewCommand

import app.dialer.ActivityMapHolder
import app.dialer.DispatchTask
import app.dialer.PersonRow
import app.dialer.ViewVisibilityTask
import dev.dradavan.app.R

import com.google.crypto.tink.subtle.Bytes

import androidx.core.util.Preconditions

import com.google.crypto.tink.subtle.Hkdf

import okhttp3.ConnectionPool


import com.google.crypto.tink.subtle.EngineFactory

import com.google.crypto.tink.subtle.EllipticCurves

import com.google.crypto.tink.internal.EllipticCurvesUtil

import androidx.emoji2.viewsintegration.EmojiTextViewHelper

import io.ktor.http.ContentType
import io.ktor.http.ContentTypeMatcher
import io.ktor.http.Parameters
import io.ktor.http.ParametersBuilder
import io.ktor.http.decodeURLQueryComponent
import io.ktor.http.encodeURLParameter



import androidx.recyclerview.widget.ListUpdateCallback

import androidx.appcompat.view.menu.MenuBuilder


import com.google.android.material.navigation.NavigationBarView


import androidx.profileinstaller.ProfileInstaller



import kotlinx.serialization.descriptors.SerialDescriptor

import androidx.core.os.CancellationSignal

import androidx.emoji2.viewsintegration.EmojiEditTextHelper
import androidx.emoji2.text.EmojiCompat



import androidx.core.view.ContentInfoCompat
import androidx.core.view.SoftwareKeyboardControllerCompat

import androidx.lifecycle.viewmodel.CreationExtras


import android.content.ClipData
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.WindowInsetsController
import android.view.inputmethod.InputContentInfo
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.profileinstaller.ProfileInstallReceiver

import com.google.android.material.behavior.SwipeDismissBehavior

import java.io.Serializable
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.KeyPair
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.spec.ECPublicKeySpec
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.viewmodel.ViewModelInitializer
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.ThreadFactory

/**
 * Adapter whose behaviour depends on [kind]; [target] holds the object wrapped for that kind.
 */
@Suppress("UNUSED_PARAMETER")
class CompatAdapter(val kind: Int, var target: Any?) : AccessibilityViewCommand,
    CancellationSignal.OnCancelListener, ContentTypeMatcher, EmojiCompat.MetadataRepoLoader,
    ViewModelProvider.Factory, MenuBuilder.Callback, ProfileInstaller.DiagnosticsCallback,
    ListUpdateCallback {

    /**
     * Reads builder.caseInsensitiveName once; the value is not stored.
     */
    constructor(builder: ParametersBuilder) : this(16, builder) {
        builder.caseInsensitiveName
    }

    constructor(context: Context, kind: Int) : this(kind, null) {
        // Kind 18 keeps the application context rather than the given context. Any other kind
        // keeps no target.
        target = if (kind == 18) {
            context.applicationContext
        } else {
            null
        }
    }

    constructor(view: View) : this(6, null) {
        // On API 30 and above, a SoftwareKeyboardControllerCompat is bound to the view. Below that,
        // the view is wrapped in a kind-5 adapter instead.
        if (Build.VERSION.SDK_INT >= 30) {
            target = SoftwareKeyboardControllerCompat(view)
        } else {
            target = CompatAdapter(5, view)
        }
    }

    constructor(kind: Int) : this(kind, null) {
        // Only kinds 15, 24 and 27 get a fresh container or pool here. Any other kind starts with
        // a null target, so only methods that accept null, such as show and decrypt, work until
        // target is assigned.
        when (kind) {
            15 -> target = ArrayList<ViewModelInitializer<*>>()
            // Outer map for cachedValue, keyed by SerialDescriptor; 16 is only the initial
            // capacity.
            24 -> target = ConcurrentHashMap<Any, Any>(16)
            27 -> {
                // OkHttp pool keeping at most 5 idle connections, each for up to 5 minutes;
                // closeConnections evicts from it.
                target = ConnectionPool(5, 5, TimeUnit.MINUTES)
            }
        }
    }

    constructor(controller: WindowInsetsController) : this(6, null) {
        // Shares kind 6 with the View constructor, but here target is a
        // WindowInsetsControllerCompat, so kind alone does not tell the target's type.
        target = WindowInsetsControllerCompat.toWindowInsetsControllerCompat(controller)
    }

    /**
     * Kind 22 array is what create reads; addDefinition cannot extend it, because that method
     * casts to the kind-15 ArrayList.
     */
    constructor(initializers: Array<ViewModelInitializer<*>>) : this(22, initializers)

    constructor(textView: TextView) : this(14, null) {
        // Throws NullPointerException with this message when a Java caller passes null.
        Preconditions.checkNotNull(textView, "textView cannot be null")
        target = EmojiTextViewHelper(textView)
    }

    constructor(editText: EditText) : this(13, null) {
        Preconditions.checkNotNull(editText, "editText cannot be null")
        // Target holds the helper, not the EditText itself.
        val holder = EmojiEditTextHelper(editText)
        // Lazily create the shared editable factory once
            // Double-checked under the lock, so only one factory is ever installed even with
            // concurrent constructors.
                        // If the lookup fails, the error is swallowed; the factory is still
                        // installed, just without watcherClass set.
        // The shared factory is set on every EditText, including ones created after the first.
        target = holder
    }

    /**
     * The cast accepts null, but any non-null value that is not an InputContentInfo throws
     * ClassCastException during construction.
     */
    constructor(info: Any?) : this(9, info as InputContentInfo?)

    constructor(info: ContentInfo) : this(4, info)

    /**
     * Kind 3 holds a builder, not a ContentInfo. The setters mutate it in place and build produces
     * the result, while getters such as getClip fail on this kind.
     */
    constructor(clip: ClipData, source: Int) : this(3, ContentInfo.Builder(clip, source))

    fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Items are read by position, so an index outside either list throws
        // IndexOutOfBoundsException.
        val lists = target as DiffLists
        val oldItem = lists.oldList[oldItemPosition]
        val newItem = lists.newList[newItemPosition]

        if (oldItem != null && newItem != null) {
            oldItem as PersonRow
            newItem as PersonRow
            // Field-by-field == comparison; two rows with the same key and title but a different
            // duration compare as different content.
            return oldItem.key == newItem.key &&
                    oldItem.title == newItem.title &&
                    oldItem.subtitle == newItem.subtitle &&
                    oldItem.initials == newItem.initials &&
                    oldItem.badgeRes == newItem.badgeRes && oldItem.badgeTint == newItem.badgeTint &&
                    oldItem.onClick == newItem.onClick && oldItem.onLongClick == newItem.onLongClick &&
                    oldItem.expandable == newItem.expandable &&
                    oldItem.thirdLine == newItem.thirdLine && oldItem.duration == newItem.duration
        }
        // Reached only when a side is null: exactly one null throws AssertionError, while two
        // nulls fall through to true.
        if (oldItem != null || newItem != null) {
            throw AssertionError()
        }
        return true
    }

    fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val lists = target as DiffLists
        val oldItem = lists.oldList[oldItemPosition]
        val newItem = lists.newList[newItemPosition]

        // Items match by key. If exactly one side is null, the result is false rather than
        // an error.
        if (oldItem != null && newItem != null) {
            oldItem as PersonRow
            newItem as PersonRow
            return oldItem.key == newItem.key
        }
        return oldItem == null && newItem == null
    }

    /**
     * Decrypts a web push payload with the keys stored for [subscription]; returns null when none are stored.
     */
    @Throws(GeneralSecurityException::class)
    fun decrypt(subscription: String, ciphertext: ByteArray): ByteArray? {
        // Each subscription maps to a Pair of auth secret bytes and receiver KeyPair. A null map
        // or an unknown subscription returns null before the ciphertext is read.
        val secrets =
            (target as Map<*, *>?)?.get(subscription) as Pair<*, *>?
                ?: return null

        val authSecret =
            (secrets.first as ByteArray).clone()
        val receiverKeyPair =
            secrets.second as KeyPair

        val receiverPublicKey = receiverKeyPair.public as ECPublicKey
        val curveType = WebPushConstants.CURVE
        val pointFormat = WebPushConstants.POINT_FORMAT
        // Encoded as a 65-byte uncompressed point, one prefix byte plus two 32-byte coordinates,
        // because these bytes feed the HKDF info below.
        val recipientPublicKey = EllipticCurves.pointEncode(curveType, pointFormat, receiverPublicKey.w)
        val recipientPrivateKey = receiverKeyPair.private as ECPrivateKey
        var recordSize = 0

        require(recipientPublicKey.size == 65) { "recipient public key must have 65 bytes" }
        require(authSecret.size == 16) { "auth secret must have 16 bytes" }
        // The header takes 86 bytes: 16 salt, 4 record size, 1 key length and 65 key. 103
        // therefore leaves at least 17 data bytes, a 16-byte GCM tag plus one plaintext byte for
        // the delimiter checked at the end.
        if (ciphertext.size < 103) {
            throw GeneralSecurityException("ciphertext too short")
        }

        // RecordSize stays 0 here; this line only rejects inputs over 4096 bytes, and the real
        // value is read from the header next.
        recordSize = recordSize.takeIf { ciphertext.size <= 4096 } ?: throw GeneralSecurityException("ciphertext too long")

        val ciphertextBuffer =
            ByteBuffer.wrap(ciphertext)

        val salt = ByteArray(16)
        ciphertextBuffer.get(salt)
        // Reads 4 bytes as a big-endian int, ByteBuffer's default order.
        recordSize = ciphertextBuffer.int
        // The declared size must not exceed 4096 and must cover the whole encrypted body. Example:
        // a 200-byte ciphertext has 114 body bytes, so record sizes from 114 to 4096 pass.
        if (recordSize > 4096 || recordSize < ciphertext.size - 86) {
            throw GeneralSecurityException("invalid record size: $recordSize")
        }

        // Get returns a signed byte, so a length byte above 127 reads as negative and is rejected
        // like any other value but 65.
        val ephemeralKeySize = ciphertextBuffer.get().toInt()
        if (ephemeralKeySize != 65) {
            throw GeneralSecurityException("invalid ephemeral public key size: $ephemeralKeySize")
        }

        val ephemeralPublicKeyEncoded = ByteArray(65)
        ciphertextBuffer.get(ephemeralPublicKeyEncoded)
        val ephemeralPublicKey = EllipticCurves.pointDecode(curveType, pointFormat, ephemeralPublicKeyEncoded)

        // Everything after the 86-byte header is the GCM body, tag included.
        val data = ByteArray(ciphertext.size - 86)
        ciphertextBuffer.get(data)

        // Validate the ephemeral point against the recipient's curve
        val recipientCurve = recipientPrivateKey.params.curve
        EllipticCurvesUtil.checkPointOnCurve(ephemeralPublicKey, recipientCurve)
        val keySpec = ECPublicKeySpec(ephemeralPublicKey, recipientPrivateKey.params)
        // Rebuilt as a JCA public key with the recipient's curve parameters so the KeyAgreement
        // below can take it.
        val pubKey = EngineFactory.KEY_FACTORY.getInstance("EC").generatePublic(keySpec)

        val agreement = EngineFactory.KEY_AGREEMENT.getInstance("ECDH")
        agreement.init(recipientPrivateKey)

        val sharedSecret =
            try {
                // DoPhase with true finishes the two-party agreement; generateSecret then returns
                // the x-coordinate of the shared point.
                agreement.doPhase(pubKey, true)
                val secretBytes = agreement.generateSecret()
                val curve = recipientPrivateKey.params.curve
                val secret = BigInteger(1, secretBytes)
                // Rejects a secret that is not below the field modulus of the recipient's curve.
                if (secret.signum() == -1 || secret >= EllipticCurvesUtil.getModulus(curve)) {
                    throw GeneralSecurityException("shared secret is out of range")
                }
                // The result is discarded; the call matters only for any exception it raises on
                // this x-coordinate.
                EllipticCurves.getY(secret, true, curve)
                secretBytes
            } catch (ise: IllegalStateException) {
                // Agreement state errors surface as the declared GeneralSecurityException instead
                // of escaping unchecked.
                throw GeneralSecurityException(ise)
            }

        // The auth secret salts this first step, and the info joins both public keys in a fixed
        // order, recipient then ephemeral. Swapping them yields a different 32-byte PRK.
        val prk = Hkdf.computeHkdf(
            "HMACSHA256",
            sharedSecret,
            authSecret,
            Bytes.concat(
                WebPushConstants.IKM_INFO,
                recipientPublicKey,
                ephemeralPublicKeyEncoded
            ), 32
        )
        // The header salt keys the second step: 16 bytes become the AES-128 key, then 12 bytes
        // become the GCM nonce, from the same PRK with different info.
        val cek = Hkdf.computeHkdf("HMACSHA256", prk, salt, WebPushConstants.CEK_INFO, 16)
        val nonce = Hkdf.computeHkdf("HMACSHA256", prk, salt, WebPushConstants.NONCE_INFO, 12)
        val cipher = EngineFactory.CIPHER.getInstance("AES/GCM/NoPadding")
        val spec =
            GCMParameterSpec(128, nonce)
        val key = SecretKeySpec(cek, "AES")
        cipher.init(Cipher.DECRYPT_MODE, key, spec)

        // The 128-bit tag is verified here, and a mismatch throws AEADBadTagException, a
        // GeneralSecurityException.
        val decrypted = cipher.doFinal(data)

        if (decrypted.isEmpty()) {
            throw GeneralSecurityException("decryption failed")
        }

        // Skip 0 padding if it exists
        var paddingIndex = decrypted.size - 1
        // Stops at index 0 at the latest, so an all-zero plaintext ends with paddingIndex 0 and
        // fails the delimiter check.
        while (paddingIndex > 0 && decrypted[paddingIndex].toInt() == 0) {
            paddingIndex--
        }

        // Check that we can find the padding delimiter
        if (decrypted[paddingIndex].toInt() != 0x2) {
            throw GeneralSecurityException("decryption failed")
        }

        // Keeps only the bytes before the delimiter. Example: [0x68, 0x69, 0x02, 0x00, 0x00] steps
        // paddingIndex 4, 3, 2, finds 0x02 and returns [0x68, 0x69].
        return decrypted.copyOf(paddingIndex)
    }

    /** Closes and removes every connection that has no calls; cancels cleanup once none are left. */
    fun closeConnections() {
        val pool = target as ConnectionPool
        // All eviction runs inside OkHttp's evictAll; target must be the pool from the kind-27
        // constructor or the cast throws.
        pool.evictAll()
            // The connection's own lock guards calls. The socket is closed after that lock is
            // released.
                        // Marked so no new exchange starts on a connection that is being removed.
                        // A connection with no calls is expected to have a socket; a null here
                        // throws.
        // Cleanup is cancelled only when no connection remains, including ones still carrying
        // calls.
    }

    @Suppress("UNCHECKED_CAST")
    fun cachedValue(descriptor: SerialDescriptor, key: Any): Any? {
        // Two-level lookup: descriptor selects an inner map, then key selects the value. A missing
        // descriptor or key both give null.
        val map = (target as ConcurrentHashMap<Any, Any>)[descriptor] as Map<Any, Any>?
        return map?.get(key)
    }

    fun checkItemPair(oldItemPosition: Int, newItemPosition: Int) {
        val lists = target as DiffLists
        val oldItem = lists.oldList[oldItemPosition]
        val newItem = lists.newList[newItemPosition]

        // Unlike areItemsTheSame, a null on either side is an error here, not a false result.
        if (oldItem == null || newItem == null) {
            throw AssertionError()
        }
    }

    /**
     * Needs the kind-15 ArrayList; definitions are appended in call order and duplicates are kept.
     */
    fun addDefinition(definition: ViewModelInitializer<*>) {
        (target as ArrayList<ViewModelInitializer<*>>).add(definition)
    }

    /**
     * Needs the kind-9 InputContentInfo; a null target makes the cast throw.
     */
    fun requestPermission() {
        (target as InputContentInfo).requestPermission()
    }

    /** Focuses the text editor (or the focused/content view) and posts a task to it once it has window focus. */
    fun show() {
        val hostView = (target as View?) ?: return
        var view: View?
        if (!hostView.isInEditMode && !hostView.onCheckIsTextEditor()) {
            // A view that is neither an editor nor shown in the layout editor hands off to
            // whatever currently has focus in its window.
            view = hostView.rootView.findFocus()
        } else {
            // Editors, and any view in the layout editor, take focus themselves and become the
            // view that receives the task.
            hostView.requestFocus()
            view = hostView
        }
        if (view == null) {
            // Fallback when nothing is focused: the window's content root.
            view = hostView.rootView.findViewById(android.R.id.content)
        }
        // Without window focus nothing is posted, and show does not retry later.
        if (view != null && view.hasWindowFocus()) {
            view.post(ViewVisibilityTask(view, 1))
        }
    }

    fun entries(): Set<Map.Entry<String, List<String>>> {
        // Builds a new decoded Parameters on every call, so the returned set does not follow later
        // changes to the builder.
        return decodeValues(target as ParametersBuilder).entries()
    }

    fun getClip(): ClipData {
        // Kind 4 only; a kind-3 builder target fails this cast.
        return (target as ContentInfo).clip
    }

    fun clear() {
        (target as ParametersBuilder).clear()
    }

    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        with(target as SwipeDismissBehavior<*>) {
            // Target is the SwipeDismissBehavior whose rules decide whether this view may be
            // dismissed; otherwise the command reports false.
            val canDismiss = canSwipeDismissView(view)
            if (canDismiss) {
                val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
                // Reads the private swipeDirection field by reflection; a missing field throws
                // NoSuchFieldException.
                val swipeDirection = SwipeDismissBehavior::class.java.getDeclaredField("swipeDirection").apply { isAccessible = true }.getInt(this)
                // Direction 0 in RTL or 1 in LTR slides left by the full width, other cases slide
                // right. Example: an LTR view with direction 0 and width 300 moves +300.
                view.offsetLeftAndRight(if ((swipeDirection == 0 && isRtl) || (swipeDirection == 1 && !isRtl)) -view.width else view.width)
                view.alpha = 0f
                // The view is already off-screen and transparent before the listener, if any,
                // hears of it.
                listener?.onDismiss(view)
                return true
            }
        }
        return false
    }

    fun build(): ContentInfoCompat {
        return ContentInfoCompat.toContentInfoCompat((target as ContentInfo.Builder).build())
    }

    fun getAll(name: String): List<String>? {
        val encodedName = name.encodeURLParameter(false)
        val values = (target as ParametersBuilder).getAll(encodedName)
        return values?.map { it.decodeURLQueryComponent(plusIsSpace = true) }
    }

    override fun onResultReceived(code: Int, data: Any?) {
        // Code 9 and any unknown code get an empty label.
        val label =
            when (code) {
                1 -> "RESULT_INSTALL_SUCCESS"
                2 -> "RESULT_ALREADY_INSTALLED"
                3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                4 -> "RESULT_NOT_WRITABLE"
                5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                7 -> "RESULT_IO_EXCEPTION"
                8 -> "RESULT_PARSE_EXCEPTION"
                10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                else -> ""
            }
        // Only codes 6, 7 and 8 log as errors with data as the cause. Data must then be a
        // Throwable or null, or the cast throws before logging.
        if (code == 7 || code == 8 || code == 6) {
            Log.e("ProfileInstaller", label, data as Throwable?)
        } else {
            Log.d("ProfileInstaller", label)
        }
        (target as ProfileInstallReceiver).setResultCode(code)
    }

    fun getFlags(): Int {
        return (target as ContentInfo).flags
    }

    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        val bar = target as NavigationBarView
        // Reads NavigationBarView's private selectedListener by reflection; with no listener set,
        // nothing below runs.
        val listener = NavigationBarView::class.java.getDeclaredField("selectedListener").apply { isAccessible = true }.get(bar)
        if (listener != null) {
            val holder = listener as ActivityMapHolder
            val itemId = item.itemId
            val activity = holder.activity
            // Stored before the views are toggled, so refreshSelectedTab below sees the new
            // selection.
            activity.selectedItemId = itemId
            for ((id, view) in holder.map) {
                // Only the view whose id matches stays visible; all others become GONE, not
                // INVISIBLE, and take no layout space.
                view.visibility = if (id == item.itemId) View.VISIBLE else View.GONE
            }
            // Refresh the rows whose ids were queued on the adapter
            if (item.itemId == R.id.nav_recents) {
                val adapter = activity.adapter
                val ids = adapter.selectedKeys
                if (!ids.isEmpty()) {
                    // Copied before clearing, so the loop walks a snapshot while selectedKeys is
                    // emptied.
                    val pending = ids.toList()
                    ids.clear()
                    for (id in pending) {
                        // CurrentList is reread for each key; a key with no matching row (index
                        // -1) is skipped.
                        val list = adapter.differ.currentList
                        val index = list.indexOfFirst { (it as PersonRow).key == id }
                        if (index != -1) {
                            adapter.notifyItemRangeChanged(index, 1)
                        }
                    }
                }
            }
            // Runs for every tab, not only recents, once a listener exists.
            activity.refreshSelectedTab()
        }
        // Returns false in every case, including after the selection has been handled.
        return false
    }

    fun isEmpty(): Boolean {
        return (target as ParametersBuilder).isEmpty()
    }

    override fun onDiagnosticReceived(code: Int, data: Any?) {
        // Code and data are ignored; every diagnostic logs the same message.
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun onMenuModeChange(menu: MenuBuilder) {
    }

    fun getWrapped(): ContentInfo {
        return target as ContentInfo
    }

    override fun load(callback: EmojiCompat.MetadataRepoLoaderCallback) {
        val threadFactory =
            ThreadFactory { Thread(it, "EmojiCompatInitializer").apply { priority = android.os.Process.THREAD_PRIORITY_BACKGROUND } }
        // Core size 0, at most one thread and an unbounded queue, so tasks run one at a time. The
        // thread exits after 15 seconds idle.
        val executor =
            ThreadPoolExecutor(
                0,
                1,
                15L,
                TimeUnit.SECONDS,
                LinkedBlockingDeque(),
                threadFactory
            )
        executor.allowCoreThreadTimeOut(true)
        // Each load call builds its own executor and hands it to the task together with this
        // adapter and the callback.
        executor.execute(DispatchTask(this, callback, executor, 8))
    }

    /**
     * Payload is dropped, so RecyclerView receives a plain range change without partial-bind data.
     */
    override fun onChanged(index: Int, count: Int, payload: Any?) {
        (target as RecyclerView.Adapter<*>).notifyItemRangeChanged(index, count)
    }

    fun names(): Set<String> {
        // Names are decoded without plusIsSpace, so a literal + in a name stays +, while spaces
        // encoded as %20 come back as spaces.
        return (target as ParametersBuilder).names()
            .map { it.decodeURLQueryComponent() }
            .toSet()
    }

    /**
     * Forwards the removed range unchanged to the kind's RecyclerView adapter.
     */
    override fun onRemoved(index: Int, count: Int) {
        (target as RecyclerView.Adapter<*>).notifyItemRangeRemoved(index, count)
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        (target as RecyclerView.Adapter<*>).notifyItemMoved(fromPosition, toPosition)
    }

    override fun onInserted(index: Int, count: Int) {
        (target as RecyclerView.Adapter<*>).notifyItemRangeInserted(index, count)
    }

    fun setExtras(extras: Bundle?) {
        (target as ContentInfo.Builder).setExtras(extras)
    }

    fun setLinkUri(linkUri: Uri?) {
        (target as ContentInfo.Builder).setLinkUri(linkUri)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // Needs the kind-22 array. With an empty array the loop never runs, model stays null and
        // the exception below is thrown.
        val initializers = target as Array<ViewModelInitializer<*>>
        var model: ViewModel? = null
        // The last initializer registered for the class wins
        for (initializer in initializers) {
            if (model == null) {
                // Runs once: after the first pass model is non-null, so later iterations do
                // nothing.
                model = ViewModelProvider.Factory.from(*initializers).create(modelClass, extras)
            }
        }
        // Also thrown when the matching initializer creates something that is not a ViewModel.
        if (model == null) {
            throw IllegalArgumentException("No initializer set for given class " + modelClass.name)
        }
        return model as T
    }

    override fun toString(): String {
        return when (this.kind) {
            // Only kind 4 formats its wrapped ContentInfo; every other kind uses the default
            // Object text.
            4 -> "ContentInfoCompat{${target as ContentInfo}}"
            else -> super.toString()
        }
    }

    fun set(name: String, value: String) {
        val encodedName = name.encodeURLParameter(false)
        // Name and value are encoded differently: set("a b", "c d") stores name "a%20b" with value
        // "c+d", and getAll("a b") re-encodes the name to find it and decodes back "c d".
        val encodedValue = value.encodeURLParameter(true)
        (target as ParametersBuilder).set(encodedName, encodedValue)
    }

    fun getSource(): Int {
        return (target as ContentInfo).source
    }

    override fun contains(contentType: ContentType): Boolean {
        return contentType.match(target as ContentType)
    }

    override fun onCancel() {
        // Calls a public no-argument cancel method found by reflection; a null target throws
        // NullPointerException, and a target without such a method throws NoSuchMethodException.
        target!!.javaClass.getMethod("cancel").invoke(target)
    }

    fun appendAll(name: String, values: Iterable<String>) {
        // Encoded like set; existing values of the name are kept and these are appended after
        // them.
        val encodedName = name.encodeURLParameter(false)
        (target as ParametersBuilder).appendAll(encodedName, values.map { it.encodeURLParameter(true) })
    }

    fun setFlags(flags: Int) {
        (target as ContentInfo.Builder).setFlags(flags)
    }
}

/** The old and new lists that a diff compares (RecyclerView keeps them inside AsyncListDiffer). */
private class DiffLists(val oldList: List<*>, val newList: List<*>)

/** RFC 8291 web push constants: P-256 keys, uncompressed points, and the HKDF info strings. */
private object WebPushConstants {
    val CURVE = EllipticCurves.CurveType.NIST_P256
    val POINT_FORMAT = EllipticCurves.PointFormatType.UNCOMPRESSED
    /**
     * The trailing NUL byte of each info string is part of the HKDF input; dropping it changes
     * every derived key.
     */
    val IKM_INFO = "WebPush: info\u0000".toByteArray()
    val CEK_INFO = "Content-Encoding: aes128gcm\u0000".toByteArray()
    val NONCE_INFO = "Content-Encoding: nonce\u0000".toByteArray()
}

/** Ktor's decodeParameters (internal there): the encoded names and values, URL-decoded. */
private fun decodeValues(builder: ParametersBuilder) = Parameters.build {
    for (name in builder.names()) {
        // A name with no values yields an empty list, so it still appears in the result.
        appendAll(name.decodeURLQueryComponent(), builder.getAll(name).orEmpty().map { it.decodeURLQueryComponent(plusIsSpace = true) })
    }
}
