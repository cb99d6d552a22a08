/*
 * Holds one log tag, built once at class load by WorkManager's Logger prefixing a fixed worker
 * name.
 */
package app.worker;

import androidx.work.Logger;

import kotlin.jvm.internal.Intrinsics;

public abstract class WorkerTags {

    public static final String TAG;

    static {
        String tag = Logger.tagWithPrefix("ConstraintTrkngWrkr");
        Intrinsics.checkNotNullExpressionValue(tag, "tagWithPrefix(\"ConstraintTrkngWrkr\")");
        TAG = tag;
    }
}
