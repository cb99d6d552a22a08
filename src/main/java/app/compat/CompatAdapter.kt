package app.compat

import actions.ViewAction

import app.dialer.ActivityMapHolder
import app.dialer.DispatchTask
import app.dialer.PersonRow
import app.dialer.ViewVisibilityTask

import bytes.ByteArrays

import checks.Checks

import common.Hkdf

import connection.ConnectionQueue

import content.ContentInfoApi

import crypto.Engines

import curves.CurveMath

import ec.CurveChecks

import emoji.EditTextWatcher
import emoji.EditableFactory
import emoji.TextViewHelper

import http.EncodedValuesBuilder
import http.MimeType
import http.MimeTypeMatcher
import http.ValuesBuilder
import http.decodeQueryComponent
import http.encodeParameter

import input.InputContentHandle

import keys.KeyManager
import keys.SubscriptionStore

import lists.AdapterUpdates
import lists.DiffLists
import lists.UpdateCallback

import menu.MenuCallback
import menu.MenuData

import model.Definition

import navigation.BottomBar

import net.closeQuietly

import profile.ResultCallback

import registry.DefinitionRegistry
import registry.Results

import schema.CacheKey

import serial.Descriptor

import signals.SignalListener

import support.EditTextHolder
import support.KeyLookup
import support.LoadCallback

import tasks.TaskScheduler

import text.decodeValues

import view.ContentBuilder
import view.ContentInfoWrapper
import view.ContentPayload
import view.KeyboardControllerImpl

import viewmodel.Extras
import viewmodel.Initializer

import webpush.WebPushConstants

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

import androidx.emoji2.text.j_2
import androidx.fragment.app.X_2
import androidx.lifecycle.S_2
import androidx.lifecycle.V_2
import androidx.profileinstaller.ProfileInstallReceiver

import com.google.android.material.behavior.SwipeDismissBehavior

import java.io.Serializable
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.KeyPair
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.spec.ECPublicKeySpec
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import javax.crypto.KeyAgreement
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Adapter whose behaviour depends on [kind]; [target] holds the object wrapped for that kind.
 */
