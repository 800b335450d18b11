/*
 * MyBatis-Plus mapper exposing only the inherited BaseMapper CRUD for WmsStockReconcile.
 */
package com.branovik.stock.base.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.branovik.stock.base.model.WmsStockReconcile;

public interface WmsStockReconcileDao extends BaseMapper<WmsStockReconcile> {

}
