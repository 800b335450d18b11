// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.mybatis;

import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.extension.plugins.handler.TenantLineHandler;
import com.branovik.base.context.WmsContext;
import com.branovik.base.handler.WhcenterIdHandler;
import com.branovik.base.util.StringUtil;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.StringValue;

import java.util.Locale;

/**
 * Warehouse-centre data scope for MyBatis-Plus' tenant-line interceptor: every table of an entity with a
 * WHCENTER_ID_ column is limited to the current centre. Nothing is added when no centre is known or while
 * {@link WhcenterIdHandler#setThreadLocalIgnore} is in force; tables without the column are left alone.
 */
public class WhcenterLineHandler implements TenantLineHandler {

    public static final String COLUMN = "WHCENTER_ID_";

    private final WmsContext wmsContext;

    public WhcenterLineHandler(WmsContext wmsContext) {
        this.wmsContext = wmsContext;
    }

    @Override
    public Expression getTenantId() {
        return new StringValue(wmsContext.getCurrentWhcenterId(false));
    }

    @Override
    public String getTenantIdColumn() {
        return COLUMN;
    }

    @Override
    public boolean ignoreTable(String tableName) {
        if (WhcenterIdHandler.isIgnore() || StringUtil.isEmpty(wmsContext.getCurrentWhcenterId(false))) {
            return true;
        }
        return !hasWhcenterColumn(tableName);
    }

    private boolean hasWhcenterColumn(String tableName) {
        String name = unquote(tableName);
        for (TableInfo tableInfo : TableInfoHelper.getTableInfos()) {
            if (!unquote(tableInfo.getTableName()).equalsIgnoreCase(name)) {
                continue;
            }
            for (TableFieldInfo field : tableInfo.getFieldList()) {
                if (COLUMN.equalsIgnoreCase(unquote(field.getColumn()))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String unquote(String name) {
        String n = name == null ? "" : name.trim();
        int dot = n.lastIndexOf('.');
        if (dot >= 0) {
            n = n.substring(dot + 1);
        }
        return n.replace("`", "").replace("\"", "").toUpperCase(Locale.ROOT);
    }
}
