// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.extension.activerecord.Model;
import lombok.Getter;
import lombok.Setter;

import java.time.LocalDateTime;

/**
 * Entity base with the audit columns, filled by {@link com.branovik.base.mybatis.AutoFillMetaObjectHandler}:
 * on insert the empty ones from the current user and clock, on update the updater and update time.
 *
 * @param <T> the entity type
 */
@Getter
@Setter
public abstract class AutoFillModel<T extends Model<?>> extends Model<T> {

    private static final long serialVersionUID = 1L;

    @TableField(value = "CREATE_BY_", fill = FieldFill.INSERT)
    private String createBy;

    @TableField(value = "CREATE_TIME_", fill = FieldFill.INSERT)
    private LocalDateTime createTime;

    @TableField(value = "UPDATE_BY_", fill = FieldFill.INSERT_UPDATE)
    private String updateBy;

    @TableField(value = "UPDATE_TIME_", fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime updateTime;

    @TableField(value = "CREATOR_NAME_", fill = FieldFill.INSERT)
    private String creatorName;

    @TableField(value = "UPDATER_NAME_", fill = FieldFill.INSERT_UPDATE)
    private String updaterName;
}
