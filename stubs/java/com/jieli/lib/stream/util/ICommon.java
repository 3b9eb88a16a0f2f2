package com.jieli.lib.stream.util;

/**
 * Stand-in for the Jieli DV SDK's ICommon: an empty marker interface the app's classes implement
 * (their constants live in the app's own IConstant).
 */
public interface ICommon {
}
