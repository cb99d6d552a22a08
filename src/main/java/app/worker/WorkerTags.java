package app.worker;

import E2.h;

import u0.r_2;

public abstract class WorkerTags {

    public static final String TAG;

    static {
        // Computed once when the class loads; every reader sees the same string.
        String tag = r_2.f("ConstraintTrkngWrkr");
        h.d(tag, "tagWithPrefix(\"ConstraintTrkngWrkr\")");
        TAG = tag;
    }
}
