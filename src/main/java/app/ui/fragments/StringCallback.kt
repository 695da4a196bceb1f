package app.ui.fragments

/**
 * Receives one text value, which may be null, so implementers must handle null.
 */
interface StringCallback { fun onText(text: String?) }
