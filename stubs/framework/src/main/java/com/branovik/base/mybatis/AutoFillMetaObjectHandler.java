// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.mybatis;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.branovik.base.annotation.SequenceNumber;
import com.branovik.base.context.WmsContext;
import com.branovik.base.generator.SequenceGenerator;
import com.branovik.base.util.StringUtil;
import com.branovik.uc.api.impl.util.ContextUtil;
import com.branovik.uc.api.model.IUser;
import org.apache.ibatis.reflection.MetaObject;

import java.time.LocalDateTime;

/**
 * Fills the audit columns, the warehouse centre and {@link SequenceNumber} fields.
 * Insert: only fields that are still empty (values set by the code stay). Update: update time always,
 * updater when a user is known.
 * Only fields declared with a MyBatis-Plus {@code fill} get into the SQL, so a {@link SequenceNumber} field must be
 * declared {@code fill = FieldFill.INSERT}.
 */
public class AutoFillMetaObjectHandler implements MetaObjectHandler {

    private final WmsContext wmsContext;
    private final SequenceGenerator sequenceGenerator;

    public AutoFillMetaObjectHandler(WmsContext wmsContext, SequenceGenerator sequenceGenerator) {
        this.wmsContext = wmsContext;
        this.sequenceGenerator = sequenceGenerator;
    }

    @Override
    public void insertFill(MetaObject metaObject) {
        LocalDateTime now = LocalDateTime.now();
        IUser user = ContextUtil.getCurrentUser();
        fillIfEmpty(metaObject, "createTime", now);
        fillIfEmpty(metaObject, "updateTime", now);
        if (user != null) {
            fillIfEmpty(metaObject, "createBy", user.getUserId());
            fillIfEmpty(metaObject, "updateBy", user.getUserId());
            fillIfEmpty(metaObject, "creatorName", user.getFullname());
            fillIfEmpty(metaObject, "updaterName", user.getFullname());
        }
        if (isEmpty(metaObject, "whcenterId")) {
            fillIfEmpty(metaObject, "whcenterId", wmsContext.getCurrentWhcenterId(false));
        }
        SequenceNumber sequenceNumber = metaObject.getOriginalObject().getClass().getAnnotation(SequenceNumber.class);
        if (sequenceNumber != null && isEmpty(metaObject, sequenceNumber.fieldName())) {
            fillIfEmpty(metaObject, sequenceNumber.fieldName(), sequenceGenerator.next(sequenceNumber.alias()));
        }
    }

    @Override
    public void updateFill(MetaObject metaObject) {
        set(metaObject, "updateTime", LocalDateTime.now());
        IUser user = ContextUtil.getCurrentUser();
        if (user != null) {
            set(metaObject, "updateBy", user.getUserId());
            set(metaObject, "updaterName", user.getFullname());
        }
    }

    private void fillIfEmpty(MetaObject metaObject, String field, Object value) {
        if (value != null && isEmpty(metaObject, field)) {
            set(metaObject, field, value);
        }
    }

    private boolean isEmpty(MetaObject metaObject, String field) {
        if (!metaObject.hasGetter(field)) {
            return false;
        }
        Object current = metaObject.getValue(field);
        return current == null || (current instanceof String s && StringUtil.isEmpty(s));
    }

    private void set(MetaObject metaObject, String field, Object value) {
        if (metaObject.hasSetter(field)) {
            metaObject.setValue(field, value);
        }
    }
}
