package androidx.databinding;

/** The mapper DataBindingUtil loads: the app's own (written by hand, as the data-binding compiler would). */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.torvevo.zhtx.DataBinderMapperImpl());
    }
}
