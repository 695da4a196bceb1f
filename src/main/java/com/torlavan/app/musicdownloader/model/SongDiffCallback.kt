package com.torlavan.app.musicdownloader.model

import k.t.e.q_2

class SongDiffCallback : q_2.d<ISong>() {

    /**
     * Same id means same item. Contents compare with equals, which Song overrides.
     */
    override fun areItemsTheSame(oldItem: ISong, newItem: ISong): Boolean {
        return oldItem.getSongId() == newItem.getSongId()
    }

    override fun areContentsTheSame(oldItem: ISong, newItem: ISong): Boolean {
        return oldItem == newItem
    }
}
