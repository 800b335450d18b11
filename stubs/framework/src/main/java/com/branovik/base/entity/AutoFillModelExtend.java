// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.entity;

import com.baomidou.mybatisplus.extension.activerecord.Model;

/**
 * Entity base for entities that declare their own warehouse centre / project / owner columns:
 * only the audit columns of {@link AutoFillModel}.
 *
 * @param <T> the entity type
 */
public abstract class AutoFillModelExtend<T extends Model<?>> extends AutoFillModel<T> {

    private static final long serialVersionUID = 1L;
}
