package com.bumptech.glide.util.pool;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Trace;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Utility class for managing tracing. */
public final class TraceUtil {
  private static final int MAX_NAME_LENGTH = 127;
  /**
   * A compile-time false constant, so every public method here returns at once and no Trace call
   * is made.
   */
  private static final boolean TRACE_ENABLED = false;

  private TraceUtil() {
    // Utility class.
  }

  private static String truncateName(String name) {
    // Names longer than 127 characters are cut to their first 126; shorter names pass unchanged.
    if (name.length() > MAX_NAME_LENGTH) {
      return name.substring(0, MAX_NAME_LENGTH - 1);
    } else {
      return name;
    }
  }

  /**
   * Logs the given format string and values that will be substituted into it if tracing is enabled.
   *
   * @param format The format string to use.
   * @param arg1 A format arg.
   * @param arg2 Another format arg.
   */
  public static void logSection(String format, Object arg1, Object arg2) {
    // String.format ignores surplus arguments, so the trailing null matters only for formats with
    // three specifiers.
    logSection(format, arg1, arg2, null /*arg3*/);
  }

  /**
   * Logs the given format string and values that will be substituted into it if tracing is enabled.
   *
   * @param arg1 A format arg.
   * @param arg2 Another format arg.
   * @param arg3 Another format arg.
   * @param format The format string to use.
   */
  public static void logSection(
      @NonNull String format, @Nullable Object arg1, @Nullable Object arg2, @Nullable Object arg3) {
    if (!TRACE_ENABLED) {
      return;
    }
    // android.os.Trace exists only from API 18. Older devices skip the section.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      String section = String.format(format, arg1, arg2, arg3);
      // Begin and end run back to back, so the section marks a point rather than spanning any
      // work.
      beginSection(section);
      endSection();
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  /**
   * Attempts to begin a new section if tracing is enabled.
   *
   * <p>Every call to this method <em>must</em> be matched by a call to {@link #endSection()}.
   *
   * @param name The name to apply to the section.
   */
  public static void beginSection(String name) {
    if (!TRACE_ENABLED) {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      Trace.beginSection(truncateName(name));
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  /**
   * Attempts to end the current section if tracing is enabled.
   */
  public static void endSection() {
    if (!TRACE_ENABLED) {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      Trace.endSection();
    }
  }

  /**
   * Logs the given value by logging a section to trace with the given value as its name.
   */
  public static void logValue(@NonNull String name, @NonNull Object value) {
    if (!TRACE_ENABLED) {
      return;
    }
    // Goes through the two-argument overload, so the format carries exactly two specifiers, for
    // the name and the value.
    logSection("%s: %s", name, value);
  }
}
