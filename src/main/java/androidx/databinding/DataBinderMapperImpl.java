package androidx.databinding;

/**
 * The mapper DataBindingUtil instantiates by name (the build tools normally generate it): it joins
 * the app's layout-to-binding table, app.login.LayoutBinderMapper, whose own dependencies (the
 * base adapters' mapper) MergedDataBinderMapper adds in turn.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new app.login.LayoutBinderMapper());
    }
}
