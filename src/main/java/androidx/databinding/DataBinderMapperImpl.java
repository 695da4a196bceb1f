/*
 * Adds AppDataBinderMapper once at construction; the merged mapper then consults it whenever a
 * binding is looked up.
 */
package androidx.databinding;

/**
 * Normally generated per app by the data-binding annotation processor: the mapper DataBindingUtil
 * creates, merging the app's AppDataBinderMapper (and, through it, its dependencies).
 */
class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new app.databinding.AppDataBinderMapper());
    }
}
