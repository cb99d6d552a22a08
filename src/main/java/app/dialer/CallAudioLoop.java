/*
 * Holds the bodies of the call's two audio loops plus three smaller jobs, chosen by mode. Mode 0
 * captures PCM, encrypts each frame and sends it. Mode 1 receives, decrypts and plays frames until
 * the session stops or the hangup marker arrives. Mode 2 delegates a caller-name lookup, mode 3
 * acknowledges a distributor and removes its fallbacks, and any other mode deletes a registration
 * and returns the instances still registered. Both audio loops read the CallSession's active flag,
 * and the capture loop also reads muted, so these flags stop and gate the loops from elsewhere.
 */
package app.dialer;

import app.crypto.FscpException;
import app.dradavan.StunSocket;
import app.voice.CallKeys;

import dev.dradavan.app.DradavanConnection;
import dev.dradavan.app.DradavanConnectionService;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class CallAudioLoop implements Function0<Object> {
	public final   int mode;
	public final Object first;
	public final Object second;
	public final Object third;
	public final Object fourth;

	/**
	 * Always builds mode 1, the playback loop. The five-argument constructor is the only way to
	 * reach the other modes, and its fourth argument becomes whatever object that mode casts it
	 * to.
	 */
	public CallAudioLoop(CallSession session, StunSocket socket, CallKeys keys, AudioTrack track) {
		this.mode = 1;
		this.first  = session;
		this.second = socket;
		this.third  = keys;
		this.fourth = track;
	}

	public CallAudioLoop(Object first, Object fourth, Object second, Object third, int mode) {
		this.mode = mode;
		this.first = first;
		this.fourth = fourth;
		this.second = second;
		this.third = third;
	}

	@Override
	public final Object invoke() {
		switch (this.mode) {
			case 0: {
				CallSession session   = (CallSession)  this.first;
				AudioRecord recorder  = (AudioRecord)  this.fourth;
				StunSocket  socket    = (StunSocket)   this.second;
				CallKeys    keys      = (CallKeys)     this.third;
				// samples per frame, 16-bit little-endian PCM
				int         frameSize = 800;
				short[]     buf       = new short[frameSize];
				byte[]      byteArray = new byte[frameSize * 2];

				// The active flag is checked only between reads, so a stop takes effect once the
				// current read returns.
				while(session.active) {
					try {
						int read = recorder.read(buf, 0, frameSize);
						if (read > 0) {
							// The buffer is wrapped again for each frame so its position starts at
							// zero. Each short read becomes two bytes, so a full read of 800
							// samples fills all 1600 bytes.
							ByteBuffer outBuffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN);

							for(int i = 0; i < read; ++i) {
								short value = buf[i];
								outBuffer.putShort(value);
							}

							// Frames read while muted is set are captured but never sent.
							if (!session.muted) {
								// A short read, for example 300 samples, sends only the first 600
								// bytes as a copy. A full read passes the shared byteArray itself.
								byte[] frame = frameSize == read ? byteArray : Arrays.copyOf(byteArray, read * 2);
								byte[] encrypted = keys.encrypt(frame);
								socket.send(encrypted);
							}
						}
					} catch (Exception e) {
						// Errors raised after the session is no longer active are not logged.
						// While the session is active they are logged and capture carries on with
						// the next read.
						if (session.active) {
							Log.e("DradavanCallSession", "capture/send error", e);
						}
					}
				}
				break;
			}
			case 1: {
				CallSession session = (CallSession)this.first;
				StunSocket  socket  = (StunSocket)this.second;
				CallKeys    keys    = (CallKeys)this.third;
				AudioTrack  track   = (AudioTrack)this.fourth;

				while(session.active) {
					try {
						// The 500 passed to receive bounds each wait, so the loop rechecks active
						// regularly. A null result is skipped and the loop receives again.
						byte[] encrypted = socket.receive(500);
						if (encrypted != null) {
							byte[] decrypted = keys.decrypt(encrypted);
							// A decrypted payload equal to CallSession.magic is the same marker
							// that mode 0 of BackgroundJob sends before closing, and it ends
							// playback. Any other payload is written to the track as audio.
							if (!Arrays.equals(decrypted, CallSession.magic)) {
								int written = track.write(decrypted, 0, decrypted.length);
								continue;
							}
							Log.i("DradavanCallSession", "peer hung up");
							// endCall(false) runs before the hangup callback. The method then
							// returns at once instead of looping back to test active.
							session.endCall(false);
							session.hangupCallback.invoke();
							return Unit.INSTANCE;
						}
					} catch (FscpException e) {
						// Only this frame is dropped, and the loop goes on to the next receive.
						Log.w("DradavanCallSession", "dropped a tampered or replayed voice frame");
					} catch (Exception e) {
						if (session.active) {
							Log.e("DradavanCallSession", "playback error", e);
						}
					}
				}
				return Unit.INSTANCE;
			}
			case 2: {
				DradavanConnection connection = (DradavanConnection)this.second;
				Integer id = (Integer)this.third;
				return DradavanConnectionService.lookUpCallerName((DradavanConnectionService)this.first, (String)this.fourth, connection, id);
			}
			case 3: {
				String[] args = new String[]{(String)this.first};
				ContentValues values = new ContentValues();
				// The distributor row is marked acknowledged before rows that fall back from it
				// are deleted. The branch returns the count from that delete.
				values.put("ack", 1);
				((SQLiteDatabase)this.fourth).update("distributors", values, "distributor = ?", (String[])args);
				return ((SQLiteDatabase)this.fourth).delete("distributors", "fallback_from = ?", (String[])args);
			}
			default: {
				// The registration is deleted before the query below, so the returned set no
				// longer contains this instance.
				String[] args = new String[]{(String)this.first};
				((SQLiteDatabase)this.fourth).delete("registrations", "instance = ?", (String[])args);
				Intrinsics.checkNotNullParameter((String)this.first, "instance");
				Log.d("UnifiedPush", "Deleting WebPushKeys");

				SQLiteDatabase db   = (SQLiteDatabase)this.fourth;
				String tableName    = "registrations";
				Set result          = Collections.emptySet();
				// Grouping by instance yields each instance once. The LinkedHashSet also drops any
				// repeats while keeping cursor order.
				Cursor cursor = db.query(tableName, new String[]{"instance"}, (String)null, (String[])null, "instance", (String)null, (String)null);

				try {
					int idx = cursor.getColumnIndex("instance");
					// If the column index is negative, result stays the empty set.
					if (idx >= 0) {
						Set rows = new LinkedHashSet();
						while (cursor.moveToNext()) rows.add(cursor.getString(idx));
						result = rows;
					}
				} catch (Throwable err) {
					try {
						throw err;
					} finally {
						CloseableKt.closeFinally(cursor, err);
					}
				}

				// The cursor is handed to closeFinally once on each path: with the error on failure, null
				// otherwise.
				CloseableKt.closeFinally(cursor, (Throwable)null);

				return result;
			}
		}

		// Only mode 0 reaches this line, once its capture loop ends.
		return Unit.INSTANCE;
	}
}
