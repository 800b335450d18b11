/*
 * MyBatis-Plus mapper exposing only the inherited BaseMapper CRUD for WmsStockHistory.
 */
package com.branovik.stock.base.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.branovik.stock.base.model.WmsStockHistory;

public interface WmsStockHistoryDao extends BaseMapper<WmsStockHistory> {
}
