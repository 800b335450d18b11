// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.manager.impl;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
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

    /**
     * Writes the entity by its id; unlike {@code updateById} a null property clears its column (callers set a value
     * to null and update to clear it). Columns with an update strategy of their own (e.g. sequence numbers) and
     * auto-filled columns keep the usual handling.
     */
    @Override
    public void update(T entity) {
        TableInfo tableInfo = TableInfoHelper.getTableInfo(entity.getClass());
        UpdateWrapper<T> wrapper = new UpdateWrapper<>();
        wrapper.eq(tableInfo.getKeyColumn(), tableInfo.getPropertyValue(entity, tableInfo.getKeyProperty()));
        for (TableFieldInfo field : tableInfo.getFieldList()) {
            TableField annotation = field.getField().getAnnotation(TableField.class);
            boolean ownStrategy = annotation != null && annotation.updateStrategy() != FieldStrategy.DEFAULT;
            if (!ownStrategy && !field.isWithUpdateFill() && tableInfo.getPropertyValue(entity, field.getProperty()) == null) {
                wrapper.set(field.getColumn(), null);
            }
        }
        update(entity, wrapper);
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
