/*
 * Holds a SongsLiveData tied to viewModelScope, with an empty list posted as its first value.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.database.schema.SongsLiveData

class LibraryViewModel(application: Application) : AndroidViewModel(application) {

    val songRepository: SongsLiveData = SongsLiveData(application, viewModelScope).apply {
        postValue(emptyList())
    }

}
