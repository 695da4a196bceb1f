/*
 * Maps a layout resource id and the tag on its root view to the binding class for that layout, and
 * maps a tag back to its layout id. getDataBinder first turns the resource id into a small
 * internal number through INTERNAL_LAYOUT_ID_LOOKUP and then requires the view's tag to equal one
 * exact string for that layout. Layouts it does not know give null rather than an error.
 * collectDependencies adds the base adapters mapper, and convertBrIdToString names binding
 * variables by their ids.
 */
package app.databinding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torlavan.app.musicdownloader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppDataBinderMapper extends DataBinderMapper {
    // Layout resource id -> internal layout number (1..5)
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_now_playing, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_rating, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_queue, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_song, 4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_song_offline, 5);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> m = new ArrayList<>(2);
        // The library's mapper is returned as a dependency, so its mappings are available next to
        // these.
        m.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return m;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Unknown layout ids give 0 here and skip to the final return null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
                // The root view's tag decides the binding. For example, R.layout.item_song maps to
                // 4, and the tag must then be "layout/item_song_0" or the call throws.
                Object tag = view.getTag();
                if(tag == null) {
                    throw new RuntimeException("view must have a tag");
                }

                switch(localizedLayoutId) {
                    case 1:
                        if("layout/fragment_now_playing_0".equals(tag)) {
                            return new FragmentNowPlayingBinding(bindingComponent, view);
                        }

                        throw new IllegalArgumentException("The tag for fragment_now_playing is invalid. Received: " + tag);
                    case 2:
                        if("layout/fragment_rating_0".equals(tag)) {
                            return new FragmentRatingBinding(bindingComponent, view);
                        }

                        throw new IllegalArgumentException("The tag for fragment_rating is invalid. Received: " + tag);
                    case 3:
                        if("layout/item_queue_0".equals(tag)) {
                            return new ItemQueueBinding(bindingComponent, view);
                        }

                        throw new IllegalArgumentException("The tag for item_queue is invalid. Received: " + tag);
                    case 4:
                        if("layout/item_song_0".equals(tag)) {
                            return new ItemSongBinding(bindingComponent, view);
                        }

                        throw new IllegalArgumentException("The tag for item_song is invalid. Received: " + tag);
                    case 5:
                        if("layout/item_song_offline_0".equals(tag)) {
                            return new ItemSongOfflineBinding(bindingComponent, view);
                        }

                        throw new IllegalArgumentException("The tag for item_song_offline is invalid. Received: " + tag);
                }
        }
        // Null tells the caller that this mapper does not handle the layout.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // For arrays only the first view's tag is checked, and only for known layouts; every path
        // then returns null, so no binding is made from several views.
        if(views != null && views.length != 0) {
            if(INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
            return null;
        } else {
            return null;
        }
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag maps to 0, the same value used for an unknown tag.
        if(tag == null) {
            return 0;
        } else {
            // An unknown tag gives null from the map and then 0.
            Integer tmpVal = AppDataBinderMapper.InnerLayoutIdLookup.sKeys.get(tag);
            return tmpVal == null?0:tmpVal.intValue();
        }
    }

    @Override
    public String convertBrIdToString(int localId) {
        // An id with no entry gives null.
        return InnerBrLookup.sKeys.get(localId);
    }

    /**
     * Read only by convertBrIdToString.
     */
    private static class InnerBrLookup {
        // BR id -> variable name
        static final SparseArray<String> sKeys = new SparseArray<>(6);

        static {
            sKeys.put(BR._all, "_all");
            sKeys.put(BR.clickListener, "clickListener");
            sKeys.put(BR.controlListener, "controlListener");
            sKeys.put(BR.isCurrent, "isCurrent");
            sKeys.put(BR.listener, "listener");
            sKeys.put(BR.song, "song");
        }
    }

    /**
     * Keep these tags in step with the strings compared in getDataBinder() and the ids in
     * INTERNAL_LAYOUT_ID_LOOKUP; a tag added in one place only either resolves to 0 or ends in
     * null or an exception when binding.
     */
    public static class InnerLayoutIdLookup {
        // View tag -> layout resource id
        public static final HashMap<String, Integer> sKeys = new HashMap<>(5);

        static {
            sKeys.put("layout/fragment_now_playing_0", Integer.valueOf(R.layout.fragment_now_playing));
            sKeys.put("layout/fragment_rating_0", Integer.valueOf(R.layout.fragment_rating));
            sKeys.put("layout/item_queue_0", Integer.valueOf(R.layout.item_queue));
            sKeys.put("layout/item_song_0", Integer.valueOf(R.layout.item_song));
            sKeys.put("layout/item_song_offline_0", Integer.valueOf(R.layout.item_song_offline));
        }
    }
}
