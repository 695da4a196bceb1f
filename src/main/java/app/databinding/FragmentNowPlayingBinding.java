/*
 * Keeps a song and one shared click listener for the now-playing screen and pushes them onto its
 * views on a later binding pass. Each setter stores its value, sets that variable's bit in
 * mDirtyFlags under the object lock and asks for a rebind. executeBindings then takes and clears
 * the bits and rewrites only the views whose masks they meet. The constructor finds every view
 * first, then tags the root and marks everything dirty, so the first pass fills all of them.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.torlavan.app.musicdownloader.R;
import com.torlavan.app.musicdownloader.model.ISong;

/** Binding of layout/fragment_now_playing: the song's title and artist, and one listener for every player button. */
public class FragmentNowPlayingBinding extends ViewDataBinding {
    private final TextView tvTitle;
    private final TextView tvInfo;
    private final ImageButton btnBack;
    private final ImageButton btnQueue;
    private final ImageButton btnDownload;
    private final ImageButton btnShuffle;
    private final ImageButton btnPrev;
    private final ImageButton btnPlayPause;
    private final ImageButton btnNext;
    private final ImageButton btnRepeat;
    private ISong mSong;
    private View.OnClickListener mControlListener;
    // 0x1 song, 0x2 controlListener, 0x4 all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentNowPlayingBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.tvTitle = root.findViewById(R.id.tv_title);
        this.tvInfo = root.findViewById(R.id.tv_info);
        this.btnBack = root.findViewById(R.id.btn_back);
        this.btnQueue = root.findViewById(R.id.btn_queue);
        this.btnDownload = root.findViewById(R.id.btn_download);
        this.btnShuffle = root.findViewById(R.id.btn_shuffle);
        this.btnPrev = root.findViewById(R.id.btn_prev);
        this.btnPlayPause = root.findViewById(R.id.btn_play_pause);
        this.btnNext = root.findViewById(R.id.btn_next);
        this.btnRepeat = root.findViewById(R.id.btn_repeat);
        setRootTag(root);
        invalidateAll();
    }

    public static FragmentNowPlayingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_now_playing, root, attachToRoot);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, because the all bit alone already selects every block:
            // both masks in executeBindings include 0x4.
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
        // An id this layout doesn't declare returns false and changes nothing, for example
        // BR.listener (4) here.
        if (BR.song == variableId) {
            // The cast throws ClassCastException for an object that isn't an ISong, while null
            // passes and later clears both texts.
            setSong((ISong) variable);
        } else if (BR.controlListener == variableId) {
            setControlListener((View.OnClickListener) variable);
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

    public void setControlListener(View.OnClickListener controlListener) {
        this.mControlListener = controlListener;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.controlListener);
        super.requestRebind();
    }

    public View.OnClickListener getControlListener() {
        return mControlListener;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a change inside the ISong object never refreshes
        // the texts; only another setSong call does.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and clearing the bits in one locked step keeps the bit of a setter that runs
            // during the pass, and that setter asks for its own rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ISong song = mSong;
        View.OnClickListener controlListener = mControlListener;
        // 0x5 is song or all. For example, after only setSong the flags are 0x1: 0x1 & 0x5 = 1
        // rewrites the texts, while 0x1 & 0x6 = 0 leaves the buttons alone.
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(tvTitle, song != null ? song.getSongTitle() : null);
            TextViewBindingAdapter.setText(tvInfo, song != null ? song.getSongArtist() : null);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // Every button gets the same listener, which receives the clicked view and so must
            // tell the buttons apart itself; a null listener clears all eight.
            btnBack.setOnClickListener(controlListener);
            btnQueue.setOnClickListener(controlListener);
            btnDownload.setOnClickListener(controlListener);
            btnShuffle.setOnClickListener(controlListener);
            btnPrev.setOnClickListener(controlListener);
            btnPlayPause.setOnClickListener(controlListener);
            btnNext.setOnClickListener(controlListener);
            btnRepeat.setOnClickListener(controlListener);
        }
    }
}
