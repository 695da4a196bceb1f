/*
 * Holds one mutable query string, empty until a caller sets it.
 */
package app.search

class SearchState {
    var query: String = ""
}
