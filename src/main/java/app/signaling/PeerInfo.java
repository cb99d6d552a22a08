/*
 * Carries a peer endpoint for a call: callId, address, port and roleNonce, plus four nullable
 * fields, localAddress, localPort, fromNumber and authSignatureHex. One constructor serves
 * PeerInfoSerializer and takes a seen mask; the other builds an instance directly from values.
 * equals, hashCode and toString cover all eight fields in declaration order.
 */
package app.signaling;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class PeerInfo {
   public static final PeerInfoCompanion Companion = new PeerInfoCompanion();

   /** For Kotlin callers, which name the serializer as PeerInfo.serializer(). */
   public static KSerializer<PeerInfo> serializer() {
      return Companion.serializer();
   }

   public final int callId;
   public final String address;
   public final int port;
   public final int roleNonce;
   public final String localAddress;
   public final Integer localPort;
   public final String fromNumber;
   public final String authSignatureHex;

   /**
    * Bits 1, 2, 4 and 8 mark callId, address, port and roleNonce and must all be set, so seen & 15
    * must equal 15; bits 16, 32, 64 and 128 mark the optional fields.
    */
   public PeerInfo(int seen, int callId, String address, int port, int roleNonce, String localAddress, Integer localPort, String fromNumber, String authSignatureHex) {
      if (15 != (seen & 15)) {
         PluginExceptionsKt.throwMissingFieldException(seen, 15, PeerInfoSerializer.descriptor);
         // Not reached, since throwMissingFieldException throws; the statement only ends this
         // path.
         throw null;
      } else {
         this.callId = callId;
         this.address = address;
         this.port = port;
         this.roleNonce = roleNonce;
         // An optional field that was not read is stored as null whatever value was passed; for
         // seen 47 (15 | 32) only localPort is kept and the other three optional fields become
         // null.
         if ((seen & 16) == 0) {
            this.localAddress = null;
         } else {
            this.localAddress = localAddress;
         }

         if ((seen & 32) == 0) {
            this.localPort = null;
         } else {
            this.localPort = localPort;
         }

         if ((seen & 64) == 0) {
            this.fromNumber = null;
         } else {
            this.fromNumber = fromNumber;
         }

         if ((seen & 128) == 0) {
            this.authSignatureHex = null;
         } else {
            this.authSignatureHex = authSignatureHex;
         }
      }
   }

   /**
    * Only address is checked, and a null address throws; the four optional fields accept null as
    * given.
    */
   public PeerInfo(int callId, String address, int port, int roleNonce, String localAddress, Integer localPort, String fromNumber, String authSignatureHex) {
      Intrinsics.checkNotNullParameter(address, "address");
      this.callId = callId;
      this.address = address;
      this.port = port;
      this.roleNonce = roleNonce;
      this.localAddress = localAddress;
      this.localPort = localPort;
      this.fromNumber = fromNumber;
      this.authSignatureHex = authSignatureHex;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PeerInfo)) {
         return false;
      } else {
         PeerInfo info = (PeerInfo)other;
         if (this.callId != info.callId) {
            return false;
         } else if (!Intrinsics.areEqual(this.address, info.address)) {
            return false;
         } else if (this.port != info.port) {
            return false;
         } else if (this.roleNonce != info.roleNonce) {
            // Intrinsics.areEqual treats two nulls as equal, so two instances with the same values
            // and the same absent optional fields compare equal.
            return false;
         } else if (!Intrinsics.areEqual(this.localAddress, info.localAddress)) {
            return false;
         } else if (!Intrinsics.areEqual(this.localPort, info.localPort)) {
            return false;
         } else if (!Intrinsics.areEqual(this.fromNumber, info.fromNumber)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.authSignatureHex, info.authSignatureHex);
         }
      }
   }

   @Override
   public final int hashCode() {
      // Each step adds the next field's hash and multiplies by 31, and a null optional field adds
      // 0; callId 1 with an address whose hash is h starts the result at (31 + h) * 31.
      int result = (Integer.hashCode(this.callId) * 31 + this.address.hashCode()) * 31;
      result = (Integer.hashCode(this.port) + result) * 31;
      result = (Integer.hashCode(this.roleNonce) + result) * 31;
      result = (result + (this.localAddress == null ? 0 : this.localAddress.hashCode())) * 31;
      result = (result + (this.localPort == null ? 0 : this.localPort.hashCode())) * 31;
      result = (result + (this.fromNumber == null ? 0 : this.fromNumber.hashCode())) * 31;
      return result + (this.authSignatureHex == null ? 0 : this.authSignatureHex.hashCode());
   }

   @Override
   public final String toString() {
      return "PeerInfo(callId="
         + this.callId
         + ", address="
         + this.address
         + ", port="
         + this.port
         + ", roleNonce="
         + this.roleNonce
         + ", localAddress="
         + this.localAddress
         + ", localPort="
         + this.localPort
         + ", fromNumber="
         + this.fromNumber
         + ", authSignatureHex="
         + this.authSignatureHex
         + ")";
   }
}
