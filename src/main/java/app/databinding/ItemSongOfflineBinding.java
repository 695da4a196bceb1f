/*
 * Binds a stored song's row: the title and artist come from the song, and one listener serves both
 * the row and its delete button. Setters keep the value, set their bit in mDirtyFlags under the
 * lock and request a rebind. executeBindings takes and clears the bits, then rewrites the texts
 * for 0x1 or the all bit 0x4 and the listeners for 0x2 or 0x4.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.torlavan.app.musicdownloader.R;
import com.torlavan.app.musicdownloader.model.ISong;

/** Binding of layout/item_song_offline, a stored song's row; the listener takes row and delete clicks. */
public class ItemSongOfflineBinding extends ViewDataBinding {
    /**
     * It is public and this binding leaves it untouched, so callers set the thumbnail image
     * themselves.
     */
    public final ImageView imgThumb;
    private final TextView tvTitle;
    private final TextView tvInfo;
    private final ImageButton btnDelete;
    private ISong mSong;
    private View.OnClickListener mListener;
    // 0x1 song, 0x2 listener, 0x4 all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ItemSongOfflineBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.imgThumb = root.findViewById(R.id.img_thumb);
        this.tvTitle = root.findViewById(R.id.tv_title);
        this.tvInfo = root.findViewById(R.id.tv_info);
        this.btnDelete = root.findViewById(R.id.btn_delete);
        setRootTag(root);
        invalidateAll();
    }

    public static ItemSongOfflineBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.item_song_offline, root, attachToRoot);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replacing the flags with the all bit is enough, since both masks in executeBindings
            // include it.
            mDirtyFlags = 0x4L;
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
        // Ids this layout lacks, such as BR.isCurrent, return false here.
        if (BR.song == variableId) {
            setSong((ISong) variable);
        } else if (BR.listener == variableId) {
            setListener((View.OnClickListener) variable);
        } else {
            return false;
        }
        return true;
    }

    public void setSong(ISong song) {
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

    public void setListener(View.OnClickListener listener) {
        this.mListener = listener;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    public View.OnClickListener getListener() {
        return mListener;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field inside the song is observed, so edits to it show only after another setSong
        // call.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and clearing the flags together under the lock keeps the bit of a setter
            // that runs during the pass, and that setter triggers a further rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ISong song = mSong;
        View.OnClickListener listener = mListener;
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(tvTitle, song != null ? song.getSongTitle() : null);
            TextViewBindingAdapter.setText(tvInfo, song != null ? song.getSongArtist() : null);
        }
        // For example, setListener alone gives 0x2: 0x2 & 0x6 = 2 and 0x2 & 0x5 = 0, so only the
        // listeners change. The listener receives the clicked view, which is how it can tell a row
        // click from a delete.
        if ((dirtyFlags & 0x6L) != 0) {
            getRoot().setOnClickListener(listener);
            btnDelete.setOnClickListener(listener);
        }
    }
}
