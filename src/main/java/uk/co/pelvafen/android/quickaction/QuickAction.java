package uk.co.pelvafen.android.quickaction;

/**
 * Placeholder for the console lists' (unused) quick-action popup field.
 */
public class QuickAction {
}
