// Stand-in for the data binding compiler's output (Gradle-only, not run here): the app-level mapper DataBindingUtil loads.
package androidx.databinding;

/**
 * Starts from the manifest package's mapper, which brings in the module mappers it depends on.
 */
class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.peltaza.community.DataBinderMapperImpl());
    }
}
