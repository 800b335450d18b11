// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.manager;

import com.baomidou.mybatisplus.extension.service.IService;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;

import java.util.List;

/**
 * Manager (service) of an entity: MyBatis-Plus' IService plus the generic query methods.
 *
 * @param <T> entity type
 */
public interface BaseManager<T> extends IService<T> {

    /** The entity with this id, or null. */
    T get(String id);

    /** Updates the entity by its id. */
    void update(T entity);

    /** One page of the entities matching the filter. */
    PageList<T> query(QueryFilter<T> queryFilter);

    /** All entities matching the filter (paging ignored). */
    List<T> queryNoPage(QueryFilter<T> queryFilter);
}
