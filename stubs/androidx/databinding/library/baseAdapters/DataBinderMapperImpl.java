package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

/**
 * Stand-in for the base adapters' mapper (databinding-adapters is not served); it maps no
 * layouts of its own.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
}
