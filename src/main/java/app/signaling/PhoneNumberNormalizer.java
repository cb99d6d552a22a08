package app.signaling;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.regex.Pattern;

/**
 * Normalizes phone numbers. The pattern compiled at load requires "+", a first digit 1 to 9, and 8
 * to 15 digits in all.
 */
public abstract class PhoneNumberNormalizer {
   static {
      // the compiled pattern is checked but not kept
      Intrinsics.checkNotNullExpressionValue(Pattern.compile("^\\+[1-9]\\d{7,14}$"), "compile(...)");
   }

   // keeps only the digits, with a leading "+" if the trimmed input started with one
   public static String normalize(String number) {
      Intrinsics.checkNotNullParameter(number, "number");
      String trimmed = StringsKt.trim((CharSequence) number).toString();
      boolean hasPlus = StringsKt.startsWith(trimmed, "+", false);
      StringBuilder stringBuilder = new StringBuilder();
      int length = trimmed.length();

      // Character.isDigit also accepts non-ASCII Unicode digits. Spaces, dashes and a "+" past the
      // first character are dropped.
      for (int i = 0; i < length; i++) {
         char ch = trimmed.charAt(i);
         if (Character.isDigit(ch)) {
            stringBuilder.append(ch);
         }
      }

      String digits = stringBuilder.toString();
      // For example, "+12-34" gives "+1234", "12 34" gives "1234", and "+" alone gives "+".
      return hasPlus ? "+" + digits : digits;
   }
}
