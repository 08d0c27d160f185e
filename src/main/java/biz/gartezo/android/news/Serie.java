/*
 * Declares an empty public class named Serie with no members.
 */
package biz.gartezo.android.news;

public class Serie {
}
