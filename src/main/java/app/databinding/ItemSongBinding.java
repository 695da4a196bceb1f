/*
 * Fills a search result row with a song's title and artist, working on a root view that is already
 * inflated. setSong stores the song and sets bit 0x1 under the lock. executeBindings clears the
 * bits and rewrites both texts when 0x1 or the all bit 0x2 was set.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.torlavan.app.musicdownloader.R;
import com.torlavan.app.musicdownloader.model.ISong;

/** Binding of layout/item_song, a search result row: title and artist of the song. */
public class ItemSongBinding extends ViewDataBinding {
    private final TextView tvTitle;
    private final TextView tvInfo;
    private ISong mSong;
    // 0x1 song, 0x2 all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ItemSongBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.tvTitle = root.findViewById(R.id.tv_title);
        this.tvInfo = root.findViewById(R.id.tv_info);
        setRootTag(root);
        // Marking everything dirty here makes the first pass clear both texts even when no song
        // has been set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.song == variableId) {
            setSong((ISong) variable);
            return true;
        }
        return false;
    }

    public void setSong(ISong song) {
        // Setting the same song again still marks it dirty and rewrites both texts on the next
        // pass.
        this.mSong = song;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.song);
        super.requestRebind();
    }

    public ISong getSong() {
        return mSong;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ISong song = mSong;
        // For example, after setSong(null) the flags are 0x1, and 0x1 & 0x3 = 1, so both views
        // receive null text.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(tvTitle, song != null ? song.getSongTitle() : null);
            TextViewBindingAdapter.setText(tvInfo, song != null ? song.getSongArtist() : null);
        }
    }
}
