package app.ui.fragments

/**
 * Receives one text value.
 */
interface StringCallback { fun onText(text: String) }
