// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.manager.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.branovik.base.manager.BaseManager;
import com.branovik.base.query.PageBean;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.query.QueryFilterConverter;

import java.util.List;

/**
 * MyBatis-Plus ServiceImpl with the generic query methods of {@link BaseManager}.
 *
 * @param <D> mapper type
 * @param <T> entity type
 */
public class BaseManagerImpl<D extends BaseMapper<T>, T> extends ServiceImpl<D, T> implements BaseManager<T> {

    @Override
    public T get(String id) {
        return id == null ? null : getById(id);
    }

    @Override
    public void update(T entity) {
        updateById(entity);
    }

    @Override
    public PageList<T> query(QueryFilter<T> queryFilter) {
        QueryFilter<T> filter = queryFilter == null ? new QueryFilter<>() : queryFilter;
        IPage<T> page = baseMapper.selectPage(convert2IPage(filter.getPageBean()), convert2Wrapper(filter, getEntityClass()));
        return new PageList<>(page);
    }

    @Override
    public List<T> queryNoPage(QueryFilter<T> queryFilter) {
        return baseMapper.selectList(convert2Wrapper(queryFilter, getEntityClass()));
    }

    /** MyBatis-Plus page of a page request; none or a size below 1 means all rows. */
    protected IPage<T> convert2IPage(PageBean pageBean) {
        return QueryFilterConverter.toPage(pageBean);
    }

    /** Conditions, sorting and selected columns of the filter as a MyBatis-Plus wrapper. */
    protected QueryWrapper<T> convert2Wrapper(QueryFilter<T> queryFilter, Class<T> entityClass) {
        return QueryFilterConverter.toWrapper(queryFilter, entityClass);
    }
}
