/*
 * Keeps one mutable boolean flag, initially false, across configuration changes.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel

class StateViewModel : ViewModel() {
    var flag = false
}
