/*
 * Each method forwards to exactly one WindowInsets.Builder call. A caller creates or copies a
 * builder with one of the first two methods and then applies setters in turn. The setters here
 * return nothing, so chaining is done by reusing the returned builder.
 */
package app.dialer;

import android.graphics.Insets;
import android.view.WindowInsets;

// Static wrappers around the WindowInsets.Builder API.
public abstract class InsetsBuilders {
	public static WindowInsets.Builder newBuilder() {
		return new WindowInsets.Builder();
	}

	/**
	 * Starts from the given insets' values, so later setters change only the types they name.
	 */
	public static WindowInsets.Builder newBuilderFrom(WindowInsets windowInsets) {
		return new WindowInsets.Builder(windowInsets);
	}

	public static void withMandatorySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
		builder.setMandatorySystemGestureInsets(insets);
	}

	public static void withStableInsets(WindowInsets.Builder builder, Insets insets) {
		builder.setStableInsets(insets);
	}

	public static void withSystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
		builder.setSystemGestureInsets(insets);
	}

	public static void withSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
		builder.setSystemWindowInsets(insets);
	}

	public static void withTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
		builder.setTappableElementInsets(insets);
	}
}
