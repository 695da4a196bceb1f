/*
 * Shows each ISong as an item_song row in a list that supports load-more paging. For every row,
 * convert binds the song through data binding and stores it as the TAG_SONG tag on the download
 * button and the row container, so a click handler can read the song back from the clicked view.
 * It also loads the row's thumbnail with Glide.
 */
package com.torlavan.app.musicdownloader.adapter

import android.view.View
import android.widget.ImageView
import app.databinding.ItemSongBinding
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.torlavan.app.musicdownloader.R
import com.torlavan.app.musicdownloader.model.ISong
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class BaseOnlineAdapter() :
    BaseQuickAdapter<ISong, BaseDataBindingHolder<ItemSongBinding>>(R.layout.item_song, null), LoadMoreModule {

    init {
        // Only views registered here fire the adapter's child-click listener, and each of them
        // gets the song tag in convert.
        addChildClickViewIds(R.id.btn_download, R.id.item_container)
    }

    override fun convert(holder: BaseDataBindingHolder<ItemSongBinding>, item: ISong) {
        val bindingHolder = holder
        with(bindingHolder) {
            bindingHolder.dataBinding?.song = item
            // Applies the new song at once instead of on the next frame, so a recycled row never
            // shows the previous song's text.
            bindingHolder.dataBinding?.executePendingBindings()
            // Rows are recycled, so the tag is reset on every bind to keep a click tied to the
            // song now shown.
            getView<View>(R.id.btn_download).setTag(R.id.TAG_SONG, item)
            getView<View>(R.id.item_container).setTag(R.id.TAG_SONG, item)

            getView<ImageView>(R.id.img_thumb).run image@ {
                Glide.with(this@image)
                    .load(item.songThumbUrl)
                    .placeholder(R.drawable.ic_default_loading_thumb)
                    .error(R.drawable.ic_default_loading_thumb)
                    .apply(RequestOptions.bitmapTransform(RoundedCornersTransformation(ConvertUtils.dp2px(8f), 0)))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(this@image)
            }
        }
    }

    override fun setNewInstance(list: MutableList<ISong>?) {
        super.setNewInstance(list)
        if (data.isNotEmpty()) {

        }
    }

}
