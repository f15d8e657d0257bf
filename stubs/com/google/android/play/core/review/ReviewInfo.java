/*
 * Stand-in for the Play in-app review token (the library is not served here): it carries nothing.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