@Suppress("UNUSED_PARAMETER")
class CompatAdapter(val kind: Int, var target: Any?) : ContentBuilder, ContentPayload, ViewAction,
    SignalListener, MimeTypeMatcher, ValuesBuilder, j_2, InputContentHandle, V_2, MenuCallback,
    ResultCallback, UpdateCallback {

    /**
     * Reads builder.enabled once; the value is not stored.
     */
    constructor(builder: EncodedValuesBuilder) : this(16, builder) {
        builder.enabled
    }

    constructor(context: Context, kind: Int) : this(kind, null) {
        // Kind 18 keeps the application context rather than the given context. Any other kind
        // keeps the KeyManager store.
        target = if (kind == 18) {
            context.applicationContext
        } else {
            KeyManager.getInstance(context).store
        }
    }

    constructor(view: View) : this(6, null) {
        // On API 30 and above, a KeyboardControllerImpl is bound to the view. Below that, the view
        // is wrapped in a kind-5 adapter instead.
        if (Build.VERSION.SDK_INT >= 30) {
            val impl = KeyboardControllerImpl(5, view)
            impl.view = view
            target = impl
        } else {
            target = CompatAdapter(5, view)
        }
    }

    constructor(kind: Int) : this(kind, null) {
        // Kinds other than 15, 24 and 27 leave target null.
        when (kind) {
            15 -> target = DefinitionRegistry()
            24 -> target = ConcurrentHashMap<Any, Any>(16)
            27 -> {
                val unit = TimeUnit.MINUTES
                target = ConnectionQueue(TaskScheduler.INSTANCE, unit)
            }
        }
    }

    constructor(controller: WindowInsetsController) : this(6, null) {
        val impl = KeyboardControllerImpl(5, null)
        impl.controller = controller
        target = impl
    }

    constructor(initializers: Array<Initializer>) : this(22, initializers)

    constructor(textView: TextView) : this(14, null) {
        Checks.checkNotNull(textView, "textView cannot be null")
        target = TextViewHelper(textView)
    }

    constructor(editText: EditText) : this(13, null) {
        Checks.checkNotNull(editText, "editText cannot be null")
        val holder = EditTextHolder(0)
        holder.editText = editText
        val watcher = EditTextWatcher(editText)
        holder.watcher = watcher
        editText.addTextChangedListener(watcher)
        // Lazily create the shared editable factory once
        if (EditableFactory.instance == null) {
            // Double-checked under the lock, so only one factory is ever installed even with
            // concurrent constructors.
            synchronized(EditableFactory.LOCK) {
                if (EditableFactory.instance == null) {
                    val factory = EditableFactory()
                    try {
                        // If the lookup fails, the error is swallowed; the factory is still
                        // installed, just without watcherClass set.
                        EditableFactory.watcherClass = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher",
                            false,
                            EditableFactory::class.java.classLoader
                        )
                    } catch (ignored: Throwable) {
                    }
                    EditableFactory.instance = factory
                }
            }
        }
        // The shared factory is set on every EditText, including ones created after the first.
        editText.setEditableFactory(EditableFactory.instance)
        target = holder
    }

    constructor(info: Any?) : this(9, info as InputContentInfo?)

    constructor(info: ContentInfo) : this(4, info)

    constructor(clip: ClipData, source: Int) : this(3, ContentInfoApi.newBuilder(clip, source))

    fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val p = target as DiffLists
        val old = p.oldList[oldItemPosition]
        val anew = p.newList[newItemPosition]

        // Two non-null rows are equal only if every listed field matches. Two nulls count as
        // equal. A null paired with a row throws.
        if (old != null && anew != null) {
            old as PersonRow
            anew as PersonRow
            return old.contact == anew.contact &&
                    old.rowType == anew.rowType &&
                    old.call == anew.call &&
                    old.sms == anew.sms &&
                    old.isDivider == anew.isDivider &&
                    old.calculate == anew.calculate &&
                    old.willAttemptToEstablishConnection == anew.willAttemptToEstablishConnection &&
                    old.isBlocked == anew.isBlocked
        }
        if (old != null || anew != null) {
            throw AssertionError()
        }
        return true
    }

    fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val p = target as DiffLists
        val old = p.oldList[oldItemPosition]
        val anew = p.newList[newItemPosition]

        // Items match by adapterId. If exactly one side is null, the result is false rather than
        // an error.
        if (old != null && anew != null) {
            old as PersonRow
            anew as PersonRow
            return old.adapterId == anew.adapterId
        }
        return old == null && anew == null
    }

    /**
     * Decrypts a web push payload with the keys stored for [subscription]; returns null when none are stored.
     */
    @Throws(GeneralSecurityException::class)
    fun encrypt(subscription: String, bytesToPlainText: ByteArray): ByteArray? {
        // Returns null, not an exception, when no keys are stored for the subscription.
        val secrets =
            KeyLookup(subscription, target as SubscriptionStore).find()
                ?: return null

        // Works on a copy of the stored auth secret.
        val authSecret =
            (secrets.data as ByteArray).clone()
        val receiverKeyPair =
            secrets.keys as KeyPair

        val receiverPublicKey = receiverKeyPair.public as ECPublicKey
        val publicKeyBase64UrlSafe = WebPushConstants.CURVE
        val remoteWebPushPublicKey = WebPushConstants.POINT_FORMAT
        val recipientPublicKey = CurveMath.encodePoint(publicKeyBase64UrlSafe, remoteWebPushPublicKey, receiverPublicKey.w)
        val receiverPrivateKey = receiverKeyPair.private as ECPrivateKey
        var recordSize = 0
        val recipientPrivateKey = receiverPrivateKey

        // Both keys must be 65 bytes, because the HKDF info below concatenates them at fixed
        // length.
        require(recipientPublicKey.size == 65) { "recipient public key must have 65 bytes" }
        require(authSecret.size == 16) { "auth secret must have 16 bytes" }
        // The header is 16 salt + 4 record size + 1 key length + 65 key = 86 bytes. The cipher
        // output must hold a 16-byte GCM tag and at least one plaintext byte, so 86 + 17 = 103 is
        // the minimum.
        if (bytesToPlainText.size < 103) {
            throw GeneralSecurityException("ciphertext too short")
        }

        // Input over 4096 bytes is rejected; recordSize stays 0 until it is read from the header.
        recordSize = recordSize.takeIf { bytesToPlainText.size <= 4096 } ?: throw GeneralSecurityException("ciphertext too long")

        val ciphertextBuffer =
            ByteBuffer.wrap(bytesToPlainText)

        val salt = ByteArray(16)
        ciphertextBuffer.get(salt)
        recordSize = ciphertextBuffer.int
        // The record size from the header may not exceed 4096 or be smaller than the ciphertext.
        // Example: for 200 input bytes, the ciphertext is 114 bytes, so a record size of 100
        // fails.
        if (recordSize > 4096 || recordSize < bytesToPlainText.size - 86) {
            throw GeneralSecurityException("invalid record size: $recordSize")
        }

        val idSize = ciphertextBuffer.get().toInt()
        if (idSize != 65) {
            throw GeneralSecurityException("invalid ephemeral public key size: $idSize")
        }

        val ephemeralPublicKeyEncoded = ByteArray(65)
        ciphertextBuffer.get(ephemeralPublicKeyEncoded)
        val ephemeralPublicKey = CurveMath.decodePoint(publicKeyBase64UrlSafe, remoteWebPushPublicKey, ephemeralPublicKeyEncoded)

        // Whatever follows the 86-byte header is the GCM ciphertext plus tag.
        val data = ByteArray(bytesToPlainText.size - 86)
        ciphertextBuffer.get(data)

        // Validate the ephemeral point against the recipient's curve
        val affine = recipientPrivateKey.params.curve
        val _affinePublicKey = ephemeralPublicKey
        // The ephemeral point must lie on the recipient's curve before it is used for key
        // agreement.
        CurveChecks.checkPointOnCurve(_affinePublicKey, affine)
        val keySpec = ECPublicKeySpec(_affinePublicKey, recipientPrivateKey.params)
        val pubKey = (Engines.KEY_FACTORY.policy.getInstance("EC") as KeyFactory).generatePublic(keySpec)

        val agreement = Engines.KEY_AGREEMENT.policy.getInstance("ECDH") as KeyAgreement
        agreement.init(recipientPrivateKey)

        val sharedSecret =
            try {
                agreement.doPhase(pubKey, true)
                val secretBytes = agreement.generateSecret()
                val curve = recipientPrivateKey.params.curve
                val secret = BigInteger(1, secretBytes)
                // The secret is rejected unless it lies in [0, modulus) of the curve.
                if (secret.signum() == -1 || secret >= CurveChecks.modulus(curve)) {
                    throw GeneralSecurityException("shared secret is out of range")
                }
                CurveMath.computeY(secret, true, curve)
                secretBytes
            } catch (ise: IllegalStateException) {
                // Wrapped so callers only ever see GeneralSecurityException.
                throw GeneralSecurityException(ise)
            }

        // The info string is IKM_INFO, then the recipient key, then the ephemeral key. This order
        // is part of the derivation; the sender must derive the same bytes.
        val prk = Hkdf.compute(
            "HMACSHA256",
            sharedSecret,
            authSecret,
            32,
            ByteArrays.concat(
                WebPushConstants.IKM_INFO,
                recipientPublicKey,
                ephemeralPublicKeyEncoded
            )
        )
        // A 16-byte key selects AES-128. The 12-byte nonce is the GCM IV.
        val cek = Hkdf.compute("HMACSHA256", prk, salt, 16, WebPushConstants.CEK_INFO)
        val nonce = Hkdf.compute("HMACSHA256", prk, salt, 12, WebPushConstants.NONCE_INFO)
        val cipher = Engines.CIPHER.policy.getInstance("AES/GCM/NoPadding") as javax.crypto.Cipher
        // 128-bit tag, which accounts for the 16 tag bytes counted in the 103-byte minimum.
        val spec =
            GCMParameterSpec(128, nonce)
        val key = SecretKeySpec(cek, "AES")
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, spec)

        val decrypted = cipher.doFinal(data)

        // An empty plaintext is rejected before it is indexed below.
        if (decrypted.isEmpty()) {
            throw GeneralSecurityException("decryption failed")
        }

        // Skip 0 padding if it exists
        var paddingIndex = decrypted.size - 1
        // Stops at index 0, so an all-zero plaintext reaches the delimiter check and fails.
        while (paddingIndex > 0 && decrypted[paddingIndex].toInt() == 0) {
            paddingIndex--
        }

        // Check that we can find the padding delimiter
        if (decrypted[paddingIndex].toInt() != 0x2) {
            throw GeneralSecurityException("decryption failed")
        }

        // Returns the bytes before the delimiter. Example: [h, i, 2, 0, 0] gives paddingIndex 2
        // and returns [h, i].
        return decrypted.copyOf(paddingIndex)
    }

    /** Closes and removes every connection that has no calls; cancels cleanup once none are left. */
    fun closeConnections() {
        val b = target as ConnectionQueue
        val i = b.connections.iterator()
        while (i.hasNext()) {
            val x = i.next()
            // The connection's own lock guards calls. The socket is closed after that lock is
            // released.
            val socket =
                synchronized(x) {
                    if (x.calls.isEmpty()) {
                        i.remove()
                        // Marked so no new exchange starts on a connection that is being removed.
                        x.noNewExchanges = true
                        // A connection with no calls is expected to have a socket; a null here
                        // throws.
                        x.socket!!
                    } else {
                        null
                    }
                }
            socket?.closeQuietly()
        }
        // Cleanup is cancelled only when no connection remains, including ones still carrying
        // calls.
        if (b.connections.isEmpty()) {
            b.cleanup.cancelAll()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun cachedValue(descriptor: Descriptor, key: CacheKey): Any? {
        // Null when nothing is cached for the descriptor.
        val map = (target as ConcurrentHashMap<Any, Any>)[descriptor] as Map<Any, Any>?
        return map?.get(key)
    }

    fun checkItemPair(oldItemPosition: Int, newItemPosition: Int) {
        val p = target as DiffLists
        val old = p.oldList[oldItemPosition]
        val anew = p.newList[newItemPosition]

        // Both positions must hold a row; a null on either side throws.
        if (old == null || anew == null) {
            throw AssertionError()
        }
    }

    fun addDefinition(definition: Definition) {
        Results.ensure((target as DefinitionRegistry).add(definition))
    }

    fun requestPermission() {
        (target as InputContentInfo).requestPermission()
    }

    /** Focuses the text editor (or the focused/content view) and posts a task to it once it has window focus. */
    fun show() {
        val b = (target as View?) ?: return
        var view: View?
        if (!b.isInEditMode && !b.onCheckIsTextEditor()) {
            view = b.rootView.findFocus()
        } else {
            b.requestFocus()
            view = b
        }
        if (view == null) {
            // Falls back to the window's content view when nothing has focus.
            view = b.rootView.findViewById(android.R.id.content)
        }
        // The task is posted only if the chosen view already has window focus; otherwise nothing
        // happens.
        if (view != null && view.hasWindowFocus()) {
            view.post(ViewVisibilityTask(view, 1))
        }
    }

    override fun entries(): Set<Map.Entry<String, List<String>>> {
        return decodeValues(target as ValuesBuilder).entries()
    }

    override fun getClip(): ClipData {
        return (target as ContentInfo).clip
    }

    override fun clear() {
        (target as ValuesBuilder).clear()
    }

    override fun perform(view: View): Boolean {
        with(target as SwipeDismissBehavior<*>) {
            val pre = canSwipeDismissView(view)
            if (pre) {
                val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
                val distance = swipeDirection
                // Moves the view off-screen by its own width. Example: a swipeDirection of 1 on a
                // left-to-right view 300 wide gives an offset of -300.
                view.offsetLeftAndRight(if ((distance == 0 && isRtl) || (distance == 1 && !isRtl)) -view.width else view.width)
                view.alpha = 0f
                return true
            }
        }
        return false
    }

    override fun build(): ContentInfoWrapper {
        return ContentInfoWrapper(CompatAdapter((target as ContentInfo.Builder).build()))
    }

    override fun getAll(name: String): List<String>? {
        val f = name.encodeParameter(false)
        val g3 = (target as ValuesBuilder).getAll(f)
        // The name is encoded before the lookup, and each value is decoded with '+' read as a
        // space.
        return g3?.map { it.decodeQueryComponent(plusIsSpace = true) }
    }

    override fun onResultReceived(code: Int, data: Serializable?) {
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
        // Codes 6, 7 and 8 are logged as errors, with data taken as the Throwable. Unmapped codes
        // log an empty label.
        if (code == 7 || code == 8 || code == 6) {
            Log.e("ProfileInstaller", label, data as Throwable?)
        } else {
            Log.d("ProfileInstaller", label)
        }
        (target as ProfileInstallReceiver).setResultCode(code)
    }

    override fun getFlags(): Int {
        return (target as ContentInfo).flags
    }

    override fun onItemSelected(menu: MenuData, item: MenuItem): Boolean {
        val bar = target as BottomBar
        val listener = bar.selectedListener
        if (listener != null) {
            val holder = listener as ActivityMapHolder
            val itemId = item.itemId
            val activity = holder.activity
            activity.selectedItemId = itemId
            for ((id, view) in holder.views) {
                view.visibility = if (id == item.itemId) View.VISIBLE else View.GONE
            }
            // Refresh the rows whose ids were queued on the adapter
            if (item.itemId == 2131231063) {
                val adapter = activity.adapter
                val ids = adapter.changedIds
                if (!ids.isEmpty()) {
                    // Copies and clears the queue first, so the ids processed here are removed
                    // from it before any rows are notified.
                    val pending = ids.toList()
                    ids.clear()
                    for (id in pending) {
                        val list = adapter.differ.currentList
                        val index = list.indexOfFirst { (it as PersonRow).adapterId == id }
                        // Ids no longer present in the current list are dropped without
                        // notification.
                        if (index != -1) {
                            adapter.notifier.notifyRangeChanged(index, 1)
                        }
                    }
                }
            }
            activity.refresh()
        }
        // Always false, whether or not a listener handled the selection.
        return false
    }

    override fun isEmpty(): Boolean {
        return (target as ValuesBuilder).isEmpty()
    }

    override fun onDiagnosticReceived() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun onModeChange(menu: MenuData) {
    }

    override fun getWrapped(): ContentInfo {
        return target as ContentInfo
    }

    override fun m(callback: LoadCallback) {
        val openEmptyPrivateKey =
            androidx.emoji2.text.a_2("EmojiCompatInitializer")
        // There are 0 core threads and at most 1, with an unbounded queue, so tasks run one at a
        // time. The thread ends after 15 seconds idle.
        val b =
            ThreadPoolExecutor(
                0,
                1,
                15L,
                TimeUnit.SECONDS,
                LinkedBlockingDeque(),
                openEmptyPrivateKey
            )
        b.allowCoreThreadTimeOut(true)
        b.execute(DispatchTask(this, callback, b, 8))
    }

    override fun onChanged(index: Int, count: Int) {
        (target as AdapterUpdates).notifier.notifyRangeChanged(index, count)
    }

    override fun names(): Set<String> {
        return (target as ValuesBuilder).names()
            .map { it.decodeQueryComponent() }
            .toSet()
    }

    override fun onRemoved(index: Int, count: Int) {
        (target as AdapterUpdates).notifier.notifyRangeRemoved(index, count)
    }

    override fun onMoved(index: Int, count: Int) {
        (target as AdapterUpdates).notifier.notifyMoved(index, count)
    }

    override fun onInserted(index: Int, count: Int) {
        (target as AdapterUpdates).notifier.notifyRangeInserted(index, count)
    }

    override fun setExtras(extras: Bundle?) {
        ContentInfoApi.setExtras(target as ContentInfo.Builder, extras)
    }

    override fun setLinkUri(linkUri: Uri?) {
        ContentInfoApi.setLinkUri(target as ContentInfo.Builder, linkUri)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : S_2> t(modelClass: Class<T>, extras: Extras): T {
        val initializers = target as Array<Initializer>
        var model: S_2? = null
        // The last initializer registered for the class wins
        for (initializer in initializers) {
            if (initializer.modelClass == modelClass) {
                model = initializer.create(extras) as? S_2
            }
        }
        // Also thrown when the matching initializer creates something that is not an S_2.
        if (model == null) {
            throw IllegalArgumentException("No initializer set for given class " + modelClass.name)
        }
        return model as T
    }

    override fun toString(): String {
        return when (this.kind) {
            4 -> "ContentInfoCompat{${target as ContentInfo}}"
            else -> super.toString()
        }
    }

    override fun set(name: String, value: String) {
        // The name and the value are encoded with different flags: false for the name, true for
        // the value.
        val s2 = name.encodeParameter(false)
        val s3 = value.encodeParameter(true)
        (target as ValuesBuilder).set(s2, s3)
    }

    override fun getSource(): Int {
        return (target as ContentInfo).source
    }

    override fun contains(contentType: MimeType): Boolean {
        return contentType.matches(target as MimeType)
    }

    override fun onSignal() {
        (target as X_2).a()
    }

    override fun appendAll(name: String, values: Iterable<String>) {
        val s = name.encodeParameter(false)
        (target as ValuesBuilder).appendAll(s, values.map { it.encodeParameter(true) })
    }

    override fun setFlags(flags: Int) {
        ContentInfoApi.setFlags(target as ContentInfo.Builder, flags)
    }
}
