// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.controller;

import com.branovik.base.manager.BaseManager;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the CRUD controllers: holds the manager of the entity. Maps no endpoint itself.
 *
 * @param <M> manager type
 * @param <T> entity type
 */
public abstract class BaseController<M extends BaseManager<T>, T> {

    @Autowired
    protected M baseService;
}
