/*
 * Holds one click listener for the rating layout's two buttons and applies it on the next binding
 * pass. setClickListener stores it and sets bit 0x1 under the lock. executeBindings takes and
 * clears the bits and reassigns both buttons when 0x1 or the all bit 0x2 is set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torlavan.app.musicdownloader.R;

/** Binding of layout/fragment_rating: the click listener of its OK and Cancel buttons. */
public class FragmentRatingBinding extends ViewDataBinding {
    private final Button btnOk;
    private final Button btnCancel;
    private View.OnClickListener mClickListener;
    // 0x1 clickListener, 0x2 all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentRatingBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.btnOk = root.findViewById(R.id.btn_ok);
        this.btnCancel = root.findViewById(R.id.btn_cancel);
        setRootTag(root);
        invalidateAll();
    }

    public static FragmentRatingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_rating, root, attachToRoot);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The constructor's call lands here, so the first pass assigns the listener to both
            // buttons even when it is still null.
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
        // Any other id, such as BR.song, returns false without touching the binding.
        if (BR.clickListener == variableId) {
            setClickListener((View.OnClickListener) variable);
            return true;
        }
        return false;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.mClickListener = clickListener;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.clickListener);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is tracked, so only a new setClickListener call can change what the
        // buttons do.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        View.OnClickListener clickListener = mClickListener;
        // For example, invalidateAll leaves the flags at 0x2, and 0x2 & 0x3 = 2, so both buttons
        // get the current listener; a null listener clears both.
        if ((dirtyFlags & 0x3L) != 0) {
            btnOk.setOnClickListener(clickListener);
            btnCancel.setOnClickListener(clickListener);
        }
    }
}
