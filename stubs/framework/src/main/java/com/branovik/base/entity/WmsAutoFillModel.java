// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.extension.activerecord.Model;
import lombok.Getter;
import lombok.Setter;

/**
 * Entity base of the WMS data: audit columns plus warehouse centre, project and owner. An empty
 * warehouse centre is filled from the current context on insert; WHCENTER_ID_ also scopes the
 * queries (see {@link com.branovik.base.handler.WhcenterIdHandler}).
 *
 * @param <T> the entity type
 */
@Getter
@Setter
public abstract class WmsAutoFillModel<T extends Model<?>> extends AutoFillModel<T> {

    private static final long serialVersionUID = 1L;

    @TableField(value = "WHCENTER_ID_", fill = FieldFill.INSERT)
    private String whcenterId;

    @TableField("PROJECT_ID_")
    private String projectId;

    @TableField("OWNER_ID_")
    private String ownerId;
}
