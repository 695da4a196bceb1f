/*
 * Tells DiffUtil that rows match by song id and are unchanged only when equals holds, which for
 * Song compares every field.
 */
package com.torlavan.app.musicdownloader.model

import androidx.recyclerview.widget.DiffUtil

class SongDiffCallback : DiffUtil.ItemCallback<ISong>() {

    override fun areItemsTheSame(oldItem: ISong, newItem: ISong): Boolean {
        return oldItem.getSongId() == newItem.getSongId()
    }

    override fun areContentsTheSame(oldItem: ISong, newItem: ISong): Boolean {
        return oldItem == newItem
    }
}
