// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.manager.impl;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;

/**
 * Base of the managers of project-scoped entities; queries like {@link BaseManagerImpl}.
 *
 * @param <D> mapper type
 * @param <T> entity type
 */
public class ProjectBaseManagerImpl<D extends BaseMapper<T>, T> extends BaseManagerImpl<D, T> {

    /** One page through the mapper: counts and selects the rows matching the wrapper. */
    protected <P extends IPage<T>> P selectPageWithXml(BaseMapper<T> mapper, P page, Wrapper<T> wrapper) {
        return mapper.selectPage(page, wrapper);
    }
}
